/*
 * Plays one local video full screen and reports back to the caller through the activity result.
 * When the selected language has video turned off it returns at once with the text file name; a
 * playback error returns the failing path; normal completion finishes with no result set, which
 * the caller receives as RESULT_CANCELED.
 */
package com.belrero.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.belrero.main.framework.AppState;

/**
 * Plays the "filepath" extra. A file that can't be played gives result 1 with "filepath"; video
 * disabled for the selected language gives result 2 with "textfile".
 */
public class VideoPlayer extends Activity
{
    public static final int RESULT_CANNOT_PLAY = 1;
    public static final int RESULT_VIDEO_DISABLED = 2;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        final String filepath = getIntent().getStringExtra("filepath");

        // Checked before any view is built, so with video off no playback is ever attempted.
        if (!AppState.AppModule.SelectedLanguage.VideoEnabled)
        {
            Intent data = new Intent();
            data.putExtra("textfile", getIntent().getStringExtra("textfile"));
            setResult(RESULT_VIDEO_DISABLED, data);
            finish();
            return;
        }

        VideoView videoview = new VideoView(this);
        setContentView(videoview);
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Intent data = new Intent();
                data.putExtra("filepath", filepath);
                setResult(RESULT_CANNOT_PLAY, data);
                finish();
                // Returning true marks the error as handled, so the completion listener does not
                // also run.
                return true;
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoview.setVideoPath(filepath);
        videoview.start();
    }
}
