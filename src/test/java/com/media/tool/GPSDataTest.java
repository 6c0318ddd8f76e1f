/*
 * Checks GPS handling: parsing an RMC sentence into position, speed, heading and time; the
 * continuity check between fixes; and the video-versus-GPS frame tests. It also checks handing GPS
 * bytes from the media player to its location listener, and finding a GPS box inside an MP4's
 * moov.
 */
package com.media.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** GPS data as the live views and the file player read it from a DVR's stream and files. */
public class GPSDataTest {
    /**
     * An RMC sentence with fix status A, CRLF-terminated as it arrives in the stream.
     */
    private static final byte[] FIX = "$GPRMC,083015.00,A,2232.5700,N,11357.3540,E,20.0,87.5,151226,,,A*6C\r\n"
            .getBytes(StandardCharsets.US_ASCII);

    @Test
    public void streamFrameGivesPositionHeadingAndTime() {
        assertTrue(utils.isGPSFrame(FIX));
        GPSData gps = utils.createGPSData(FIX);
        // Coordinates are degrees and decimal minutes: 2232.5700 is 22 degrees plus 32.57/60.
        assertEquals(22 + 32.57 / 60, gps.latitude, 1e-9);
        assertEquals(113 + 57.354 / 60, gps.longitude, 1e-9);
        assertEquals(87.5f, gps.angle, 0);
        // The sentence gives 20.0 knots, and 20.0 × 1.852 = 37.04 km/h.
        assertEquals(37.04f, gps.speed, 0.001);
        assertEquals(1797323415000L, gps.time); // 2026-12-15 08:30:15 UTC
        assertTrue(gps.isValid());

        // S and W make the coordinates negative: 3351.0000 is 33 + 51/60 = 33.85 and 15112.0000 is
        // 151 + 12/60 = 151.2. The GN talker and an hhmmss time without fraction are accepted too.
        GPSData south = utils.createGPSData("$GNRMC,083020,A,3351.0000,S,15112.0000,W,0,0,151226*00"
                .getBytes(StandardCharsets.US_ASCII));
        assertEquals(-33.85, south.latitude, 1e-9);
        assertEquals(-151.2, south.longitude, 1e-9);
        // The two fixes are 5 s apart (083015 and 083020) and count as continuous; pushing the
        // second one 20 s later, to 25 s apart, breaks continuity.
        assertTrue(gps.isContinue(south));
        south.time += 20000;
        assertFalse(gps.isContinue(south));
    }

    @Test
    public void gpsBesideTheVideoReachesTheLocationListener() {
        MediaPlayer player = new MediaPlayer(null);
        ByteBuffer[] received = new ByteBuffer[1];
        player.setLocationListener(data -> received[0] = data);
        // Extractor message 3 carries GPS bytes, which the player forwards to the listener as a
        // ByteBuffer.
        player.OnExtractorMsg(3, FIX, FIX.length);
        byte[] gps = new byte[received[0].remaining()];
        received[0].get(gps);
        assertEquals(22 + 32.57 / 60, utils.createGPSData(gps).latitude, 1e-9);
    }

    @Test
    public void voidFixAndVideoFramesAreNoPosition() {
        // Fix status V means no fix, so the result is not valid even though the sentence parses.
        assertFalse(utils.createGPSData("$GPRMC,083015,V,,,,,,,151226,,,N*00".getBytes()).isValid());
        // A frame starting with the four-byte start code passes the video check and fails the GPS
        // check.
        byte[] idr = {0, 0, 0, 1, 0x65, 1, 2};
        assertTrue(utils.isValidVideoFrame(idr));
        assertFalse(utils.isGPSFrame(idr));
    }

    @Test
    public void mp4TrackIsFoundInsideMoov() throws Exception {
        ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
        mp4.write(box("ftyp", "isom".getBytes()));
        // The GPS payload sits in a "gps " box inside udta inside moov, after an mvhd box, so the
        // search has to descend through nested boxes and skip siblings.
        mp4.write(box("moov", concat(box("mvhd", new byte[8]), box("udta", box("gps ", FIX)))));
        File file = File.createTempFile("track", ".mp4");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            mp4.writeTo(out);
        }
        assertArrayEquals(FIX, GPSData.findMP4GPSData(file.getPath()));
        // A missing file gives null rather than an exception.
        assertNull(GPSData.findMP4GPSData(file.getPath() + ".missing"));
    }

    /**
     * Each box is a 4-byte big-endian size that counts its own 8-byte header, then a 4-character
     * type, then the payload; box("ftyp", "isom") is 12 bytes.
     */
    private static byte[] box(String type, byte[] payload) {
        return ByteBuffer.allocate(8 + payload.length).putInt(8 + payload.length)
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(payload).array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        return ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
    }
}
