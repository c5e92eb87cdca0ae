/*
 * Application subclass whose onCreate sets process-wide CenterConfig values, reflectively calls
 * UserManager.get with this application, registers the home message and item factories, and then
 * hands the application context to KmobManager. The static helpers need no instance. Two of them
 * compare fixed string literals. tryResetThemeData rewrites the current theme through ThemeUtils
 * and swallows any exception.
 */
package com.alsatec.galleryvault;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.UserManager;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.datacollector.database.CollectionSource;
import com.alsatec.galleryvault.home.msg.HomeMsgTool;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.pelnozo.kmobsdk.KmobManager;

import java.lang.reflect.Method;

public class FineApplication extends Application {

    public static boolean isSupportGooglePlay() {
        return "gp".equals("google_play")
                || "gp".equals("google_test");
    }

    public static boolean isSupportDualSpace() {
        return "gp".equals("cooee_online001");
    }

    /**
     * Reads the stored theme and writes it straight back. An unopenable database or any other
     * exception is only printed, so callers never see a failure.
     */
    public static void tryResetThemeData(Context context) {
        ThemeData themeData = ThemeUtils.getTheme(context);
        try {
            ThemeUtils.writeThemeToolsData(context,themeData);
        } catch(SQLiteCantOpenDatabaseException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initCenterConfig();
        // Runs after initCenterConfig and before the factory registrations, and any exception it
        // raises aborts onCreate.
        fixUserManagerMemoryLeak();

        HomeMsgTool.registerAllHomeMsgFactory();
        HomeMsgTool.registerAllHomeItemFactory();

        // Passes the application context rather than this instance, before the channel is set.
        KmobManager.setContext(this.getApplicationContext());
        KmobManager.setChannel("");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Looks up the static UserManager.get(Context) by reflection and invokes it with this
     * application, using a null receiver because the method is static. Any Throwable, including a
     * missing method, is rethrown unchecked and stops startup.
     */
    private void fixUserManagerMemoryLeak() {
        Method m;
        try {
            m = UserManager.class.getMethod("get", Context.class);
            m.setAccessible(true);
            m.invoke(null, this);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * CollectionSource receives this application as its context.
     */
    public void initCenterConfig(){
        CenterConfig.setIs2b(false);
        CenterConfig.setDebugMode(false);
        CenterConfig.setCollectionSource(new CollectionSource(this));
    }
}
