/*
 * Checks that NvtKitClient.parseResponse reads both reply shapes: a command reply becomes a
 * ProfileRecord carrying status and value, and a file list becomes FileEntry items.
 */
package com.tortetec.nvtkit;

import static org.junit.Assert.assertEquals;

import com.tortetec.wifi.util.FileEntry;
import com.tortetec.wifi.util.ProfileRecord;

import org.junit.Test;

public class NvtKitClientTest {

    @Test
    public void commandReplyGivesStatusAndValue() {
        ProfileRecord reply = NvtKitClient.parseResponse(
                "<?xml version=\"1.0\"?><Function><Cmd>3012</Cmd><Status>0</Status><String>V1.2</String></Function>");
        // The Status element goes into the record's id and the String element into its path.
        assertEquals("0", reply.getId());
        assertEquals("V1.2", reply.getPath());
    }

    @Test
    public void fileListReplyGivesEachFile() {
        ProfileRecord reply = NvtKitClient.parseResponse("<?xml version=\"1.0\"?><LIST><ALLFile>"
                + "<File><NAME>A.MP4</NAME><FPATH>A:\\Movie\\A.MP4</FPATH><SIZE>10</SIZE><TIMECODE>1</TIMECODE><TIME>t1</TIME><ATTR>32</ATTR></File>"
                + "<File><NAME>B.JPG</NAME><FPATH>A:\\Photo\\B.JPG</FPATH><SIZE>2</SIZE><TIMECODE>2</TIMECODE><TIME>t2</TIME><ATTR>33</ATTR></File>"
                + "</ALLFile></LIST>");
        // Each File element becomes one entry, in document order.
        assertEquals(2, reply.getEntries().size());
        FileEntry photo = reply.getEntries().get(1);
        assertEquals("B.JPG", photo.name);
        // The device path keeps its drive letter and backslashes as sent.
        assertEquals("A:\\Photo\\B.JPG", photo.path);
        assertEquals("33", photo.attr);
    }
}
