/*
 * Checks how a theme choice passes through two stores under Robolectric. One store is the saved
 * ThemeData JSON that ThemeUtils.getTheme reads. The other is the per-item store of ThemeTools,
 * filled either by writeThemeToolsData or by applyTheme. It also checks which content-view
 * background setBackgroundForContentView picks from the "theme" preferences. Each chosen theme is
 * built from the default ThemeData, so any field a test does not set keeps its default value.
 */
package com.alsatec.galleryvault.theme;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.alsatec.galleryvault.R;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeTools;
import com.alsatec.tools.theme.ThemeType;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric starts a plain Application rather than the app's own class, so no start-up code of
 * the app fills the theme stores before a test runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeStoreTest {

    /**
     * Starts from the resource defaults and overrides only the two colours the tests compare, so
     * the JSON saved from it still holds every other default field.
     */
    private static ThemeData theme(int toolbar, int body) {
        ThemeData data = ThemeUtils.createDefaultThemeData(RuntimeEnvironment.getApplication().getResources());
        data.setToolBarBgColor(toolbar);
        data.setBodyBgColor(body);
        return data;
    }

    @Test
    public void defaultsBeforeAnyThemeIsChosen() {
        Application app = RuntimeEnvironment.getApplication();
        ThemeData data = ThemeUtils.getTheme(app);
        // With nothing saved, getTheme gives the built-in default toolbar colour, and ThemeTools
        // already reports the same body colour as that default.
        assertEquals(0xff4949b2, data.getToolBarBgColor());
        ThemeItem item = ThemeTools.getIns(app).readThemeItem(ThemeType.BODY_BG_COLOR);
        assertEquals(data.getBodyBgColor(), item.getColor());
    }

    @Test
    public void chosenThemeIsReadBackFromBothStores() {
        Application app = RuntimeEnvironment.getApplication();
        ThemeTools tools = ThemeTools.getIns(app);
        // Read before anything is written, so the test can later show that this item has gone
        // stale.
        ThemeItem before = tools.readThemeItem(ThemeType.TOOLBAR_BG_COLOR);

        ThemeData chosen = theme(0xff112233, 0xff445566);
        // Both stores are written: saveTheme keeps the JSON that getTheme parses, and
        // writeThemeToolsData fills the items ThemeTools hands out.
        ThemeUtils.saveTheme(app, new Gson().toJson(chosen));
        ThemeUtils.writeThemeToolsData(app, chosen);

        assertEquals(0xff112233, ThemeUtils.getTheme(app).getToolBarBgColor());
        // tryClearCacheThemeItem returns true for the item read before the write and false for one
        // read after it, so it tells an outdated item from a current one.
        assertTrue(tools.tryClearCacheThemeItem(before));
        ThemeItem after = tools.readThemeItem(ThemeType.TOOLBAR_BG_COLOR);
        assertEquals(0xff112233, after.getColor());
        assertFalse(tools.tryClearCacheThemeItem(after));
        // The body colour takes the same path: 0xff445566 comes back unchanged.
        assertEquals(0xff445566, tools.readThemeItem(ThemeType.BODY_BG_COLOR).getColor());
    }

    @Test
    public void applyThemeFillsTheStoreOncePerVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the JSON store is written here; applyTheme is what copies it into the ThemeTools
        // store.
        ThemeUtils.saveTheme(app, new Gson().toJson(theme(0xff010203, 0xffffffff)));
        ThemeUtils.applyTheme(app, 8);
        ThemeItem item = ThemeTools.getIns(app).readThemeItem(ThemeType.TOOLBAR_BG_COLOR);
        assertEquals(0xff010203, item.getColor());

        // A second call with the same version 8 leaves the store as it is: the item read after the
        // first call is still not reported as stale.
        ThemeUtils.applyTheme(app, 8);
        assertFalse(ThemeTools.getIns(app).tryClearCacheThemeItem(item));
    }

    @Test
    public void lockWallpaperFollowsTheSavedChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A context that is no Activity and no app icon: the default wallpaper is made from the
        // app's own icon.
        View view = new View(app);
        ThemeUtils.setBackgroundForContentView(new ContextWrapper(app), view, null);
        assertTrue(view.getBackground() instanceof BitmapDrawable);

        // The choice is read from the "theme" preferences, where theme_drawable_name picks a
        // built-in wallpaper by its resource name.
        app.getSharedPreferences("theme", Context.MODE_PRIVATE).edit()
                .putString("theme_drawable_name", "wallpaper1").commit();
        View builtIn = new View(app);
        ThemeUtils.setBackgroundForContentView(app, builtIn, null);
        // Robolectric's shadow records the resource id a drawable was loaded from, which shows
        // that the name wallpaper1 was resolved to R.drawable.wallpaper1.
        assertEquals(R.drawable.wallpaper1, shadowOf(builtIn.getBackground()).getCreatedFromResId());

        File picture = new File(app.getFilesDir(), "wall.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 40 by 20 PNG in the app's files folder serves as a user's own picture.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // bg_customize switches to the picture at theme_drawable_path instead of a resource.
        app.getSharedPreferences("theme", Context.MODE_PRIVATE).edit()
                .putString("theme_drawable_name", "bg_customize")
                .putString("theme_drawable_path", picture.getPath()).commit();
        View custom = new View(app);
        ThemeUtils.setBackgroundForContentView(app, custom, null);
        Bitmap shown = ((BitmapDrawable) custom.getBackground()).getBitmap();
        assertNotNull(shown);
        // The file is 40 pixels wide, yet the background bitmap is 20 wide, so the picture is not
        // shown at its stored size.
        assertEquals(20, shown.getWidth());
    }
}
