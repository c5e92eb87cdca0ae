package com.alsatec.tools.theme;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Store of the current theme colours (preferences "theme_tools"). Every write raises the store
 * version, so items read before it are known to be stale.
 */
public class ThemeTools {
    private static final String PREFS = "theme_tools";
    private static final String KEY_VERSION = "version";
    private static ThemeTools sIns;
    private final Context mContext;
    private final SharedPreferences mPrefs;

    private ThemeTools(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ThemeTools getIns(Context context) {
        context = context.getApplicationContext();
        if (sIns == null || sIns.mContext != context) {
            sIns = new ThemeTools(context);
        }
        return sIns;
    }

    /**
     * The stored colour of this type, or the default theme's colour when none is stored.
     */
    public ThemeItem readThemeItem(ThemeType type) {
        return new ThemeItem(mPrefs.getInt(type.name(), type.getDefaultColor()), mPrefs.getInt(KEY_VERSION, 0));
    }

    /**
     * True when the store was written after the item was read, so the caller must read again.
     */
    public boolean tryClearCacheThemeItem(ThemeItem item) {
        return item.version != mPrefs.getInt(KEY_VERSION, 0);
    }

    public void writeThemeItems(Map<ThemeType, Integer> colors) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<ThemeType, Integer> entry : colors.entrySet()) {
            editor.putInt(entry.getKey().name(), entry.getValue());
        }
        editor.putInt(KEY_VERSION, mPrefs.getInt(KEY_VERSION, 0) + 1).commit();
    }
}
