/*
 * Checks the two ways VideoPlayer finishes with a result. A file the player reports as unplayable
 * gives result code 1 and hands back the file path. A language with video disabled gives code 2
 * and hands back the text file name. The same intent is used for both runs; only the language on
 * the static AppState module changes between them.
 */
package com.belrero.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.belrero.main.framework.AppState;
import com.belrero.main.framework.AppModule;
import com.belrero.main.framework.LanguageOption;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    // A file that can't be played answers 1 with filepath; video disabled (DE) answers 2 with textfile.
    @Test
    public void unplayableFileAnswers1AndDisabledVideoAnswers2() throws Exception {
        // A text file with an .mp4 name in the app's external movies directory gives the player a
        // path that exists but holds no video.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES), "EN_101.mp4");
        Files.writeString(file.toPath(), "not a video");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
                .putExtra("filepath", file.getPath()).putExtra("textfile", "EN_101.html");

        select("EN");
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        // The VideoView is taken as the first child of the content root, so the player must set it
        // as its top-level view.
        VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(file.getPath(), shadowOf(view).getVideoPath());
        // The host has no decoder: the test gives the error the platform's player reports for this file.
        shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        ShadowActivity shadow = shadowOf(player);
        assertTrue(player.isFinishing());
        // The activity finishes itself with code 1 and returns the same filepath extra it was
        // given.
        assertEquals(1, shadow.getResultCode());
        assertEquals(file.getPath(), shadow.getResultIntent().getStringExtra("filepath"));

        select("DE");
        // With German selected, setup alone sets result 2; no error callback is needed.
        shadow = shadowOf(Robolectric.buildActivity(VideoPlayer.class, intent).setup().get());
        assertEquals(2, shadow.getResultCode());
        assertEquals("EN_101.html", shadow.getResultIntent().getStringExtra("textfile"));
    }

    /**
     * Finds the option by id in the module's list and applies it. The module is static, so the
     * choice carries into every later activity build.
     */
    private static void select(String language) {
        AppModule module = AppState.AppModule;
        module.setLanguage(LanguageOption.GetByBelreRoLanguageID(language, module.LanguageOptions));
    }
}
