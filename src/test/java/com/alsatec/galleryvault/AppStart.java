package com.alsatec.galleryvault;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.server.LocalServer;

import host.mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): opens the launcher entry of the manifest in Robolectric, then follows each activity the
 * app starts in its own package; the media store and the center's servers are stood in for on this machine. For
 * each screen it prints the activity and its texts, and writes a PNG to target/screens/.
 * Not part of the test run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        LocalServer server = LocalServer.start(0);
        System.setProperty(CenterConfig.SERVER_SETTING, server.url());
        File screens = new File("target/screens");
        screens.mkdirs();

        Dialog lastDialog = null;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int i = 1; intent != null && i <= MAX_SCREENS; i++) {
            String name = intent.getComponent().getClassName();
            System.out.println("== screen " + i + ": " + name);
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            waitIdle(Duration.ZERO);
            List<String> texts = new ArrayList<String>();
            View decor = activity.getWindow().getDecorView();
            collectTexts(decor, texts);
            String png = String.format("%02d-%s", i, activity.getClass().getSimpleName());
            if (!activity.isFinishing()) {
                writePng(decor, new File(screens, png + ".png"));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                texts.add("[dialog]");
                collectTexts(dialog.getWindow().getDecorView(), texts);
                writePng(dialog.getWindow().getDecorView(), new File(screens, png + "-dialog.png"));
            }
            System.out.println("   texts: " + texts);
            waitIdle(Duration.ofMillis(200));
            intent = nextOwnActivity(app);
        }
        server.stop();
    }

    /**
     * Idles the main looper while background work finishes, advancing the clock by step each time (8 s in all
     * for a 200 ms step: Handler delays such as the 6 s ad splash run).
     */
    private static void waitIdle(Duration step) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(20);
        }
    }

    /** The activity of this package that the screen started last (its component resolved); the others are listed. */
    private static Intent nextOwnActivity(Application app) {
        Intent next = null;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(started, 0);
                if (info != null) {
                    started.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            if (next == null && started.getComponent() != null
                    && app.getPackageName().equals(started.getComponent().getPackageName())) {
                next = started;
            } else {
                System.out.println("   (also started: " + started + ")");
            }
        }
        return next;
    }

    private static void writePng(View view, File png) throws IOException {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("   screen: " + png.getPath());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
