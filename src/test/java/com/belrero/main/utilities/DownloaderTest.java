package com.belrero.main.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Downloader downloader() {
        return new Downloader(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), null);
    }

    // Rule: a partial .tmp is resumed from its length (not restarted) in Range chunks of at most
    // 128 KB; the complete file is renamed from the .tmp.
    @Test
    public void resumesPartialFileInRangeChunks() throws Exception {
        byte[] remote = new byte[400000];
        for (int i = 0; i < remote.length; i++) remote[i] = (byte) (i % 251 + 1);
        File media = tmp.newFolder();
        File source = new File(media, "videos/EN/320x240/EN_101.mp4");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), remote);
        File dir = tmp.newFolder();
        byte[] partial = new byte[100000];
        Files.write(new File(dir, "EN_101.mp4.tmp").toPath(), partial);

        List<String> ranges = new ArrayList<>();
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                if (headers.containsKey("Range")) ranges.add(headers.get("Range").get(0));
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        System.setProperty("stub.media", media.getPath());
        try {
            assertTrue(downloader().downloadInternal(new String[] {"http://www.media-server.example"},
                    "videos/EN/320x240/EN_101.mp4", "EN_101.mp4", dir + "/"));
        } finally {
            ResponseCache.setDefault(null);
            System.clearProperty("stub.media");
        }
        byte[] got = Files.readAllBytes(new File(dir, "EN_101.mp4").toPath());
        assertEquals(remote.length, got.length);
        assertArrayEquals(partial, Arrays.copyOf(got, 100000));
        assertArrayEquals(Arrays.copyOfRange(remote, 100000, 400000), Arrays.copyOfRange(got, 100000, 400000));
        assertFalse(new File(dir, "EN_101.mp4.tmp").exists());
        assertEquals(3, ranges.size());
        assertTrue(ranges.get(0), ranges.get(0).startsWith("bytes=100000-"));
    }

    // A server address that cannot be opened (an update URL on the store, say) is reported to
    // the caller as an error instead of ending silently.
    @Test
    public void unopenableServerIsReported() {
        List<String> reports = new ArrayList<>();
        Downloader d = new Downloader(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()),
                (success, response, file, path) -> reports.add(success + " " + response));
        assertFalse(d.downloadInternal(new String[] {"market://details"}, "?id=com.example", "a.apk", tmp.getRoot() + "/"));
        assertEquals(Arrays.asList("false The content was not found on the server."), reports);
    }

    // Rule: sizes move up a unit above 1024 and are cut to one decimal; times are hh:mm:ss up to
    // 59:59:59, then "??:??:??".
    @Test
    public void formatsSizesAndTimes() {
        Downloader d = downloader();
        assertEquals("0.0 b", d.numToSize(0, false));
        assertEquals("1023.0 b", d.numToSize(1023, false));
        assertEquals("1.5 kb", d.numToSize(1587, false));
        assertEquals("2.0 mb/s", d.numToSize(2 * 1024 * 1024 + 1000, true));
        assertEquals("0.0 b/s", d.numToSize(Double.POSITIVE_INFINITY, true));
        assertEquals("0.0 b", d.numToSize(Double.NaN, false));

        assertEquals("00:00:00", d.secondsToTime(0));
        assertEquals("00:00:00", d.secondsToTime(-5));
        assertEquals("00:00:45", d.secondsToTime(45));
        assertEquals("00:01:00", d.secondsToTime(60));
        assertEquals("01:02:05", d.secondsToTime(3725));
        assertEquals("59:59:59", d.secondsToTime(60 * 60 * 60 - 1));
        assertEquals("??:??:??", d.secondsToTime(60 * 60 * 60));
        assertEquals("??:??:??", d.secondsToTime(Integer.MAX_VALUE));
    }
}
