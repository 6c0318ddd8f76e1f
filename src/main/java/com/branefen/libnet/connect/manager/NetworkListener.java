/*
 * Runs a daemon thread that binds a UDP socket on ConnectManager.port, turns each JSON
 * announcement into a ServerInfo, and keeps the servers list keyed by serial number. On every
 * pass, after a datagram or a 3 s timeout, it drops entries unheard for more than 10 s and hands
 * the listener a copy of the list on that thread. Any exception outside the parsing step,
 * including one thrown by the listener, ends the loop for good and is only logged.
 */
package com.branefen.libnet.connect.manager;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Finds the socket DVRs on the Wi-Fi: each DVR announces itself every few seconds in a UDP datagram to
 * ConnectManager's port, a JSON object {name, host, serialno, ready, busy}. The listener hears the list of
 * DVRs heard in the last 10 s, with change true when a DVR came or went.
 */
public class NetworkListener {

    private static final long EXPIRY_MS = 10_000;

    public static class ServerInfo {
        public String name;
        /**
         * The DVR's host: its servers are reached at this name.
         */
        public String deviceName;
        public String serialNo;
        public boolean ready;
        public boolean busy;
        long heardAt;

        @Override
        public boolean equals(Object o) {
            // Identity is the serial number alone, so indexOf finds the earlier entry for the same
            // DVR even when its name, host or flags have changed.
            return o instanceof ServerInfo && String.valueOf(serialNo).equals(((ServerInfo) o).serialNo);
        }

        @Override
        public int hashCode() {
            return String.valueOf(serialNo).hashCode();
        }

        @Override
        public String toString() {
            return name + "@" + deviceName;
        }
    }

    public interface ServerListListener {
        void onServerListChanged(ArrayList<ServerInfo> list, boolean change);
    }

    private final ArrayList<ServerInfo> servers = new ArrayList<>();

    public void register(Context context, ServerListListener listener) {
        Thread thread = new Thread(() -> listen(listener), "NetworkListener");
        thread.setDaemon(true);
        thread.start();
    }

    private void listen(ServerListListener listener) {
        try (DatagramSocket socket = new DatagramSocket(Integer.parseInt(ConnectManager.port))) {
            // The timeout makes receive return even when no traffic arrives, so stale entries
            // still expire. For example, a DVR last heard at 0 s is removed on the first pass
            // after 10 s, which is at most about 13 s.
            socket.setSoTimeout(3000);
            // The buffer is reused on every pass. A datagram longer than 1024 bytes is cut short,
            // fails to parse and is skipped.
            byte[] buffer = new byte[1024];
            while (true) {
                boolean change = false;
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    JSONObject o = new JSONObject(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8));
                    ServerInfo server = new ServerInfo();
                    server.name = o.optString("name");
                    // Uses the sender's IP address when the announcement carries no host.
                    server.deviceName = o.optString("host", packet.getAddress().getHostAddress());
                    server.serialNo = o.optString("serialno");
                    server.ready = o.optBoolean("ready");
                    server.busy = o.optBoolean("busy");
                    server.heardAt = System.currentTimeMillis();
                    int i = servers.indexOf(server);
                    if (i < 0) {
                        servers.add(server);
                        change = true;
                    } else {
                        // A known DVR is replaced in place with fresh flags and heardAt, without
                        // setting change.
                        servers.set(i, server);
                    }
                } catch (java.net.SocketTimeoutException | org.json.JSONException ignored) {
                }
                for (Iterator<ServerInfo> it = servers.iterator(); it.hasNext(); ) {
                    if (System.currentTimeMillis() - it.next().heardAt > EXPIRY_MS) {
                        it.remove();
                        change = true;
                    }
                }
                // Called on every pass, even when change is false. It receives a copy, so the
                // receiver can keep it while servers goes on changing.
                listener.onServerListChanged(new ArrayList<>(servers), change);
            }
        } catch (Exception e) {
            LogUtils.i("NetworkListener", "listening stopped: " + e);
        }
    }
}
