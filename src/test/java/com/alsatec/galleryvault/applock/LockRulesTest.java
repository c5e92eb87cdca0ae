/*
 * Checks the rules the lock rests on: how UnLockModeManager picks and keeps the unlock mode, how
 * FpStateManager reports the fingerprint switch, and when AppLockUtil says the lock UI is needed.
 * Resets before and after drop the singletons, so a fresh manager reads only the shared
 * preferences a test leaves behind.
 */
package com.alsatec.galleryvault.applock;

import static com.alsatec.galleryvault.applock.LockTests.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.service.FpStateManager;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules the lock jobs rest on: the unlock mode, and when the lock shows. */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {

    @Before
    public void setUp() {
        LockTests.reset();
    }

    @After
    public void tearDown() {
        LockTests.reset();
    }

    private static ShadowFingerprintManager fingerprint(FingerprintManager manager) {
        return Shadow.extract(manager);
    }

    /**
     * The first detection is stored in AppLockPrefs: mode 1 without fingerprint hardware stays 1
     * after hardware appears and the singleton is dropped; only after the preferences are cleared
     * does detection give 6, a finger mode.
     */
    @Test
    public void unlockModeIsDetectedOnceAndThenKept() {
        FingerprintManager fingerprints = app().getSystemService(FingerprintManager.class);
        assertEquals(1, UnLockModeManager.getInstance().getUnLockMode(app()));
        fingerprint(fingerprints).setIsHardwareDetected(true);
        LockTests.reset();
        assertEquals(1, UnLockModeManager.getInstance().getUnLockMode(app()));

        app().getSharedPreferences("AppLockPrefs", 0).edit().clear().commit();
        LockTests.reset();
        assertEquals(6, UnLockModeManager.getInstance().getUnLockMode(app()));
        assertTrue(UnLockModeManager.getInstance().isFingerMode());
        // With no fingerprints enrolled, checkHasCipher fails and shows the applock_not_fp toast;
        // enrolling one makes it pass.
        assertFalse(UnLockModeManager.getInstance().checkHasCipher(app()));
        assertEquals(app().getString(R.string.applock_not_fp), ShadowToast.getTextOfLatestToast());
        fingerprint(fingerprints).setHasEnrolledFingerprints(true);
        assertTrue(UnLockModeManager.getInstance().checkHasCipher(app()));
    }

    /**
     * Without the fingerprint service at all, detection gives mode 1 and the fingerprint state
     * reads false.
     */
    @Test
    public void deviceWithoutAFingerprintServiceUsesThePattern() {
        ShadowContextImpl context = Shadow.extract(app().getBaseContext());
        context.removeSystemService(Context.FINGERPRINT_SERVICE);
        assertEquals(1, UnLockModeManager.getInstance().getUnLockMode(app()));
        assertFalse(FpStateManager.getFpState(app()));
    }

    @Test
    public void fingerSwitchIsReadBackBeforeAndroidM() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 22 and put back in finally, so later tests in the same JVM see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertTrue(FpStateManager.getFpState(app()));
            FpStateManager.setFpState(app(), false);
            assertFalse(FpStateManager.getFpState(app()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void noRunningTaskGivesNoTopPackage() {
        assertNull(AppLockUtil.getRunningComponentNamePkg(app()));
    }

    /**
     * PATTER and DIGITAL follow the has-password flag; ANDM follows the finger-lock flag, so
     * flipping both flags swaps the results.
     */
    @Test
    public void passwordModesCheckThePasswordFlagAndFingerModesTheFingerFlag() {
        AppLockUtil.setHasPassword(app(), true);
        assertTrue(AppLockUtil.needDisplayLockUI(app(), UnLockModeManager.UNLOCK_MODE_PATTER));
        assertTrue(AppLockUtil.needDisplayLockUI(app(), UnLockModeManager.UNLOCK_MODE_DIGITAL));
        assertFalse(AppLockUtil.needDisplayLockUI(app(), UnLockModeManager.UNLOCK_MODE_ANDM));
        AppLockUtil.setFingerLockState(app(), true);
        AppLockUtil.setHasPassword(app(), false);
        assertTrue(AppLockUtil.needDisplayLockUI(app(), UnLockModeManager.UNLOCK_MODE_ANDM));
        assertFalse(AppLockUtil.needDisplayLockUI(app(), UnLockModeManager.UNLOCK_MODE_DIGITAL));
    }
}
