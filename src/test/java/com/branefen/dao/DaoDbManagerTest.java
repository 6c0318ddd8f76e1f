/*
 * Exercises the DaoDbManager singleton on the Robolectric application's database. Messages are
 * split into system and capture lists by type, traffic search history pages newest first and can
 * be cleared, and a car key is stored, renamed and deleted by its serial number.
 */
package com.branefen.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.branefen.dao.bean.CarKeyBean;
import com.branefen.dao.bean.SysMsgBean;
import com.branefen.dao.bean.TrafficSearchResultBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoDbManagerTest {
    /**
     * The same singleton for every test; init runs before each one.
     */
    private final DaoDbManager db = DaoDbManager.getInstance();

    @Before
    public void init() {
        db.init(RuntimeEnvironment.getApplication());
    }

    private static SysMsgBean msg(int type, String content) {
        SysMsgBean bean = new SysMsgBean();
        bean.setMsgType(type);
        bean.setMsgContent(content);
        return bean;
    }

    @Test
    public void captureMessagesAreKeptApartFromSystemMessages() throws Exception {
        // Going by the assertions, type 1 is a system message while types 2 and 4 are captures,
        // whether inserted as a list or one at a time.
        db.insertSysMsgList(Arrays.asList(msg(1, "system"), msg(2, "picture")));
        SysMsgBean video = msg(4, "video");
        db.insertSysMsg(video);

        assertEquals("system", db.queryAllSysMsgList().get(0).getMsgContent());
        assertEquals(1, db.queryAllSysMsgList().size());
        List<SysMsgBean> captures = db.queryAllCaptureMsgList();
        // Captures come newest first: video, inserted after picture, is first.
        assertEquals(Arrays.asList("video", "picture"),
                Arrays.asList(captures.get(0).getMsgContent(), captures.get(1).getMsgContent()));

        db.deleteSysMsg(video);
        // Once video is deleted, the latest capture left is picture.
        assertEquals("picture", db.queryLastCaptureMsg().getMsgContent());
    }

    @Test
    public void trafficSearchesPageNewestFirstAndClear() {
        for (String name : new String[]{"a", "b", "c"}) {
            TrafficSearchResultBean bean = new TrafficSearchResultBean();
            bean.setName(name);
            bean.setLatitude(30.5);
            db.insertTrafficSearchRecord(bean);
        }
        // Pages start at 1: with two per page, page 1 is c then b and page 2 is a.
        List<TrafficSearchResultBean> first = db.queryTrafficSearchRecordList(1, 2);
        assertEquals("c", first.get(0).getName());
        assertEquals("b", first.get(1).getName());
        // A delta of 0 requires the latitude to come back exactly.
        assertEquals(30.5, first.get(1).getLatitude(), 0);
        assertEquals("a", db.queryTrafficSearchRecordList(2, 2).get(0).getName());

        // Clearing reports true, and afterwards even a 20-row page is empty.
        assertTrue(db.clearTrafficSearchRecord());
        assertTrue(db.queryTrafficSearchRecordList(1, 20).isEmpty());
    }

    @Test
    public void carKeyIsStoredRenamedAndDeletedBySn() throws Exception {
        // "SN1" is the serial that the rename, lookup and delete below all use.
        db.insertCarKey(new CarKeyBean("1", "A123", "crep", "key", "code", "mac", "secret", "lock", "SN1", "u", "0"));
        db.updateCarKeyNickname("SN1", "my car");
        assertEquals("my car", db.queryCarKeyBySn("SN1").getKeyName());

        db.deleteCarKeyBySn("SN1");
        assertFalse(db.isCarKeyExist("SN1"));
    }
}
