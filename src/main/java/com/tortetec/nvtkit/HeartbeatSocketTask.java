/*
 * Keeps the device notification connection on its own thread. It opens NvtKitClient.socket to
 * NetUtils' host and notify port, polls the socket while NvtKitClient.running stays true, and
 * turns each chunk read into a what=1 message on NvtKitClient.handler. Text containing AutoTest is
 * reshaped by buildParamString before it is sent. Any other text goes through parseResponse, and
 * only the record id is forwarded; ids 9 and 10 also switch NvtKitFacade.controlEnabled on and
 * off. All state is NvtKitClient's static socket, handler and running flag, so running must
 * already be true or the loop exits at once.
 */
package com.tortetec.nvtkit;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import com.tortetec.wifi.util.NetUtils;
import com.tortetec.wifi.util.ProfileRecord;

/**
 * Reads device notifications on port 3333 until NvtKitClient.running is false or a message cannot
 * be parsed. It then closes the socket and calls stopConnection.
 */
final class HeartbeatSocketTask implements Runnable{

    @Override
    public final void run() {
        // Each read takes at most 1024 bytes, so a longer notification arrives in pieces and each
        // piece is parsed on its own.
        byte[] receptionBuffer = new byte[512*2];
        try {
            // If the connect fails, the handler, if any, gets "qwer HB init fail", and the task
            // ends after stopConnection.
            NvtKitClient.socket = new Socket("" + NetUtils.getHostName(),
                    NetUtils.getNotifyPort());
        } catch (IOException e) {
            if(NvtKitClient.handler!=null) {
                Message message = NvtKitClient.handler.obtainMessage(1, "qwer HB init fail");
                NvtKitClient.handler.sendMessage(message);
            }
            e.printStackTrace();
            NvtKitClient.stopConnection();
            return;
        }
        try {
            // A failure here calls stopConnection but does not return, so the read loop below
            // still runs on the connected socket.
            NvtKitClient.socket.setSendBufferSize(20);
        } catch (SocketException e) {
            e.printStackTrace();
            NvtKitClient.stopConnection();
        }
        InputStream inputStream;
        try {
            inputStream = NvtKitClient.socket.getInputStream();
            // The loop checks available() before reading, so it never blocks in read and can see
            // running turn false; it does not sleep between checks.
            while (NvtKitClient.running) {
                if (inputStream.available() > 0) {
                    int len = inputStream.read(receptionBuffer);
                    String str = new String(receptionBuffer, 0, len);
                    // With no handler set, the chunk is read and dropped, and the loop keeps
                    // going.
                    if(NvtKitClient.handler!=null){
                        if(NetUtils.contains(str,"AutoTest")){
                            str = NvtKitClient.buildParamString(str);
                            NvtKitClient.handler.sendMessage(NvtKitClient.handler.obtainMessage(1, str));
                        }else {
                            ProfileRecord record = NvtKitClient.parseResponse(str);
                            if (record != null && record.getId() != null) {
                                NvtKitClient.handler.sendMessage(NvtKitClient.handler.obtainMessage(1, record.getId()));
                                if (record.getId().equals(String.valueOf(9))) {
                                    NvtKitFacade.controlEnabled = true;
                                } else if (record.getId().equals(String.valueOf(10))) {
                                    NvtKitFacade.controlEnabled = false;
                                }
                            } else {
                                // A chunk that parseResponse can't turn into a record with an id
                                // ends the loop, and the socket is then shut down below.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            NvtKitClient.stopConnection();
        }
        try {
            // Both directions are shut before the streams and socket are closed; an IOException
            // anywhere in this sequence skips the remaining closes and calls stopConnection.
            NvtKitClient.socket.shutdownInput();
            NvtKitClient.socket.shutdownOutput();
            inputStream = NvtKitClient.socket.getInputStream();
            OutputStream outputStream = NvtKitClient.socket.getOutputStream();
            inputStream.close();
            outputStream.close();
            NvtKitClient.socket.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            NvtKitClient.stopConnection();
        }
        Log.e("NotifySocket", " NotifySocket closed: " +
                NvtKitClient.socket.isClosed());
        // stopConnection runs here on every exit path, so after an IO error it is called twice.
        NvtKitClient.stopConnection();
    }
}
