package com.alsatec.galleryvault.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.data.LockedAppInfo;
import com.alsatec.galleryvault.applock.pattern.DBHelper;
import com.alsatec.galleryvault.applock.pattern.InfoDataSource;
import com.alsatec.galleryvault.applock.pattern.ManagerUser;
import com.alsatec.galleryvault.applock.pattern.PatternUtils;
import com.alsatec.galleryvault.applock.pattern.PatternView;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.applock.ui.UnlockPopupView;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Shared set-up of the lock tests: fresh singletons, granted permissions, a stored password. */
final class LockTests {
    static final int[] KEYS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
            R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

    /** The signature permission that senders of the lock screens' broadcasts must hold. */
    static final String APP_LOCK_PERMISSION = "com.alsatec.galleryvault.permission.APP_LOCK";

    private LockTests() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The lock's singletons and flags outlive a test; each test starts from none. */
    static void reset() {
        ReflectionHelpers.setStaticField(UnLockModeManager.class, "mUnLockModeManager", null);
        ReflectionHelpers.setStaticField(InfoDataSource.class, "mInfoDataSource", null);
        ReflectionHelpers.setStaticField(DBHelper.class, "mDBHelperInstance", null);
        ReflectionHelpers.setStaticField(UnlockPopupView.class, "mUnlockPopupView", null);
        LockedAppInfo.mLockedAppInfo = null;
        AppLockUtil.needLockSelf = false;
        ActivityCollector.activities.clear();
    }

    /**
     * Robolectric grants the app every permission its manifest asks for; a permission the user
     * has not granted is one dropped from that list.
     */
    static void setGranted(String permission, boolean granted) {
        String[] requested = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName()).requestedPermissions;
        for (int i = 0; i < requested.length; i++) {
            if (requested[i].equals(granted ? "-" + permission : permission)) {
                requested[i] = granted ? permission : "-" + permission;
            }
        }
    }

    /** Stores a password (PIN digits or pattern cells) the way the set-password screens do. */
    static void setPassword(String secret, int unlockMode) {
        InfoDataSource source = InfoDataSource.getInstance(app());
        source.open();
        source.createNewUser(new ManagerUser(0, PatternUtils.encodeByMD5(secret), 0, null, null));
        AppLockUtil.setHasPassword(app(), true);
        UnLockModeManager.getInstance().setUnLockMode(app(), unlockMode);
    }

    static ManagerUser storedUser() {
        InfoDataSource source = InfoDataSource.getInstance(app());
        source.open();
        return source.getUser();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void typePin(View root, String digits) {
        for (char c : digits.toCharArray()) {
            root.findViewById(KEYS[c - '0']).performClick();
        }
        idle();
    }

    /** Draws through the given cells (0..8, row by row) with the finger, as a user does. */
    static void drawPattern(PatternView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = view.getWidth() * (cells[i] % 3 * 2 + 1) / 6f;
            float y = view.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The permission a sender needs to reach the registered receiver of the given action. */
    static String receiverPermission(String action) {
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(action)) {
                return receiver.broadcastPermission;
            }
        }
        throw new AssertionError("no receiver for " + action);
    }

    static Intent lockIntent(int enterMode) {
        return new Intent(app(), com.alsatec.galleryvault.applock.ui.UnlockActivity.class)
                .putExtra("enter_mode", enterMode);
    }
}
