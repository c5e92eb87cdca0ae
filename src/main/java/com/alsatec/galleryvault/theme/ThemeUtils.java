package com.alsatec.galleryvault.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.alsatec.galleryvault.R;
import com.alsatec.tools.theme.ThemeTools;
import com.alsatec.tools.theme.ThemeType;
import com.google.gson.Gson;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app colour theme (saved as Gson JSON in the "theme" preferences and copied into the
 * ThemeTools store) and the lock-screen wallpaper chosen in LockThemeActivity.
 */
public class ThemeUtils {
    private static final String PREFS = "theme";
    private static final String KEY_THEME = "theme_data";
    private static final String KEY_TOOLS_VERSION = "theme_tools_version";

    public static ThemeData getTheme(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_THEME, null);
        ThemeData data = json == null ? null : new Gson().fromJson(json, ThemeData.class);
        return data != null ? data : createDefaultThemeData(context.getResources());
    }

    public static void saveTheme(Context context, String json) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_THEME, json).commit();
    }

    /**
     * The default (purple) theme: every colour set, so a theme that changes a few keeps the rest.
     */
    public static ThemeData createDefaultThemeData(Resources res) {
        ThemeData data = new ThemeData();
        data.setActivityBgColor(ThemeType.ACTIVITY_BG_COLOR.getDefaultColor());
        data.setToolBarBgColor(ThemeType.TOOLBAR_BG_COLOR.getDefaultColor());
        data.setItemTitleColor(ThemeType.ITEM_TITLE_COLOR.getDefaultColor());
        data.setItemSubTitleColor(ThemeType.ITEM_SUB_TITLE_COLOR.getDefaultColor());
        data.setEmputyTextColor(ThemeType.EMPTY_TEXT_COLOR.getDefaultColor());
        data.setEmputyIconColor(ThemeType.EMPTY_ICON_COLOR.getDefaultColor());
        data.setDividerColor(ThemeType.DIVIDER_COLOR.getDefaultColor());
        data.setBodyBgColor(ThemeType.BODY_BG_COLOR.getDefaultColor());
        data.setCardActivityBgColor(ThemeType.ACTIVITY_CARD_BG_COLOR.getDefaultColor());
        data.setPluginIconColor(ThemeType.PLUGIN_ICON_COLOR.getDefaultColor());
        data.setPluginBgColor(ThemeType.PLUGIN_BG_COLOR.getDefaultColor());
        data.setPluginTitleColor(ThemeType.PLUGIN_TITLE_COLOR.getDefaultColor());
        data.setWidgetColor(ThemeType.WIDGET_COLOR.getDefaultColor());
        data.setEdgeEffectColor(ThemeType.EDGE_EFFECT_COLOR.getDefaultColor());
        data.setIconColor(res.getColor(R.color.theme_default_icon_color));
        data.setNavigationMenuColor(res.getColor(R.color.theme_default_navigation_menu_color));
        data.setCardEmptyIconColor(res.getColor(R.color.theme_default_card_empty_icon_color));
        data.setCardEmptyTextColor(res.getColor(R.color.theme_default_card_empty_text_color));
        data.setFloatLayoutIconColor(res.getColor(R.color.theme_default_float_layout_icon_color));
        data.setFloatLayoutBgColor(res.getColor(R.color.theme_default_float_layout_bg_color));
        data.setEditHintColor(res.getColor(R.color.theme_default_edit_hint_color));
        data.setDefaultColor(res.getColor(R.color.theme_default_default_color));
        return data;
    }

    /**
     * Copies the theme's colours into the ThemeTools store that screens read.
     */
    public static void writeThemeToolsData(Context context, ThemeData data) {
        Map<ThemeType, Integer> colors = new EnumMap<>(ThemeType.class);
        colors.put(ThemeType.ACTIVITY_BG_COLOR, data.getActivityBgColor());
        colors.put(ThemeType.TOOLBAR_BG_COLOR, data.getToolBarBgColor());
        colors.put(ThemeType.DIVIDER_COLOR, data.getDividerColor());
        colors.put(ThemeType.ITEM_TITLE_COLOR, data.getItemTitleColor());
        colors.put(ThemeType.ITEM_SUB_TITLE_COLOR, data.getItemSubTitleColor());
        colors.put(ThemeType.ACTIVITY_CARD_BG_COLOR, data.getCardActivityBgColor());
        colors.put(ThemeType.BODY_BG_COLOR, data.getBodyBgColor());
        colors.put(ThemeType.EDGE_EFFECT_COLOR, data.getEdgeEffectColor());
        colors.put(ThemeType.EMPTY_ICON_COLOR, data.getEmputyIconColor());
        colors.put(ThemeType.EMPTY_TEXT_COLOR, data.getEmputyTextColor());
        colors.put(ThemeType.PLUGIN_BG_COLOR, data.getPluginBgColor());
        colors.put(ThemeType.PLUGIN_ICON_COLOR, data.getPluginIconColor());
        colors.put(ThemeType.PLUGIN_TITLE_COLOR, data.getPluginTitleColor());
        colors.put(ThemeType.WIDGET_COLOR, data.getWidgetColor());
        ThemeTools.getIns(context).writeThemeItems(colors);
    }

    /**
     * Fills the ThemeTools store from the saved theme once for each theme data version, so the
     * store holds the saved theme before screens read it.
     */
    public static void applyTheme(Context context, int version) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getInt(KEY_TOOLS_VERSION, 0) != version) {
            writeThemeToolsData(context, getTheme(context));
            prefs.edit().putInt(KEY_TOOLS_VERSION, version).commit();
        }
    }

    /**
     * Lock-screen background: the built-in wallpaper or gallery picture chosen in
     * LockThemeActivity; for the default wallpaper, a blurred image of the app icon (this app's
     * own icon when none is given).
     */
    public static void setBackgroundForContentView(Context context, View view, Drawable appIcon) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String name = prefs.getString("theme_drawable_name", "wallpaper_default");
        Resources res = context.getResources();
        if ("bg_customize".equals(name)) {
            String path = prefs.getString("theme_drawable_path", null);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                view.setBackground(new BitmapDrawable(res, bitmap));
                return;
            }
        } else {
            int id = res.getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                view.setBackgroundResource(id);
                return;
            }
        }
        if (appIcon == null) {
            appIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        }
        // Drawn into a few pixels and stretched with filtering, the icon becomes a soft blur.
        Bitmap small = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        small.eraseColor(0xff000000);
        Drawable icon = appIcon.getConstantState() != null ? appIcon.getConstantState().newDrawable().mutate() : appIcon;
        icon.setBounds(0, 0, 8, 8);
        icon.draw(new Canvas(small));
        BitmapDrawable blur = new BitmapDrawable(res, small);
        blur.setFilterBitmap(true);
        view.setBackground(blur);
    }
}
