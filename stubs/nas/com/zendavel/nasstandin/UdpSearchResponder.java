// Stands in for the NAS's answer to the app's LAN search: a UDP port on 127.0.0.1 that answers
// every search request with the box's name, models, ports, firmware and MAC.
package com.zendavel.nasstandin;

import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * The answer is read from nas.properties: hostname, model, internalModel (default: model),
 * displayModel (default: model), firmware and mac ("00-11-22-AA-BB-CC"); the system ports are
 * the stand-in's HTTP and HTTPS ports.
 */
public class UdpSearchResponder {

    private final NasState mState;
    private final DatagramSocket mSocket;
    private final int mHttpPort;
    private final int mHttpsPort;

    /** port 0: a free port */
    public UdpSearchResponder(NasState state, int port, int httpPort, int httpsPort) throws IOException {
        mState = state;
        mHttpPort = httpPort;
        mHttpsPort = httpsPort;
        // The socket is bound to the loopback address, so only an app on the same machine can
        // reach it and get an answer. A box searched for on a network answers requests that come
        // from other hosts.
        mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread thread = new Thread(this::answer, "nas-udp-search");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return mSocket.getLocalPort();
    }

    public void stop() {
        mSocket.close();
    }

    private void answer() {
        byte[] buffer = new byte[QCL_Protocols.MAX_PACKET_SIZE];
        while (!mSocket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                mSocket.receive(request);
                byte[] data = Arrays.copyOf(request.getData(), request.getLength());
                if (QCL_Protocols.getCmdHeaderCommandId(data) == QCL_Protocols.CMD_SEARCH_REQUEST) {
                    byte[] reply = serverInfo();
                    mSocket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop(), or one answer that could not be sent
            }
        }
    }

    private byte[] serverInfo() {
        String model = mState.get("model", "TS-X53");
        return new QCL_Protocols.PacketBuilder(QCL_Protocols.CMD_SERVER_BASIC_INFO, mState.get("mac", "02-00-00-00-00-01"))
                .addTag(QCL_Protocols.TAG_SERVER_NAME, mState.get("hostname", "nas-stand-in"))
                .addTag(QCL_Protocols.TAG_MODEL_NAME, model)
                .addTag(QCL_Protocols.TAG_INTERNAL_MODEL_NAME, mState.get("internalModel", model))
                .addTag(QCL_Protocols.TAG_DISPLAY_MODEL_NAME, mState.get("displayModel", model))
                .addTag(QCL_Protocols.TAG_FIRMWARE_VERSION, mState.get("firmware", "5.1.0"))
                .addTag(QCL_Protocols.TAG_CONFIGURED, 1)
                .addTag(QCL_Protocols.TAG_SYSTEM_PORT, mHttpPort)
                .addTag(QCL_Protocols.TAG_SECURE_ADMIN_ENABLE, 1)
                .addTag(QCL_Protocols.TAG_SYSTEM_SSL_PORT, mHttpsPort)
                .build();
    }
}
