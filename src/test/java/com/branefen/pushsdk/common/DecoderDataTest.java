/*
 * Checks the push SDK's byte helpers for header fields and its protobuf body decoders. Bodies are
 * built with the generated MsgClient builders and serialised, then passed to DecoderData. The
 * results must carry the same fields back, and for an unparseable body the results must hold nulls
 * instead of throwing.
 */
package com.branefen.pushsdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branefen.pushsdk.model.GetOffLineContentItem;
import com.branefen.pushsdk.model.GetOfflLineDataResult;
import com.branefen.pushsdk.model.LoginResult;
import com.branefen.pushsdk.model.proto.MsgClient;
import com.branefen.pushsdk.tools.ISOUtils;
import com.google.protobuf.ByteString;

import org.junit.Test;

public class DecoderDataTest {

    private static ByteString utf8(String s) {
        return ByteString.copyFromUtf8(s);
    }

    @Test
    public void headerFieldsKeepTheirByteOrders() {
        // cmd and seq are little-endian, the frame length big-endian, the body length has its low bytes swapped
        assertEquals(CmdContants.LOGIN_BACK, ISOUtils.bytes2Short(new byte[]{0x52, 0x61}));
        // 33 as a short comes out high byte first: {0, 33}.
        assertArrayEquals(new byte[]{0, 33}, ISOUtils.letShort2Bytes1((short) 33));
        // 300 is 0x0000012C: the low 16 bits 0x012C come first, each 16-bit half written high byte
        // first, then the high half 0x0000.
        assertArrayEquals(new byte[]{0x01, 0x2C, 0, 0}, ISOUtils.lenInt2bytes1(300));
        // lenBytes2Int undoes that layout, so 300 survives the round trip.
        assertEquals(300, ISOUtils.lenBytes2Int(ISOUtils.lenInt2bytes1(300)));
        // 601 is the value the frame tests expect as the device id.
        assertEquals(601, ISOUtils.bytes2Int(ISOUtils.int2bytes(601)));
    }

    @Test
    public void decodesTheLoginOfflineAndPushedMessages() {
        // A return code of 0 must map to CmdContants.SUCCESS; the key and SDK version text pass
        // through unchanged.
        LoginResult login = DecoderData.getLoginResult(MsgClient.ClientLoginRsp.newBuilder()
                .setNRetCode(0).setChGlsxKey(utf8("key-1")).setChSdkVno(utf8("1.1.0.0")).build().toByteArray());
        assertEquals(CmdContants.SUCCESS, login.getCode());
        assertEquals("key-1", login.getGlsxkey());
        assertEquals("1.1.0.0", login.getSdkVersion());

        GetOfflLineDataResult list = DecoderData.getOffLineData(MsgClient.ClientGetOfflienMsgRsp.newBuilder()
                .addMsgIds(MsgClient.MsgId.newBuilder().setChMsgId(utf8("m1")))
                .addMsgIds(MsgClient.MsgId.newBuilder().setChMsgId(utf8("m2"))).build().toByteArray());
        // The count matches the number of ids, and the list keeps the order they were added in.
        assertEquals(2, list.getCount());
        assertEquals("m2", list.getmListMsgId().get(1).getMsgId());

        GetOffLineContentItem content = DecoderData.getOffLineContextData(MsgClient.ClientGetMsgContextByMsgIdsRsp.newBuilder()
                .addOMsgContext(MsgClient.MsgContext.newBuilder().setChMsgId(utf8("m1")).setChTitle(utf8("Title"))
                        .setChContext(utf8("Text")).setChAttribute(utf8("{}"))).build().toByteArray()).getmList().get(0);
        assertEquals("Title", content.getMsgTitle());
        assertEquals("Text", content.getMsgContext());

        // A pushed message's attribute is kept as the raw JSON text, not parsed.
        GetOffLineContentItem pushed = DecoderData.getSeviceToClientMsg(MsgClient.NotifyMsgToClientReq.newBuilder()
                .setChMsgId(utf8("m3")).setChAttribute(utf8("{\"type\":1}")).build().toByteArray());
        assertEquals("m3", pushed.getMsgId());
        assertEquals("{\"type\":1}", pushed.getMsgAttribute());
    }

    @Test
    public void anUnreadableBodyGivesAnEmptyResult() {
        // A single 0xFF byte does not parse as these messages. The decoders still return a result
        // object, with its fields left null.
        LoginResult login = DecoderData.getLoginResult(new byte[]{(byte) 0xFF});
        assertNull(login.getGlsxkey());
        assertNull(DecoderData.getOffLineContextData(new byte[]{(byte) 0xFF}).getmList());
    }
}
