package com.branefen.pushsdk.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branefen.pushsdk.common.CmdContants;
import com.branefen.pushsdk.model.Protocol;

import org.junit.Test;

import java.util.Arrays;

public class ProtocolHandlerTest {

    @Test
    public void aFrameParsesBackToItsHeaderAndBody() {
        byte[] body = {1, 2, 3};
        byte[] frame = ProtocolHandler.getProtocolHead(body, CmdContants.HEART_SEND, CmdContants.FLAGS_F2, (short) 7);
        assertEquals(frame.length, (frame[0] & 0xFF) << 8 | frame[1] & 0xFF);
        assertEquals(10, frame[2]);
        assertEquals(3, frame[frame.length - 1]);
        Protocol protocol = ProtocolHandler.parseProtocol(frame);
        assertEquals(CmdContants.HEART_SEND, protocol.getCmdId());
        assertEquals(7, protocol.getSeq());
        assertEquals(601, protocol.getDId());
        assertArrayEquals(body, protocol.getData());
    }

    @Test
    public void foreignFlagsAndCutFramesAreDropped() {
        byte[] frame = ProtocolHandler.getProtocolHead(new byte[]{1, 2, 3}, CmdContants.HEART_SEND, CmdContants.FLAGS_F2);
        byte[] foreign = frame.clone();
        foreign[3] = 0x11;
        assertNull(ProtocolHandler.parseProtocol(foreign));
        assertNull(ProtocolHandler.parseProtocol(Arrays.copyOf(frame, frame.length - 3)));
        assertNull(ProtocolHandler.getProtocolHead(null, CmdContants.HEART_SEND, CmdContants.FLAGS_F2));
    }
}
