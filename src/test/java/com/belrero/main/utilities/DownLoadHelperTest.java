package com.belrero.main.utilities;

import static org.junit.Assert.assertEquals;

import com.belrero.main.framework.AppState;
import com.belrero.main.framework.LanguageOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownLoadHelperTest {

    // Video URL: the resolution folder is the same in both orientations. Resolution: exact tall and
    // wide keys, the next smaller key, and each orientation's fallback.
    @Test
    public void videoUrlAndResolution() {
        AppState.AppModule.setLanguage(LanguageOption.GetByBelreRoLanguageID("EN", AppState.AppModule.LanguageOptions));
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-mdpi");
        assertEquals("http://www.media-server.example/videos/EN/800x480/EN_7.mp4", DownLoadHelper.getVideoUrl(RuntimeEnvironment.getApplication(), "EN_7.mp4"));
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-mdpi");
        assertEquals("http://www.media-server.example/videos/EN/800x480/EN_7.mp4", DownLoadHelper.getVideoUrl(RuntimeEnvironment.getApplication(), "EN_7.mp4"));

        ResolutionFinder finder = new ResolutionFinder();
        assertEquals("240x320", finder.getOptimalResolution(240, 320));
        assertEquals("800x480", finder.getOptimalResolution(800, 480));
        assertEquals("360x400", finder.getOptimalResolution(380, 420));
        assertEquals("960x640", finder.getOptimalResolution(970, 650));
        assertEquals("240x260", finder.getOptimalResolution(200, 250));
        assertEquals("320x240", finder.getOptimalResolution(300, 250));
    }
}
