/*
 * Discovers boxes on the network by sending one UDP request and collecting the replies on a
 * background thread. startSearchNAS opens a fresh broadcast socket, makes it the current one, and
 * starts a receiver bound to that very socket; the receiver parses each datagram and hands it to
 * addServer. mServerList and mSocket are shared between the caller's thread and the receivers, and
 * the list's monitor guards them together. addServer drops anything from a socket that is no
 * longer current. Every reply from the current socket, listed or skipped, posts a fresh snapshot,
 * so the UI always gets the whole list, never a delta.
 */
package com.lanmetro.qdk.qtsudp.udpsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNASType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Searches for NAS boxes by UDP (async mode 3 only). startSearchNAS sends one search request to
 * the address and port of the search setting (the LAN's broadcast address by default); until
 * stopSearchNAS, every server basic info reply posts a name-sorted copy of the boxes found so far
 * to the handler, as an ArrayList&lt;QtsUdpRemoteNAS&gt; with what = 0.
 */
public class QtsUdpSearchController {

    private static final String TAG = "QtsUdpSearchController - ";

    /** The search setting: SharedPreferences of this name with a host and a port. */
    public static final String PREFERENCES_NAME = "qts_udp_search";
    public static final String PREFERENCE_HOST = "search_host";
    public static final String PREFERENCE_PORT = "search_port";
    public static final String DEFAULT_HOST = "255.255.255.255";

    private static final int UDP_ASYNC_SEARCH = 3;
    private static final int SEARCH_UPDATE_UI_SERVER_LIST = 0;

    private final Context mContext;
    private final int mSearchMethod;
    private final Handler mUpdateUIServerListHandler;
    private final ArrayList<QtsUdpRemoteNAS> mServerList = new ArrayList<>();
    private DatagramSocket mSocket = null;

    public QtsUdpSearchController(Context context, int searchMethod, Handler updateUIHandler) {
        mContext = context;
        mSearchMethod = searchMethod;
        mUpdateUIServerListHandler = updateUIHandler;
    }

    /**
     * Returns false for a search method other than async UDP.
     */
    public boolean startSearchNAS() throws IOException {
        if (mSearchMethod != UDP_ASYNC_SEARCH) {
            return false;
        }
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The host comes from the search setting, so a unicast address can replace the broadcast
        // default; an unknown host name throws here, before any socket is opened.
        InetAddress address = InetAddress.getByName(preferences.getString(PREFERENCE_HOST, DEFAULT_HOST));
        int port = preferences.getInt(PREFERENCE_PORT, QCL_Protocols.SEARCH_PORT);

        final DatagramSocket socket = new DatagramSocket();
        // Allows the request to be sent to a broadcast address, which is what the default host is.
        socket.setBroadcast(true);
        // The list is cleared and the current socket switched under one lock, so a reply still
        // arriving for an earlier socket can never land in the new search's list.
        synchronized (mServerList) {
            mServerList.clear();
            mSocket = socket;
        }
        // The receiver gets this socket as an argument instead of reading mSocket, so it ends when
        // this socket is closed, even if a later search has already replaced mSocket.
        new Thread(new Runnable() {
            @Override
            public void run() {
                receivePackets(socket);
            }
        }, "QtsUdpSearchReceive").start();

        byte[] request = new QCL_Protocols.PacketBuilder(QCL_Protocols.CMD_SEARCH_REQUEST, null).build();
        DebugLog.log(TAG + "search " + address.getHostAddress() + ":" + port);
        // Exactly one request is sent per search; boxes that miss it are not asked again by this
        // code.
        socket.send(new DatagramPacket(request, request.length, address, port));
        return true;
    }

    /**
     * Closes the socket; nothing is posted to the handler after this returns.
     */
    public void stopSearchNAS() {
        synchronized (mServerList) {
            if (mSocket != null) {
                // Closing makes the receiver's blocking receive throw, which ends its loop.
                // Clearing mSocket under the lock is what makes addServer drop a reply that was
                // already read, so nothing reaches the handler afterwards.
                mSocket.close();
                mSocket = null;
            }
        }
    }

    public int GetRemoteNASType(QtsUdpRemoteNAS remoteNas) {
        // The match uses the lower-cased model name, so "QGenie-X" becomes "qgenie-x" and yields
        // QTS_UDP_NAS_TYPE_QGENIE, while any other prefix yields QTS_UDP_NAS_TYPE_NAS.
        String modelName = remoteNas.getModelName().toLowerCase();
        if (modelName.startsWith("tgb") || modelName.startsWith("qgenie")) {
            return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE;
        }
        return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_NAS;
    }

    private void receivePackets(DatagramSocket socket) {
        // One buffer is reused for every datagram; the receive cuts a reply longer than
        // MAX_PACKET_SIZE to that size.
        byte[] buffer = new byte[QCL_Protocols.MAX_PACKET_SIZE];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                // closed by stopSearchNAS
                break;
            }
            // Only this datagram's bytes are copied out, so the parser never sees leftovers of a
            // longer earlier reply in the shared buffer; the sender's IP is passed along as text.
            // A null result, anything not read as server info, is ignored.
            QtsUdpRemoteNAS remoteNas = QtsUdpRemoteNAS.parseServerInfo(
                    Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress().getHostAddress());
            if (remoteNas != null) {
                addServer(socket, remoteNas);
            }
        }
    }

    private void addServer(DatagramSocket socket, QtsUdpRemoteNAS remoteNas) {
        synchronized (mServerList) {
            // A reply read just before its socket was closed or replaced is dropped here, under
            // the same lock that start and stop use.
            if (mSocket != socket) {
                return;
            }
            // NMP models are not listed
            boolean isSkipped = remoteNas.getModelName().toLowerCase().startsWith("nmp");
            // a QGenie in setup mode reports an all-zero MAC address
            if (GetRemoteNASType(remoteNas) == QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE
                    && remoteNas.getMacAddress().equals("00-00-00-00-00-00")) {
                isSkipped = true;
            }
            // A box is listed once per MAC address; a repeated reply is skipped and the first
            // entry stays.
            for (QtsUdpRemoteNAS server : mServerList) {
                if (server.getMacAddress().equals(remoteNas.getMacAddress())) {
                    isSkipped = true;
                }
            }
            if (!isSkipped) {
                mServerList.add(remoteNas);
            }

            // The handler gets its own sorted copy, so the receive thread can keep adding to
            // mServerList while the UI reads it; names compare case-insensitively, so "alpha",
            // "Beta", "gamma" keep that order.
            ArrayList<QtsUdpRemoteNAS> sortedList = new ArrayList<>(mServerList);
            Collections.sort(sortedList, new Comparator<QtsUdpRemoteNAS>() {
                @Override
                public int compare(QtsUdpRemoteNAS server1, QtsUdpRemoteNAS server2) {
                    return server1.getName().compareToIgnoreCase(server2.getName());
                }
            });
            // Posted even when this reply was skipped, so every server info reply refreshes the UI
            // with the full list.
            Message.obtain(mUpdateUIServerListHandler, SEARCH_UPDATE_UI_SERVER_LIST, sortedList).sendToTarget();
        }
    }
}
