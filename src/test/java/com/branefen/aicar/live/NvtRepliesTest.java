/*
 * Checks how Novatek XML replies are read. StatusParser turns a reply string into a Response2 with
 * a code, a success flag, line-split content and tag lookup. ResponseParser.parseStatuses pairs
 * each Status with the Cmd before it, and AttrParser turns tag lines into Attr entries.
 */
package com.branefen.aicar.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** The Novatek XML replies as StatusParser, AttrParser and ResponseParser read them. */
public class NvtRepliesTest {

    /**
     * Prefixed so each parsed string starts with a complete XML declaration.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

    @Test
    public void onlyANegativeStatusFailsAReply() {
        Response2 failed = new StatusParser().parse(XML + "<Function> <Cmd>4003</Cmd> <Status>-1</Status> </Function>");
        assertEquals(-1, failed.code);
        assertFalse(failed.success);
        // For this failed reply the Cmd tag reads as an empty string, even though the reply
        // contains one.
        assertEquals("", failed.getTagValue("Cmd"));

        Response2 progress = new StatusParser().parse(XML + "<Function> <Cmd>5004</Cmd> <Status>60</Status> </Function>");
        assertTrue(progress.success);
        assertEquals("60", progress.getTagValue("Status"));
        assertEquals("<Cmd>5004</Cmd>", progress.content.split("\n")[1]);

        Response2 notXml = new StatusParser().parse("busy");
        assertEquals(-1, notXml.code);
        assertEquals("busy", notXml.content);
    }

    @Test
    public void eachStatusPairsWithTheCmdBeforeIt() {
        // Traced: the leading Status 9 has no Cmd before it and is dropped, and the plain text
        // line is skipped. 2002 appears twice, so its later Status 3 replaces 1, which leaves two
        // entries.
        Response2 reply = new StatusParser().parse(XML + "<Function>\n<Status>9</Status>\n<Cmd>2002</Cmd>\n<Status>1</Status>\n"
                + "text\n<Cmd>2007</Cmd>\n<Status>0</Status>\n<Cmd>2002</Cmd>\n<Status>3</Status>\n</Function>");
        Map<String, String> statuses = ResponseParser.INSTANCE.parseStatuses(reply);
        assertEquals(2, statuses.size());
        assertEquals("3", statuses.get("2002"));
        assertEquals("0", statuses.get("2007"));
        assertEquals("Attr(name='Cmd', value='2002')", new AttrParser("<Cmd>2002</Cmd>\nno tag").attrs.get(0).toString());
    }
}
