package standin.push;

import com.branefen.pushsdk.model.proto.MsgClient;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the push servers that the pushsdk client talks to, on loopback: the access server (HTTP,
 * get_bussisvr_addr answers with this stand-in's own address) and the business server (TCP, the client's
 * framing: a 2-byte big-endian length, start byte 10, flags, little-endian cmd and seq, source and target,
 * the body length, a MsgClient protobuf body, end byte 3). It answers login, heartbeat, logout, set user,
 * message click, the offline message list and its contents, and pushes messages to a logged-in user.
 * Users, sessions and messages are kept in memory; a message not yet received stays offline.
 * start() sets the system property push.access.url, which BizClient reads in place of the fixed address;
 * running() gives the started server to the servers that push through it (the backend stand-in).
 */
public class PushServer {

    private static final class Msg {
        final String id = UUID.randomUUID().toString();
        String user, title, content, attribute, time;
        boolean received;
    }

    private static final class Session {
        final OutputStream out;
        String user;
        short seq;

        Session(OutputStream out) {
            this.out = out;
        }
    }

    private static volatile PushServer running;
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private ServerSocket socket;
    private HttpServer http;

    public static PushServer start() throws IOException {
        PushServer server = new PushServer();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server.socket = new ServerSocket(0, 8, loopback);
        server.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.http.createContext("/glsx/msg_plat/accesssvr/get_bussisvr_addr", exchange -> {
            byte[] body = ("{\"ret\":0,\"exip\":\"" + loopback.getHostAddress() + "\",\"port\":" + server.socket.getLocalPort() + "}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.http.start();
        Thread acceptor = new Thread(server::accept, "push-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        System.setProperty("push.access.url", "http://" + loopback.getHostAddress() + ":" + server.http.getAddress().getPort());
        running = server;
        return server;
    }

    /** The server started last and not stopped, or null. */
    public static PushServer running() {
        return running;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Keeps a message for the user and pushes it at once if the user is logged in; returns its id. */
    public synchronized String push(String user, String title, String content, String attribute) throws IOException {
        Msg msg = new Msg();
        msg.user = user;
        msg.title = title;
        msg.content = content;
        msg.attribute = attribute;
        msg.time = String.valueOf(System.currentTimeMillis() / 1000);
        messages.add(msg);
        for (Session session : sessions.values()) {
            if (user.equals(session.user)) {
                send(session, (short) 0x6159, MsgClient.NotifyMsgToClientReq.newBuilder().setChMsgId(bytes(msg.id))
                        .setChTitle(bytes(title)).setChContext(bytes(content)).setChAttribute(bytes(attribute))
                        .setChMsgTime(bytes(msg.time)).build().toByteArray());
            }
        }
        return msg.id;
    }

    /** Whether the client has acknowledged the message or fetched its content. */
    public synchronized boolean received(String msgId) {
        return messages.stream().anyMatch(m -> m.id.equals(msgId) && m.received);
    }

    /** Whether a session is logged in as the user (by login or by set user). */
    public synchronized boolean online(String user) {
        return sessions.values().stream().anyMatch(s -> user.equals(s.user));
    }

    public void stop() throws IOException {
        if (running == this) {
            running = null;
        }
        http.stop(0);
        socket.close();
        // a stopped server drops its clients, which then find the server gone
        for (Socket client : clients) client.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                clients.add(client);
                Thread reader = new Thread(() -> serve(client), "push-stand-in-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        String key = null;
        try (Socket c = client; DataInputStream in = new DataInputStream(c.getInputStream())) {
            c.setTcpNoDelay(true);
            Session session = new Session(c.getOutputStream());
            while (true) {
                byte[] frame = new byte[in.readUnsignedShort() - 2];
                in.readFully(frame);
                ByteBuffer head = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
                short cmd = head.getShort(4);
                session.seq = head.getShort(6);
                int len = (frame[16] & 0xFF) << 8 | frame[17] & 0xFF | (frame[18] & 0xFF) << 16 | (frame[19] & 0xFF) << 24;
                byte[] body = new byte[len];
                System.arraycopy(frame, 20, body, 0, len);
                key = answer(session, key, cmd, body);
            }
        } catch (IOException e) {
            if (key != null) {
                sessions.remove(key);
            }
        }
    }

    /** Answers one request; returns the session's key, which login gives out. */
    private synchronized String answer(Session session, String key, short cmd, byte[] body) throws IOException {
        switch (cmd) {
            case 0x6151: { // login
                MsgClient.ClientLoginReq req = MsgClient.ClientLoginReq.parseFrom(body);
                key = UUID.randomUUID().toString();
                session.user = req.getChAppUserFlag().toStringUtf8();
                sessions.put(key, session);
                send(session, (short) 0x6152, MsgClient.ClientLoginRsp.newBuilder().setNRetCode(0).setChGlsxKey(bytes(key))
                        .setChSdkVno(req.getChSdkVno()).build().toByteArray());
                return key;
            }
            case 0x6163: // heartbeat
                send(session, (short) 0x6164, result(known(key, MsgClient.ClientHeartBeatReq.parseFrom(body).getChGlsxKey())));
                return key;
            case 0x6153: // logout
                boolean loggedIn = known(key, MsgClient.ClientLogoutReq.parseFrom(body).getChGlsxKey());
                session.user = null;
                send(session, (short) 0x6154, result(loggedIn));
                return key;
            case 0x6169: { // set the user
                MsgClient.ClientUpAppUserFlagReq req = MsgClient.ClientUpAppUserFlagReq.parseFrom(body);
                boolean known = known(key, req.getChGlsxKey());
                if (known) {
                    session.user = req.getChAppUserFlag().toStringUtf8();
                }
                send(session, (short) 0x6170, result(known));
                return key;
            }
            case 0x6171: // message click
                send(session, (short) 0x6172, result(known(key, MsgClient.ClientGetMsgContextByMsgIdsReq.parseFrom(body).getChGlsxKey())));
                return key;
            case 0x6155: { // offline message list
                boolean known = known(key, MsgClient.ClientGetOfflineMsgReq.parseFrom(body).getChGlsxKey());
                MsgClient.ClientGetOfflienMsgRsp.Builder rsp = MsgClient.ClientGetOfflienMsgRsp.newBuilder().setNRetCode(known ? 0 : 1);
                for (Msg msg : messages) {
                    if (known && !msg.received && msg.user.equals(session.user)) {
                        rsp.addMsgIds(MsgClient.MsgId.newBuilder().setChMsgId(bytes(msg.id)));
                    }
                }
                send(session, (short) 0x6156, rsp.build().toByteArray());
                return key;
            }
            case 0x6157: { // offline message contents
                MsgClient.ClientGetMsgContextByMsgIdsReq req = MsgClient.ClientGetMsgContextByMsgIdsReq.parseFrom(body);
                boolean known = known(key, req.getChGlsxKey());
                MsgClient.ClientGetMsgContextByMsgIdsRsp.Builder rsp = MsgClient.ClientGetMsgContextByMsgIdsRsp.newBuilder().setNRetCode(known ? 0 : 1);
                for (MsgClient.MsgId id : req.getChMsgIdsList()) {
                    for (Msg msg : messages) {
                        if (known && msg.id.equals(id.getChMsgId().toStringUtf8()) && msg.user.equals(session.user)) {
                            msg.received = true;
                            rsp.addOMsgContext(MsgClient.MsgContext.newBuilder().setChMsgId(bytes(msg.id)).setChTitle(bytes(msg.title))
                                    .setChContext(bytes(msg.content)).setChAttribute(bytes(msg.attribute)).setChMsgTime(bytes(msg.time)));
                        }
                    }
                }
                send(session, (short) 0x6158, rsp.build().toByteArray());
                return key;
            }
            case 0x6160: { // a pushed message received
                String id = MsgClient.NotifyMsgToClientRsp.parseFrom(body).getChMsgId().toStringUtf8();
                messages.stream().filter(m -> m.id.equals(id)).forEach(m -> m.received = true);
                return key;
            }
            default:
                return key;
        }
    }

    private boolean known(String key, ByteString glsxKey) {
        return key != null && key.equals(glsxKey.toStringUtf8());
    }

    private static byte[] result(boolean ok) {
        return MsgClient.ClientHeartBeatRsp.newBuilder().setNRetCode(ok ? 0 : 1).setChErrDesc(bytes(ok ? "" : "not logged in"))
                .build().toByteArray();
    }

    private static ByteString bytes(String s) {
        return ByteString.copyFromUtf8(s == null ? "" : s);
    }

    /**
     * One frame in the client's layout, written at once and followed by a pause: the client has no frame
     * decoder and takes each read as one frame, so two frames must not reach it in one read.
     */
    private static void send(Session session, short cmd, byte[] body) throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(23 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) ((frame.capacity() >> 8) & 0xFF)).put((byte) (frame.capacity() & 0xFF));
        frame.put((byte) 10).put((byte) 0xF2).put((byte) 0).put((byte) 0);
        frame.putShort(cmd).putShort(session.seq).putInt(0).putInt(601);
        frame.put((byte) ((body.length >> 8) & 0xFF)).put((byte) (body.length & 0xFF))
                .put((byte) ((body.length >> 16) & 0xFF)).put((byte) ((body.length >> 24) & 0xFF));
        frame.put(body).put((byte) 3);
        synchronized (session.out) {
            session.out.write(frame.array());
            session.out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
