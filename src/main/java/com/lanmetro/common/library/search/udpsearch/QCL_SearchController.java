/*
 * Discovers servers on the local network in one of three modes fixed by the constructor: UPnP,
 * blocking UDP or asynchronous UDP. In async mode the UDP control point fires
 * mPacketReceivedEvent, which queues each packet on a private handler thread. That thread parses
 * the packet, skips repeats by MAC preamble and unwanted models, adds new servers to mServerList,
 * and posts a sorted copy to the handler given by setUpdateUIHandler. The other two modes are
 * polled through getServerList instead. Callers run start, optionally search, then stop, and
 * destroy ends the parse thread.
 */
package com.lanmetro.common.library.search.udpsearch;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.search.upnpsearch.QCL_UPNPControllPoint;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.UPnP;

/**
 * Finds local servers by UPnP, blocking UDP or asynchronous UDP, as chosen at construction; only
 * the async mode parses packets (through QtsUdpRemoteNAS) and pushes sorted lists to a UI handler.
 */
public class QCL_SearchController
{
    /**
     * Search modes passed to the constructor; UNKNOW_SEARCH makes start, search and stop return
     * false and getServerList return null.
     */
    public static final int UNKNOW_SEARCH=0;
    public static final int UPNP_SEARCH=1;
    public static final int UDP_SEARCH=2;
    public static final int UDP_ASYNC_SEARCH=3;

    /**
     * The same what code is used for packets queued to the parse thread and for updates sent to
     * the UI handler, so removeMessages on it in stop drops packets not yet parsed.
     */
    public static final int SEARCH_UPDATE_UI_SERVER_LIST = 0;

    /**
     * Any value other than SORTING_TYPE_NONE sorts by name; SORTING_TYPE_COUNT is also the upper
     * bound checked in setSortingType.
     */
    public static final int SORTING_TYPE_NONE=0;
    public static final int SORTING_TYPE_NAME=1;
    public static final int SORTING_TYPE_COUNT=2;

    public final static String TAG = "SearchController - ";

    private DeviceList devicelist;
    private int searchMethod = UNKNOW_SEARCH;

    private QCL_UPNPControllPoint upnpControllPoint = null;
    private QCL_UDPControllPoint udpControllPoint = null;

    private Handler mUpdateUIServerListHandler = null;
    private HandlerThread mParsePacketHandlerThread = null;
    private Handler mParsePacketHandler = null;
    /**
     * Async results, created on the parse thread when the first packet is parsed and guarded by
     * synchronizing on the list itself; reset empties it.
     */
    private ArrayList<QCL_Server> mServerList = null;
    private int mSortingType = SORTING_TYPE_NAME;

