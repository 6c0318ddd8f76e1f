package com.branefen.libnet.protocol.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.collection.FileItem;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.file.callback.ResultCallback;
import com.branefen.libnet.file.manager.FileListManager;
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.protocol.callback.DeviceStatusListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.dvr.SocketDvr;

@RunWith(RobolectricTestRunner.class)
public class SocketDvrProtocolTest {

    private SocketDvr dvr;

    @Before
    public void start() throws Exception {
        // The first LogUtils call is made here, on the test's own thread, before any reply thread
        // can log.
        LogUtils.i("SocketDvrProtocolTest", "LogUtils sets up on the main thread, as in the app");
        dvr = new SocketDvr("SN42");
        dvr.start();
        ConnectManager.deviceName = "127.0.0.1";
    }

    @After
    public void stop() throws Exception {
        dvr.stop();
    }

    @Test
    public void settingRepliesReachTheStatusAndItsListeners() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        // The proxy turns every listener call into one string of method name and arguments, so
        // setAutoSleepTime(30) is heard as "onAutoSleepTime[30]". Returning null suits void
        // methods, but a listener method returning a primitive would throw here.
        DeviceStatus.getInstance().addListener((DeviceStatusListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DeviceStatusListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
        DeviceCommander.getInstance().connect("127.0.0.1");
        // Polls up to 50 times at 100 ms, about 5 s, and does not fail on its own; if the
        // connection never comes up, the first awaitHeard fails instead.
        for (int i = 0; i < 50 && !WebSocketClient.getInstance().isConnected(); i++) Thread.sleep(100);

        DeviceCommander.getInstance().setAutoSleepTime(30);
        awaitHeard(heard, "onAutoSleepTime[30]");
        DeviceCommander.getInstance().setSoftAp("car", "secret99");
        awaitHeard(heard, "onSoftApConfig[car, secret99]");
        DeviceCommander.getInstance().formatSdcard();
        awaitHeard(heard, "onSdcardSize[34359738368, 34359738368, 0]");
        DeviceCommander.getInstance().setVolume(7);
        // No callback string is awaited for volume, so the stored value is polled instead, with
        // the same 5 s bound as the connect loop.
        for (int i = 0; i < 50 && DeviceStatus.getInstance().getVolume() != 7; i++) Thread.sleep(100);
        assertEquals(7, DeviceStatus.getInstance().getVolume());
        // The SSID set earlier is still held, which shows that the status keeps values across
        // later replies.
        assertEquals("car", DeviceStatus.getInstance().getSoftApSsid());
    }

    /**
     * Discards every other callback until the expected one arrives, so expected events must come
     * in the order they were requested. Each poll waits up to 5 s; a timeout yields null, which
     * ends the loop and makes the assertion fail with expected against null.
     */
    private static void awaitHeard(BlockingQueue<String> heard, String expected) throws InterruptedException {
        String s;
        do {
            s = heard.poll(5, TimeUnit.SECONDS);
        } while (s != null && !s.equals(expected));
        assertEquals(expected, s);
    }

    @Test
    public void aFolderListIsParsedAndSortedNewestFirst() throws Exception {
        // Sizes 3, 5 and 7 and times 1000, 3000 and 2000 are chosen so that newest-first order is
        // B, C, A, which differs from both name order and size order.
        dvr.addFile("/lock/", "A.MP4", new byte[3], 1_000L);
        dvr.addFile("/lock/", "B.MP4", new byte[5], 3_000L);
        dvr.addFile("/lock/", "C.JPG", new byte[7], 2_000L);
        BlockingQueue<List<FileItem>> pages = new LinkedBlockingQueue<>();
        FileListManager.getInstance().addListener(new ResultCallback() {
            @Override
            public void onPageLoaded(int type, List<FileItem> files) {
                // The page is copied, so later changes to the list passed in cannot alter what the
                // test checks.
                pages.add(new ArrayList<>(files));
            }

            @Override
            public void onFinished() {
            }
        });
        // Type 2 is the listing that must hold the /lock/ files added above.
        FileListManager.getInstance().loadFileList(2);
        // Only the first page is used; if none arrives within 5 s, files is null and the sort
        // throws.
        List<FileItem> files = pages.poll(5, TimeUnit.SECONDS);
        files.sort(FileSorter.getComparator(3));

        assertEquals("B.MP4", files.get(0).name);
        assertEquals("C.JPG", files.get(1).name);
        assertEquals(1, files.get(1).type);
        assertEquals(5, files.get(0).size);
        // The download URL carries the full path URL-encoded, so "/lock/A.MP4" becomes
        // "%2Flock%2FA.MP4".
        assertTrue(files.get(2).url.endsWith("DvrConfig.cgi?action=download&property=path&value=%2Flock%2FA.MP4"));
    }
}
