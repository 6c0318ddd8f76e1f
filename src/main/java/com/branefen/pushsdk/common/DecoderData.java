/*
 * Turns protobuf payloads from the push server into the SDK's model objects. Each method builds an
 * empty model, parses the bytes with the matching MsgClient type's parseFrom, and copies fields
 * across. Byte-string fields are decoded as UTF-8, and numeric fields are copied as they are. An
 * InvalidProtocolBufferException is swallowed, so the caller always gets a model object back. If
 * parseFrom throws, the model is returned with no field set, and callers such as LoginHandler then
 * judge it only by its code.
 */
package com.branefen.pushsdk.common;

import com.branefen.pushsdk.model.Entry;
import com.branefen.pushsdk.model.ForceExitEntry;
import com.branefen.pushsdk.model.ForceOffLineData;
import com.branefen.pushsdk.model.GetOffLineContentItem;
import com.branefen.pushsdk.model.GetOffLineIdItem;
import com.branefen.pushsdk.model.GetOfflLineContentDataResult;
import com.branefen.pushsdk.model.GetOfflLineDataResult;
import com.branefen.pushsdk.model.LoginResult;
import com.branefen.pushsdk.model.SdkVersionResult;
import com.branefen.pushsdk.model.proto.MsgClient;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

public class DecoderData {

    /**
     * Decodes a LOGIN_BACK payload: the return code, error text, key and SDK version that
     * LoginHandler stores in GLPushManager.
     */
    public static LoginResult getLoginResult(byte[] data) {
        LoginResult result = new LoginResult();
        // A malformed payload makes parseFrom throw before any setter runs, so result comes back
        // exactly as constructed.
        try {
            MsgClient.ClientLoginRsp loginRsp = MsgClient.ClientLoginRsp.parseFrom(data);
            result.setCode(loginRsp.getNRetCode());
            result.setErrMessage(loginRsp.getChErrDesc().toStringUtf8());
            result.setGlsxkey(loginRsp.getChGlsxKey().toStringUtf8());
            result.setSdkVersion(loginRsp.getChSdkVno().toStringUtf8());
        } catch (InvalidProtocolBufferException e) {

        }
        return result;
    }

    /**
     * Decodes a HEART_BACK payload into a code and error text for HeartBeatHandler.
     */
    public static Entry getHearBeat(byte[] data) {
        Entry entry = new Entry();
        try {
            MsgClient.ClientHeartBeatRsp heartBeatRsp = MsgClient.ClientHeartBeatRsp.parseFrom(data);
            entry.setCode(heartBeatRsp.getNRetCode());
            entry.setErrMessage(heartBeatRsp.getChErrDesc().toStringUtf8());
        } catch (InvalidProtocolBufferException e) {

        }
        return entry;
    }

    /**
     * Copies, besides code and error text, an address, version number, force flag, type and
     * description.
     */
    public static SdkVersionResult getSdkVersionData(byte[] data) {
        SdkVersionResult result = new SdkVersionResult();
        try {
            MsgClient.ClientGetSdkVersionRsp loginRsp = MsgClient.ClientGetSdkVersionRsp.parseFrom(data);
            result.setCode(loginRsp.getNRetCode());
            result.setErrMessage(loginRsp.getChErrDesc().toStringUtf8());
            result.setChAddr(loginRsp.getChAddr().toStringUtf8());
            result.setChVerNo(loginRsp.getChVerNo().toStringUtf8());
            result.setnForce(loginRsp.getNForce());
            result.setnType(loginRsp.getNType());
            result.setChDescr(loginRsp.getChDescr().toStringUtf8());

        } catch (InvalidProtocolBufferException e) {

        }
        return result;
    }

    /**
     * Decodes the list of offline message IDs; the details of those messages are fetched
     * separately through getOffLineContextData.
     */
    public static GetOfflLineDataResult getOffLineData(byte[] data) {
        GetOfflLineDataResult result = new GetOfflLineDataResult();
        try {
            MsgClient.ClientGetOfflienMsgRsp offLineRsp = MsgClient.ClientGetOfflienMsgRsp.parseFrom(data);
            result.setCode(offLineRsp.getNRetCode());
            result.setErrMessage(offLineRsp.getChErrDesc().toStringUtf8());
            // getMsgIdsCount is the size of the repeated field, so count always equals the list
            // built below.
            result.setCount(offLineRsp.getMsgIdsCount());

            // Built and set even when the reply has no IDs, so a parsed reply with zero IDs yields
            // an empty list.
            List<GetOffLineIdItem> mListResult = new ArrayList<GetOffLineIdItem>();
            for (int i = 0; i < offLineRsp.getMsgIdsList().size(); i++) {
                GetOffLineIdItem item = new GetOffLineIdItem();
                item.setMsgId(offLineRsp.getMsgIdsList().get(i).getChMsgId().toStringUtf8());
                mListResult.add(item);
            }
            result.setmListMsgId(mListResult);
        } catch (InvalidProtocolBufferException e) {

        }
        return result;
    }

