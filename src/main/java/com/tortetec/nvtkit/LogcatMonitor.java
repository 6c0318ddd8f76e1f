/*
 * Watches the device log while VideoEngine reports restarting. It wakes every 100 ms and, about
 * once a second, scans a full logcat dump for three playback error phrases. It reports bitrate
 * direction through VideoEngine.sendBitrateEvent. When errors persist while the device still
 * answers heartbeats, it counts down NvtKitClient.retryCount before calling VideoEngine.replay.
 */
package com.tortetec.nvtkit;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.tortetec.wifi.util.NetUtils;

final class LogcatMonitor implements Runnable{

    @Override
    public final void run() {
        // retryCount restarts from pollCount each time a monitor starts and sets how many rounds
        // of four faulty checks pass before a replay. For example, pollCount 2 replays on the 12th
        // faulty check: 2 to 1, 1 to 0, then reset and replay.
        NvtKitClient.retryCount = NvtKitClient.pollCount;
        int pecu = 0; // set once the tick counter reaches 600 (about a minute)
        int pets = 0; // ticks since the last logcat check
        int frame = 0; // ticks towards the one-minute mark
        int conn = 0;
        while (VideoEngine.isRestarting()) {
            try {
                Thread.sleep(100);
                pets++;
                // frame wraps to 1, not 0, so after the first 600 ticks the periodic flag is
                // raised every 599 ticks.
                if (++frame>=600) {
                    frame = 1;
                    pecu = 1;
                }
                // Only every tenth tick, about once per second, goes on to run logcat.
                if (pets<10) continue;
                else pets = 0;
                // Re-checks the flag so that a stop during the last sleep skips the logcat run.
                if (!VideoEngine.isRestarting()) return;
                Process process = Runtime.getRuntime().exec("logcat -d *:V");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                StringBuilder log = new StringBuilder();

                String line;
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        log.append(line);
                    }
                } finally {
                    bufferedReader.close();
                    process.destroy();
                }
                String logStr = log.toString();

                boolean df = NetUtils.contains(logStr,"dropping frame");
                boolean lc = NetUtils.contains(logStr,"PCR  is called too late");
                boolean tb = NetUtils.contains(logStr,"Failed to connect with");
                // Any "dropping frame" line asks for a lower bitrate; every other check asks for a
                // higher one.
                if(df)
                    VideoEngine.sendBitrateEvent(false);
                else
                    VideoEngine.sendBitrateEvent(true);
                if(df||lc||tb||pecu!=0){
                    // With no heartbeat reply nothing is counted and the log isn't cleared, so the
                    // same lines are seen again on the next check.
                    if(NvtKitFacade.queryHeartbeat()!=null){
                        // When the periodic flag is set, it wins over any error phrase: it only
                        // logs, resets itself and skips clearing the log, leaving conn and
                        // retryCount alone.
                        if (pecu != 0) {
                            Log.e("VLC", " dropping frame!!");
                            pecu = 0;
                            continue;
                        } else {
                            // conn counts faulty checks that had a live heartbeat; every fourth
                            // one uses up a retry, or runs replay once no retries remain.
                            if (++conn >= 4) {
                                if (NvtKitClient.retryCount > 0)
                                    --NvtKitClient.retryCount;
                                else {
                                    NvtKitClient.retryCount = NvtKitClient.pollCount;
                                    VideoEngine.replay();
                                }
                                conn = 0;
                            }
                        }

                        clearLog();
                    }
                }else{
                    clearLog();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the device log buffer and waits for logcat -c to finish, so the next dump holds only
     * newer lines.
     */
    private static void clearLog() throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec("logcat -c");
        try {
            process.waitFor();
        } finally {
            process.destroy();
        }
    }
}
