package com.media.tool;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One position of the car (from the DVR's GPS, see utils.createGPSData) or of the phone.
 */
public class GPSData {
    /** WGS-84 as a GPS receiver gives it; 0 is also what MapTrackView reads when none was saved. */
    public static final int COORD_TYPE_GPS = 0;
    /** GCJ-02, as the AMap SDK gives it. */
    public static final int COORD_TYPE_AMAP = 1;
    /** BD-09, as the Baidu SDK gives it. */
    public static final int COORD_TYPE_BD0911 = 2;

    /** Two fixes further apart than this are not joined into one track. */
    private static final long MAX_TRACK_GAP_MS = 10000;

    public double latitude;
    public double longitude;
    public int coordType = COORD_TYPE_GPS;
    /** Speed in km/h. */
    public float speed;
    /** Heading in degrees clockwise from north. */
    public float angle;
    /** UTC time of the fix in ms, 0 when unknown. */
    public long time;

    /**
     * A fix with no position (a receiver without signal reports 0/0) is not valid.
     */
    public boolean isValid() {
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180
                && (Math.abs(latitude) >= 0.0001 || Math.abs(longitude) >= 0.0001);
    }

    /**
     * True when next follows this fix within MAX_TRACK_GAP_MS, so a line may join them.
     */
    public boolean isContinue(GPSData next) {
        long gap = next.time - time;
        return time != 0 && next.isValid() && gap >= 0 && gap <= MAX_TRACK_GAP_MS;
    }

    @Override
    public String toString() {
        return latitude + "/" + longitude + ",coord:" + coordType + ",speed:" + speed
                + ",angle:" + angle + ",time:" + time;
    }

    /**
     * The GPS track a DVR writes into its MP4 files: the payload of the "gps " box, at the top
     * level or inside moov/udta. Null when the file has none or cannot be read.
     */
    public static byte[] findMP4GPSData(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return findBox(file, 0, file.length());
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] findBox(RandomAccessFile file, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            file.seek(pos);
            long size = file.readInt() & 0xFFFFFFFFL;
            byte[] type = new byte[4];
            file.readFully(type);
            int header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end)
                return null;
            String name = new String(type, "ISO-8859-1");
            if (name.equals("gps ")) {
                byte[] data = new byte[(int) (size - header)];
                file.readFully(data);
                return data;
            }
            if (name.equals("moov") || name.equals("udta")) {
                byte[] data = findBox(file, pos + header, pos + size);
                if (data != null)
                    return data;
            }
            pos += size;
        }
        return null;
    }
}