    /**
     * Decodes the bodies of offline messages, mapping each entry to one GetOffLineContentItem.
     */
    public static GetOfflLineContentDataResult getOffLineContextData(byte[] data) {
        GetOfflLineContentDataResult result = new GetOfflLineContentDataResult();
        try {
            MsgClient.ClientGetMsgContextByMsgIdsRsp offLineRsp = MsgClient.ClientGetMsgContextByMsgIdsRsp.parseFrom(data);
            result.setCode(offLineRsp.getNRetCode());
            result.setErrMessage(offLineRsp.getChErrDesc().toStringUtf8());
            // Unlike getOffLineData, an empty reply never calls setmList, so the model keeps
            // whatever list it started with.
            if (offLineRsp.getOMsgContextList() != null && offLineRsp.getOMsgContextList().size() > 0) {

                List<GetOffLineContentItem> mListResult = new ArrayList<GetOffLineContentItem>();
                // Each entry gives its id, body, title, type, creation time and attribute; two
                // entries give a two-item list in server order.
                for (int i = 0; i < offLineRsp.getOMsgContextList().size(); i++) {
                    GetOffLineContentItem item = new GetOffLineContentItem();
                    item.setMsgId(offLineRsp.getOMsgContextList().get(i).getChMsgId().toStringUtf8());
                    item.setMsgContext(offLineRsp.getOMsgContextList().get(i).getChContext().toStringUtf8());
                    item.setMsgTitle(offLineRsp.getOMsgContextList().get(i).getChTitle().toStringUtf8());
                    item.setMsgType(offLineRsp.getOMsgContextList().get(i).getNType());
                    item.setMsgCreateTime(offLineRsp.getOMsgContextList().get(i).getChMsgTime().toStringUtf8());
                    item.setMsgAttribute(offLineRsp.getOMsgContextList().get(i).getChAttribute().toStringUtf8());
                    mListResult.add(item);
                }
                result.setmList(mListResult);
            }
        } catch (InvalidProtocolBufferException e) {

        }
        return result;
    }


    /**
     * Decodes one message pushed by the server into the same item type used for offline messages,
     * with the same fields mapped.
     */
    public static GetOffLineContentItem getSeviceToClientMsg(byte[] data) {
        GetOffLineContentItem item = new GetOffLineContentItem();
        try {
            MsgClient.NotifyMsgToClientReq offLineRsp = MsgClient.NotifyMsgToClientReq.parseFrom(data);
            item.setMsgId(offLineRsp.getChMsgId().toStringUtf8());
            item.setMsgContext(offLineRsp.getChContext().toStringUtf8());
            item.setMsgTitle(offLineRsp.getChTitle().toStringUtf8());
            item.setMsgType(offLineRsp.getNType());
            item.setMsgCreateTime(offLineRsp.getChMsgTime().toStringUtf8());
            item.setMsgAttribute(offLineRsp.getChAttribute().toStringUtf8());

        } catch (InvalidProtocolBufferException e) {

        }
        return item;
    }


    /**
     * Both this method and getForceExitLogin parse ForceOfflineToClientReq and copy the same two
     * fields, into different model types.
     */
    public static ForceOffLineData getForceOffLineData(byte[] data) {
        ForceOffLineData result = new ForceOffLineData();
        try {
            MsgClient.ForceOfflineToClientReq forceOff = MsgClient.ForceOfflineToClientReq.parseFrom(data);
            // The result code is copied as a raw value, not decoded from bytes as the key is.
            result.setChRstCode(forceOff.getChRstCode());
            result.setChGlsxKey(forceOff.getChGlsxKey().toStringUtf8());
        } catch (InvalidProtocolBufferException e) {

        }
        return result;
    }

    /**
     * Same parse as getForceOffLineData, returned as a ForceExitEntry.
     */
    public static ForceExitEntry getForceExitLogin(byte[] data) {
        ForceExitEntry entry = new ForceExitEntry();
        try {
            MsgClient.ForceOfflineToClientReq heartBeatRsp = MsgClient.ForceOfflineToClientReq.parseFrom(data);
            entry.setChGlsxKey(heartBeatRsp.getChGlsxKey().toStringUtf8());
            entry.setChRstCode(heartBeatRsp.getChRstCode());
        } catch (InvalidProtocolBufferException e) {

        }
        return entry;
    }

}
