package com.media.tool;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Helpers for the DVR stream: frame kinds, GPS frames (NMEA RMC sentences), H.264 parameter
 * sets and AAC configs.
 */
public class utils {

    /**
     * An H.264 Annex-B frame (starts with a 00 00 01 or 00 00 00 01 start code) or MPEG-TS data
     * (0x47 sync byte).
     */
    public static boolean isValidVideoFrame(byte[] data) {
        if (data == null || data.length < 4)
            return false;
        return data[0] == 0x47 || startCodeLength(data, 0) > 0;
    }

    /**
     * A GPS frame is an NMEA RMC sentence: "$GPRMC,..." (any talker, e.g. $GNRMC).
     */
    public static boolean isGPSFrame(byte[] data) {
        return data != null && data.length > 6 && data[0] == '$' && data[3] == 'R'
                && data[4] == 'M' && data[5] == 'C';
    }

    /**
     * Parses the first RMC sentence of data:
     * $GPRMC,hhmmss.ss,A,ddmm.mmmm,N,dddmm.mmmm,E,knots,course,ddmmyy,...
     * A fix marked void (V) or cut short keeps the position 0/0, which isValid() rejects.
     */
    public static GPSData createGPSData(byte[] data) {
        GPSData gps = new GPSData();
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("RMC,");
        if (start < 3)
            return gps;
        int end = text.indexOf('*', start);
        String[] f = text.substring(start, end < 0 ? text.length() : end).split(",", -1);
        if (f.length < 10 || !"A".equals(f[2]))
            return gps;
        try {
            gps.latitude = degrees(f[3], 2) * ("S".equals(f[4]) ? -1 : 1);
            gps.longitude = degrees(f[5], 3) * ("W".equals(f[6]) ? -1 : 1);
            gps.speed = f[7].isEmpty() ? 0 : (float) (Double.parseDouble(f[7]) * 1.852);
            gps.angle = f[8].isEmpty() ? 0 : Float.parseFloat(f[8]);
            if (f[1].length() >= 6 && f[9].length() == 6) {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                c.clear();
                c.set(2000 + num(f[9], 4), num(f[9], 2) - 1, num(f[9], 0),
                        num(f[1], 0), num(f[1], 2), num(f[1], 4));
                gps.time = c.getTimeInMillis();
            }
        } catch (NumberFormatException e) {
            gps.latitude = gps.longitude = 0;
        }
        return gps;
    }

    private static int num(String s, int at) {
        return Integer.parseInt(s.substring(at, at + 2));
    }

    // NMEA writes ddmm.mmmm (dddmm.mmmm for longitude)
    private static double degrees(String value, int degreeDigits) {
        return Integer.parseInt(value.substring(0, degreeDigits))
                + Double.parseDouble(value.substring(degreeDigits)) / 60;
    }

    /** The SPS (NAL type 7) of an H.264 config, with its start code. */
    public static ByteBuffer findSPSSize(byte[] config) {
        return findNal(config, 7);
    }

    /** The PPS (NAL type 8) of an H.264 config, with its start code. */
    public static ByteBuffer findPPSSize(byte[] config) {
        return findNal(config, 8);
    }

    private static ByteBuffer findNal(byte[] data, int type) {
        for (int i = 0; i + 3 < data.length; i++) {
            int sc = startCodeLength(data, i);
            if (sc == 0 || i + sc >= data.length || (data[i + sc] & 0x1F) != type)
                continue;
            int end = i + sc;
            while (end + 3 < data.length && startCodeLength(data, end) == 0)
                end++;
            if (end + 3 >= data.length)
                end = data.length;
            return ByteBuffer.wrap(data, i, end - i).slice();
        }
        return null;
    }

    static int startCodeLength(byte[] d, int i) {
        if (i + 3 < d.length && d[i] == 0 && d[i + 1] == 0) {
            if (d[i + 2] == 1)
                return 3;
            if (d[i + 2] == 0 && d[i + 3] == 1)
                return 4;
        }
        return 0;
    }

    /**
     * The AudioSpecificConfig (csd-0) that an ADTS header describes: object type, sampling
     * frequency index and channel configuration.
     */
    public static ByteBuffer retriveCSDfromAACPacket(byte[] adts) {
        if (adts == null || adts.length < 7)
            return null;
        int profile = ((adts[2] >> 6) & 0x3) + 1;
        int freqIndex = (adts[2] >> 2) & 0xF;
        int channels = ((adts[2] & 0x1) << 2) | ((adts[3] >> 6) & 0x3);
        int config = (profile << 11) | (freqIndex << 7) | (channels << 3);
        return ByteBuffer.wrap(new byte[]{(byte) (config >> 8), (byte) config});
    }
}