    public QCL_SearchController(Context context, int search_method)
    {
        searchMethod = search_method;

        // Both fields are still null when the constructor body runs, so the parse thread is
        // started for every search method, not only the async one.
        if( mParsePacketHandlerThread == null && mParsePacketHandler == null )
        {
            mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
            mParsePacketHandlerThread.start();

            mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    QCL_PacketReceivedEventParam eventParam = (QCL_PacketReceivedEventParam)msg.obj;
                    if( eventParam == null )
                        return;

                    byte[] receivedABytes = eventParam.getByteArrayData();
                    if( receivedABytes == null )
                        return;

                    String sender = eventParam.getLocalAddress();
                    String host = sender.substring(sender.indexOf("/") + 1, sender.length());

                    // The packet is read by QtsUdpRemoteNAS; only server basic info packets give one.
                    QtsUdpRemoteNAS remoteNas = QtsUdpRemoteNAS.parseServerInfo( receivedABytes, host );
                    // A packet the parser does not accept causes no list change and no UI update.
                    if( remoteNas == null )
                        return;

                    boolean isServerExists = false;
                    boolean isSkipped = false;
                    boolean isQGenie = false;

                    String modelName = remoteNas.getModelName();
                    // Models whose lowercase name begins with either prefix are flagged; the flag
                    // is stored in the built server and enables the skip rule below.
                    if(modelName.toLowerCase().startsWith("tgb") || modelName.toLowerCase().startsWith("qgenie"))
                    {
                        isQGenie = true;
                    }

                    String preamble = remoteNas.getMacAddress();

                    // --------preamble part

                    if( mServerList == null )
                        mServerList = new ArrayList<QCL_Server>();
                    else if( mServerList.size() > 0 )
                    {
                        synchronized( mServerList )
                        {
                            for( QCL_Server server : mServerList )
                            {
                                // A server counts as known when any listed entry has the same
                                // preamble (the MAC address string); the loop does not break, so
                                // it scans the whole list.
                                if( server.getPreamble().equals( preamble ) )
                                  isServerExists = true;
                            }
                        }
                    }

                    // a QGenie in setup mode reports an all-zero preamble
                    if(isQGenie == true && preamble.equals("00-00-00-00-00-00"))
                        isSkipped = true;
                    // --------end preamble part

                    String mac0 = "";
                    // Converts the dash-separated MAC to colon form, e.g. "00-11-22-33-44-55"
                    // becomes "00:11:22:33:44:55".
                    if( preamble != null )
                        mac0 = preamble.replaceAll("-", ":");

                    //Server list
                    if( !isServerExists && !isSkipped )
                    {
                        if( supportDeviceModelName( modelName ) )
                        {
                            synchronized( mServerList )
                            {
                                QCL_Server server = new QCL_Server.Builder()
                                        .setName(remoteNas.getName())
                                        .setHost(host.toString())
                                        .setConfigured(remoteNas.isConfigured())
                                        .setSystemPort(Integer.toString(remoteNas.getSystemPort()))
                                        .setSystemSSLPort(Integer.toString(remoteNas.getSystemSSLPort()))
                                        .setWebPort(Integer.toString(remoteNas.getWebPort()))
                                        .setWebSSLPort(Integer.toString(remoteNas.getWebSSLPort()))
                                        .setMac0(mac0)
                                        .setPreamble(preamble)
                                        .setFirmwareVersion(remoteNas.getFirmwareVersion())
                                        .setIsSecureWebEnable(remoteNas.isSecureWebEnable())
                                        .setIsSecureAdminEnable(remoteNas.isSecureAdminEnable())
                                        .setModelName(modelName)
                                        .setInternalModelName(remoteNas.getInternalModelName())
                                        .setDisplayModelName(remoteNas.getDisplayModelName())
                                        .setIsQGenie(isQGenie)
                                        .setMycloudnas(remoteNas.getMycloudnas())
                                        .build();
                                mServerList.add( server );
                            }
                        }
                    }
                    // The update is sent after every parsed packet, including repeats and skipped
                    // servers, so the UI gets the current list even when nothing was added.
                    if( mUpdateUIServerListHandler != null )
                    {
                        Message updateUIMsg = Message.obtain();
                        if( updateUIMsg == null )
                            return;
                        else
                        {
                            updateUIMsg.what = SEARCH_UPDATE_UI_SERVER_LIST;
                            // sortingServerList returns a new list, so the UI thread never
                            // iterates mServerList while the parse thread adds to it; the server
                            // objects inside are shared.
                            updateUIMsg.obj = sortingServerList( mServerList );
                            mUpdateUIServerListHandler.sendMessage( updateUIMsg );
                        }
                    }
                }
            };
        }

        // Only the control point for the chosen mode is created; the other stays null, and the
        // mode checks in later methods keep it from being used.
        if( searchMethod == UPNP_SEARCH )
        {
            UPnP.setEnable(9);
            upnpControllPoint = new QCL_UPNPControllPoint(context);
        }
        else if( searchMethod == UDP_SEARCH ||
                searchMethod == UDP_ASYNC_SEARCH )
            udpControllPoint = new QCL_UDPControllPoint();
    }

    /**
     * Returns false only for UNKNOW_SEARCH; otherwise it starts the chosen control point and
     * returns true, and in async mode it passes mPacketReceivedEvent so each received packet
     * reaches the parse thread.
     */
    public boolean start() throws SocketException
    {
        if( searchMethod == UNKNOW_SEARCH )
            return false;

        if( searchMethod == UPNP_SEARCH )
            upnpControllPoint.start();
        else if( searchMethod == UDP_SEARCH )
            udpControllPoint.start();
        else if( searchMethod == UDP_ASYNC_SEARCH )
        {
            udpControllPoint.asyncStartEx( mPacketReceivedEvent );
        }

        return true;
    }

    /**
     * Only UPnP mode sends an active search; for the UDP modes this call does nothing but still
     * returns true.
     */
    public boolean search()
    {
        if( searchMethod == UNKNOW_SEARCH )
            return false;

        if( searchMethod == UPNP_SEARCH )
            upnpControllPoint.search();

        return true;
    }

    public boolean stop()
    {
        if( searchMethod == UNKNOW_SEARCH )
            return false;

        if( searchMethod == UPNP_SEARCH )
            upnpControllPoint.stop();
        else if( searchMethod == UDP_SEARCH )
            udpControllPoint.stop();
        else if( searchMethod == UDP_ASYNC_SEARCH )
        {
            udpControllPoint.asyncStop();

            // Dropping queued messages discards packets received but not yet parsed, so the
            // backlog triggers no UI updates after stopping; a packet already being parsed still
            // finishes.
            if( mParsePacketHandler != null )
                mParsePacketHandler.removeMessages( SEARCH_UPDATE_UI_SERVER_LIST );
        }

        return true;
    }

    public void destroy()
    {
        // Stops delivery first so no new packets are queued, then quits the parse thread's looper;
        // the thread field is cleared, so a second call skips this block.
        stop();

        if( mParsePacketHandler != null && mParsePacketHandlerThread != null )
        {
            mParsePacketHandler.removeCallbacks( mParsePacketHandlerThread );
            HandlerThread handlerThread = mParsePacketHandlerThread;
            mParsePacketHandlerThread = null;
            handlerThread.getLooper().quit();
        }
    }

    public void setUpdateUIHandler( Handler updateUIHandler )
    {
        // Passing null turns UI updates off; the field is read on the parse thread for each
        // packet, so a new handler takes effect from the next packet.
        mUpdateUIServerListHandler = updateUIHandler;
    }

    /**
     * Polling path for UPnP and blocking UDP; async mode returns an empty list here because its
     * results go to the UI handler instead.
     */
    public ArrayList<QCL_Server> getServerList()
    {
        if( searchMethod == UNKNOW_SEARCH )
            return null;

        ArrayList<QCL_Server> arraySearch = new ArrayList<QCL_Server>();

        if( searchMethod == UPNP_SEARCH )
        {
            devicelist = upnpControllPoint.getDeviceList();
            DebugLog.log(TAG+"Device list size: " + devicelist.size());

            for( int i=0; i<devicelist.size(); i++ )
            {
                Device device = (Device) devicelist.get(i);
                // Only devices whose manufacturer string contains the literal checked here are
                // kept.
                if( device.getManufacture().indexOf("QNAP") != -1 )
                {
                    //get host by parse device Location
                    String location = device.getLocation();
                    String serverHost = location.substring(location.indexOf("http://") + 7, location.indexOf(":", 7));

                    DebugLog.log(TAG+"server serverHost" + serverHost);
                    arraySearch.add(new QCL_Server(device.getFriendlyName(), serverHost));
                }
            }
        }
        else if( searchMethod ==  UDP_SEARCH )
        {
            ArrayList<QCL_ServerDeviceItem> deviceitemlist = udpControllPoint.getDeviceList();
            int listsize = deviceitemlist.size();
            DebugLog.log(TAG+"Device list size: " + listsize);
            for(int i=0; i< listsize; i++)
            {
                QCL_ServerDeviceItem deviceitem = deviceitemlist.get(i);
                // Blocking UDP entries carry only a name and a local address, so these servers
                // hold less data than those built in async mode.
                arraySearch.add( new QCL_Server( deviceitem.getServerName(), deviceitem.getLocalAddress() ) );
            }
        }

        return arraySearch;
    }

    public void reset()
    {
        // Clearing lets servers already seen be added and reported again on their next packet.
        if( mServerList != null )
            mServerList.clear();
    }

    // NMP models are not listed
    private boolean supportDeviceModelName( String modelName )
    {
        // Null or empty model names are accepted, so a server that reports no model is still
        // listed.
        if( modelName == null || modelName.equals("") )
            return true;
        else if( modelName.toLowerCase().startsWith("nmp") )
                return false;

        return true;
    }

    public int getSortingType()
    {
        return mSortingType;
    }

    public void setSortingType( int sortingType )
    {
        // Values outside 0 to 2 are ignored and the previous type is kept.
        if( sortingType >= SORTING_TYPE_NONE && sortingType <= SORTING_TYPE_COUNT )
            mSortingType = sortingType;
    }

    private ArrayList<QCL_Server> sortingServerList( ArrayList<QCL_Server> originServerList )
    {
        // Null input gives null; otherwise the result is a shallow copy, sorted only when sorting
        // is on and the copy has two or more entries.
        if( originServerList == null )
            return null;

        ArrayList<QCL_Server> copyServerList = (ArrayList<QCL_Server>)originServerList.clone();
        if( mSortingType != SORTING_TYPE_NONE && copyServerList != null && copyServerList.size() > 1 )
            Collections.sort( copyServerList, new Comparator<QCL_Server>()
            {
                @Override
                public int compare( QCL_Server server1, QCL_Server server2 )
                {
                    // Orders by name ignoring case and puts a null or empty name ahead, e.g.
                    // "beta" against "Alpha" gives a positive result, so "Alpha" comes first.
                    String serverName1 = server1.getName();
                    if( serverName1 == null || serverName1.length() <= 0 )
                        return -1;

                    String serverName2 = server2.getName();
                    if( serverName2 == null || serverName2.length() <= 0 )
                        return 1;

                    return serverName1.compareToIgnoreCase( serverName2 );
                }
            });

        return copyServerList;
    }

    /**
     * Passed to asyncStartEx; it parses nothing itself and only wraps each packet in a message and
     * queues it on the parse thread.
     */
    private QCL_PacketReceivedEvent mPacketReceivedEvent = new QCL_PacketReceivedEvent()
    {
        @Override
        public void fire(QCL_PacketReceivedEventParam param)
        {
            if( param == null )
                return;

            Message msg = Message.obtain();
            if( msg == null )
                return;

            msg.what = SEARCH_UPDATE_UI_SERVER_LIST;
            msg.obj = param;

            // Without a parse handler the packet is dropped.
            if( mParsePacketHandler != null )
            {
                DebugLog.log(TAG+"mParsePacketHandler.sendMessage()");
                mParsePacketHandler.sendMessage( msg );
            }
        }
    };
}
