/*
 * Checks the push protocol's frame builder and parser, and LoginHandler's joining of split reads
 * inside a Netty EmbeddedChannel. A frame built by getProtocolHead must parse back to the same
 * command, sequence number and body. Frames with foreign flags or missing bytes, and a null body,
 * must give null.
 */
package com.branefen.pushsdk.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branefen.pushsdk.biz.LoginHandler;
import com.branefen.pushsdk.common.CmdContants;
import com.branefen.pushsdk.model.Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class) // LoginHandler logs through utilcode, which needs the application
public class ProtocolHandlerTest {

    @Test
    public void aFrameParsesBackToItsHeaderAndBody() {
        byte[] body = {1, 2, 3};
        // Builds a frame around a 3-byte body with sequence number 7.
        byte[] frame = ProtocolHandler.getProtocolHead(body, CmdContants.HEART_SEND, CmdContants.FLAGS_F2, (short) 7);
        // The first two bytes hold the length of the whole frame, high byte first.
        assertEquals(frame.length, (frame[0] & 0xFF) << 8 | frame[1] & 0xFF);
        assertEquals(10, frame[2]);
        // The body is placed last, so the frame ends with the body's last byte.
        assertEquals(3, frame[frame.length - 1]);
        Protocol protocol = ProtocolHandler.parseProtocol(frame);
        assertEquals(CmdContants.HEART_SEND, protocol.getCmdId());
        assertEquals(7, protocol.getSeq());
        // The device id 601 is filled in by the builder; it is not passed in.
        assertEquals(601, protocol.getDId());
        assertArrayEquals(body, protocol.getData());
    }

    @Test
    public void aFrameReadInThreePiecesReachesTheNextHandlerWhole() {
        // the push connection's reads (ByteArrayDecoder) may each hold a piece of a frame; LoginHandler joins them
        byte[] body = {1, 2, 4, 5, 6};
        byte[] frame = ProtocolHandler.getProtocolHead(body, CmdContants.HEART_SEND, CmdContants.FLAGS_F2, (short) 7);
        List<Protocol> read = new ArrayList<>();
        EmbeddedChannel channel = new EmbeddedChannel();
        // LoginHandler sits first; the anonymous handler after it only records what LoginHandler
        // passes on.
        channel.pipeline().addLast(new LoginHandler(), new ChannelInboundHandlerAdapter() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                read.add((Protocol) msg);
            }
        });
        int n = frame.length;
        // Splits the frame into its first 4 bytes, the middle and the last 2 bytes. Exactly one
        // Protocol must come out, after the last piece, which shows the handler holds the partial
        // bytes until the frame's length is reached.
        channel.writeInbound(Arrays.copyOfRange(frame, 0, 4), Arrays.copyOfRange(frame, 4, n - 2), Arrays.copyOfRange(frame, n - 2, n));
        assertEquals(1, read.size());
        assertArrayEquals(body, read.get(0).getData());
    }

    @Test
    public void foreignFlagsAndCutFramesAreDropped() {
        // This overload takes no sequence number.
        byte[] frame = ProtocolHandler.getProtocolHead(new byte[]{1, 2, 3}, CmdContants.HEART_SEND, CmdContants.FLAGS_F2);
        byte[] foreign = frame.clone();
        // Changing byte 3 to 0x11 is enough for the parser to reject the frame.
        foreign[3] = 0x11;
        assertNull(ProtocolHandler.parseProtocol(foreign));
        // Three bytes short of its stated length, the frame gives null instead of a partial body.
        assertNull(ProtocolHandler.parseProtocol(Arrays.copyOf(frame, frame.length - 3)));
        assertNull(ProtocolHandler.getProtocolHead(null, CmdContants.HEART_SEND, CmdContants.FLAGS_F2));
    }
}
