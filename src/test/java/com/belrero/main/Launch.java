/*
 * Runs the app under Robolectric as a one-off screen viewer: it reads the activity and language
 * system properties, starts the launcher activity or the named one from the activities package,
 * lets the main looper finish queued work, then prints every visible non-empty text view and the
 * message of a showing alert dialog, and saves a PNG rendering of the window.
 */
package com.belrero.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrero.main.framework.AppState;
import com.belrero.main.framework.LanguageOption;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command (see README): Robolectric, as the host, creates AppState from the manifest and
 * starts the launcher activity, or the one named by -Dactivity (-Dlanguage=EN: a language chosen before). Prints what the screen shows and
 * writes target/screen-<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "");
        // Storage is reported as mounted before any activity starts, so storage checks made by the
        // started screen see it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String language = System.getProperty("language", "");
        if (language.length() > 0) {
            // The choice that LanguageSelection would have saved on an earlier run.
            AppState.AppModule.setLanguage(LanguageOption.GetByBelreRoLanguageID(language, AppState.AppModule.LanguageOptions));
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belrero.main");
        if (name.length() > 0) {
            // Only the class is swapped; the launch intent's action and categories stay, so
            // -Dactivity=ContentMenu starts com.belrero.main.activities.ContentMenu with them.
            intent.setClassName("com.belrero.main", "com.belrero.main.activities." + name);
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the window visible; idling the main looper
        // afterwards runs anything the activity posted meanwhile, such as dialogs.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + cls.getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getMessage());
        }
        // The bitmap takes the decor view's laid-out size, so the PNG matches what setup measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + cls.getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screen-" + cls.getSimpleName() + ".png");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden panels
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextView subclasses, so their labels print too; every level
        // shares one indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
