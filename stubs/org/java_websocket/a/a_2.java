package org.java_websocket.a;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * Stands in for Java-WebSocket's WebSocketClient under the short name that a shrinker gave it (the code
 * extends it as a_2): the a(...) overloads are its onOpen, onMessage (text and binary), onClose and onError
 * callbacks, and d(), e(), f(), b(String) are connect, close, isOpen and send, handed on to the real client.
 * a(Framedata) is the fragment callback, which this version of the library no longer makes.
 */
public abstract class a_2 extends WebSocketClient {

    public a_2(URI serverUri) {
        super(serverUri);
    }

    public abstract void a(ServerHandshake handshake);

    public abstract void a(String message);

    public abstract void a(int code, String reason, boolean remote);

    public abstract void a(Exception ex);

    public void a(ByteBuffer bytes) {
    }

    public void a(Framedata frame) {
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        a(handshake);
    }

    @Override
    public void onMessage(String message) {
        a(message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        a(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        a(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        a(ex);
    }

    public void d() {
        connect();
    }

    public void e() {
        close();
    }

    public boolean f() {
        return isOpen();
    }

    public void b(String text) {
        send(text);
    }
}
