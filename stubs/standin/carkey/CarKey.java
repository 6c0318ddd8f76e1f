// Stand-in for the BLE car key (the box in the car that the phone registers with and then opens the car
// through). It answers the frames that CarKeyManager and BleManager2 write (layout: BleFrameParser) with the
// frames they read back, and keeps its state in memory: the car's number (crep), the phones registered on it
// with their keys, the session of each phone, the doors, the trunk and the auto-sense level.
package standin.carkey;

import com.branefen.libble.util.BleFrameParser;
import com.branefen.libble.util.CarKeyCrypto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CarKey {

    private static final byte[] ZERO = new byte[8];

    private final byte[] crep;
    /** phone id -> keyD given at registration; confirmed once the phone acknowledged it */
    private final Map<Integer, byte[]> keyD = new HashMap<>();
    private final Map<Integer, Boolean> confirmed = new HashMap<>();
    /** phone id -> session key (keyP) of its last authentication; authed once acknowledged */
    private final Map<Integer, String> keyP = new HashMap<>();
    private final Map<Integer, Boolean> authed = new HashMap<>();
    private boolean locked = true;
    private boolean trunkOpen;
    private int finds;
    private int autoSense;

    public CarKey(String crepHex) {
        crep = BleFrameParser.stringToBytes(crepHex);
    }

    public boolean isLocked() { return locked; }
    public boolean isTrunkOpen() { return trunkOpen; }
    public int getFinds() { return finds; }
    public int getAutoSense() { return autoSense; }

    /** Takes one written frame; gives the frame the key notifies in answer, or null. */
    public synchronized byte[] write(byte[] frame) {
        byte[] body = BleFrameParser.extractPayload(frame);
        if (body == null) return null;
        int type = (frame[1] >> 4) & 0xF;
        int phone = frame[1] & 0xF;
        switch (type) {
            case 3: return register(body);
            case 1: acknowledge(phone, body); return null;
            case 5: return authenticate(phone, body);
            case 7: return command(phone, body);
            case 9: return autoSense(phone, body);
            default: return null;
        }
    }

    private byte[] register(byte[] body) {
        if (!Arrays.equals(crep, BleFrameParser.getSecondBlock(body))) return reply(3, 0, 1, "");
        int phone = 1;
        while (Boolean.TRUE.equals(confirmed.get(phone))) phone++;
        if (phone > 0xF) return reply(3, 0, 1, "");
        byte[] d = BleFrameParser.createRandomKey();
        keyD.put(phone, d);
        confirmed.put(phone, false);
        byte[] first = new byte[8];
        first[7] = (byte) phone;
        return BleFrameParser.buildCommand(new byte[]{(byte) (0x40 | phone)}, first, d, "");
    }

    /** The phone's general success reply: to the register answer (plain) or to the auth answer (session key). */
    private void acknowledge(int phone, byte[] body) {
        if ((body[0] & 0xFF) == (0x40 | phone) && keyD.containsKey(phone)) {
            confirmed.put(phone, true);
            return;
        }
        byte[] plain = CarKeyCrypto.decrypt(body, keyP.get(phone));
        if (keyP.containsKey(phone) && plain != null && (plain[0] & 0xFF) == (0x60 | phone)) {
            authed.put(phone, true);
        }
    }

    private byte[] authenticate(int phone, byte[] body) {
        authed.remove(phone);
        keyP.remove(phone);
        byte[] d = keyD.get(phone);
        byte[] plain = d == null || !confirmed.get(phone) ? null : CarKeyCrypto.decrypt(body, hex(d));
        if (plain == null || !Arrays.equals(crep, BleFrameParser.getFirstBlock(plain))) {
            return BleFrameParser.buildCommand(new byte[]{(byte) (0x60 | phone)}, ZERO, ZERO, "");
        }
        byte[] p = BleFrameParser.getSecondBlock(plain);
        keyP.put(phone, hex(p));
        return BleFrameParser.buildCommand(new byte[]{(byte) (0x60 | phone)}, crep, p, hex(p));
    }

    /** Body 01 aa ff..: aa 1 lock, 2 trunk, 3 unlock, 4 find. */
    private byte[] command(int phone, byte[] body) {
        byte[] plain = session(phone, body);
        if (plain == null || plain[0] != 1 || plain[1] < 1 || plain[1] > 4) return reply(7, phone, 1, keyP.get(phone));
        if (plain[1] == 1) locked = true;
        if (plain[1] == 2) trunkOpen = true;
        if (plain[1] == 3) locked = false;
        if (plain[1] == 4) finds++;
        return reply(7, phone, 0, keyP.get(phone));
    }

    private byte[] autoSense(int phone, byte[] body) {
        byte[] plain = session(phone, body);
        if (plain == null) return reply(9, phone, 1, keyP.get(phone));
        autoSense = plain[0];
        return reply(9, phone, 0, keyP.get(phone));
    }

    private byte[] session(int phone, byte[] body) {
        return Boolean.TRUE.equals(authed.get(phone)) ? CarKeyCrypto.decrypt(body, keyP.get(phone)) : null;
    }

    /** General reply (type 2): first byte the command answered and the phone, second byte 0 done or 1 refused. */
    private static byte[] reply(int command, int phone, int status, String key) {
        byte[] first = new byte[8];
        first[0] = (byte) (command << 4 | phone);
        first[1] = (byte) status;
        return BleFrameParser.buildCommand(new byte[]{(byte) (0x20 | phone)}, first, ZERO, key == null ? "" : key);
    }

    private static String hex(byte[] bytes) {
        return com.blankj.utilcode.util.ConvertUtils.bytes2HexString(bytes);
    }
}
