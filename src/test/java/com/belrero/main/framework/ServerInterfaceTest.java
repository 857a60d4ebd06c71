package com.belrero.main.framework;

import static org.junit.Assert.assertArrayEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerInterfaceTest {

    // The app service stand-in answers the media server URLs held in its data.
    @Test
    public void getServerUrlsReturnsTheAppServiceList() throws Exception {
        String held = Files.readString(Path.of(System.getProperty("stub.dir", "stubs"), "data", "servers.txt")).trim();
        assertArrayEquals(held.split(","), ServerInterface.getServerUrls("AFR", "6.1.2", "EN", "320x240", "R"));
    }
}
