/*
 * Singleton that picks, stores and runs the app lock's unlock method. The mode is cached in
 * currUnlockMode and saved as "unlock_mode" in "AppLockPrefs". When neither holds one, initFpState
 * chooses platform fingerprint, Samsung Pass fingerprint or pattern from what the device supports,
 * then saves it. enterUnLockActivity opens the screen for the mode, while startUnLockService
 * starts fingerprint matching and passes results to a UMMListener as CALLBACK_ codes.
 * stopUnLockService must follow, with the same mode, to cancel matching, unregister the receiver
 * and drop the listener.
 */
package com.alsatec.galleryvault.applock.service;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.util.ArrayList;

public class UnLockModeManager {
    /**
     * Mode values stored in preferences; NOTSET (0) also means "not loaded yet", so it must stay
     * the default passed to getInt.
     */
    public static final int UNLOCK_MODE_NOTSET = 0;
    public static final int UNLOCK_MODE_PATTER = 1;
    public static final int UNLOCK_MODE_DIGITAL = 2;
    public static final int UNLOCK_MODE_GDFP = 3;
    public static final int UNLOCK_MODE_MAFP = 4;
    public static final int UNLOCK_MODE_SLFP = 5;
    public static final int UNLOCK_MODE_ANDM = 6;
    public static final int UNLOCK_MODE_SAMSUNG = 7;

    public static final int FINGER_LOCK_INIT_ACTION = 98;
    public static final int FINGER_LOCK_EXIT_ACTION = 99;
    /**
     * Codes passed to UMMListener.updateAction; the platform callback sends ERR, FAIL or SUCCESS,
     * and the MA broadcast sends only SUCCESS.
     */
    public static final int CALLBACK_UNLOCK_SUCCESS = 2;
    public static final int CALLBACK_UNLOCK_FAIL = 1;
    public static final int CALLBACK_UNLOCK_ERR = 0;
    public static final int CALLBACK_PASSWORD_INCORRECT = 3;
    public static final int CALLBACK_UNLOCK_DENIED = 11;
    public static final int CALLBACK_UNLOCK_TIMEOUT = 10;
    private static final String TAG = "UnLockModeManagerTest";
    private static UnLockModeManager mUnLockModeManager;
    /**
     * Cache of the saved mode; setUnLockMode and initFpState keep it and the preference in step.
     */
    private int currUnlockMode = UNLOCK_MODE_NOTSET;

    private CancellationSignal mCancellationSignal; // for android M
    private UMMListener mListener;
    private SpassFingerprint mSpassFingerprint;
    private boolean isFeatureEnabled_fingerprint = false;
    private MAFPReceiver mMafpReceiver;
    private boolean needRetryIdentify = false;
    private boolean onReadyIdentify = false;
    private boolean isFeatureEnabled_index = false;

    private ArrayList<Integer> designatedFingers = null;
    private static final String SILEAD_SENSOR = "/dev/silead_fp_dev";
    private static final String MA_SENSOR = "/dev/madev0";
    private static final int MSG_AUTH = 1000;

    private UnLockModeManager() {
    }

    /**
     * Created on first call; every caller shares this one object and its state.
     */
    public static UnLockModeManager getInstance() {
        if (mUnLockModeManager == null) {
            mUnLockModeManager = new UnLockModeManager();
        }
        return mUnLockModeManager;
    }

    /**
     * Reads preferences only while the cache is NOTSET, so once a mode is known, later calls
     * return it without disk access. A stored 0 or a missing key leads to initFpState, which
     * always leaves a non-zero mode; e.g. a device below API 23 without Samsung Pass ends up with
     * PATTER (1).
     */
    public int getUnLockMode(Context context) {
        if (currUnlockMode == UNLOCK_MODE_NOTSET) {
            SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
            currUnlockMode = mSharedPreferences.getInt("unlock_mode", UNLOCK_MODE_NOTSET);
        }

        if (currUnlockMode == UNLOCK_MODE_NOTSET) {
            initFpState(context);
        }
        Log.d(TAG, "getUnLockMode currUnlockMode:" + currUnlockMode);
        return currUnlockMode;
    }

    public void setUnLockMode(Context context, int mode) {
        SharedPreferences sharePref = context.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putInt("unlock_mode", mode);
        // commit writes synchronously, so the preference is saved before the cache changes and
        // before this returns.
        editor.commit();
        currUnlockMode = mode;
    }

    private void initFpState(Context context) {

        // On API 23 and above only hardware presence is checked here, not enrolment;
        // checkHasCipher tests enrolment later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (mFingerprintManager != null && mFingerprintManager.isHardwareDetected()) {
                Log.d(TAG, "initFpState sdk >=23 && isHardwareDetected");
                currUnlockMode = UNLOCK_MODE_ANDM;
            }
        } else {
            // Besides returning an answer, isSamsungSensorSupport sets the feature flags and
            // creates mSpassFingerprint.
            if (isSamsungSensorSupport(context)) {
                Log.d(TAG, "initFpState sdk < 23 && isSamsungSensorSupport");
                currUnlockMode = UNLOCK_MODE_SAMSUNG;
            }
        }
        // Pattern is the fallback when no fingerprint source was found.
        if (currUnlockMode == UNLOCK_MODE_NOTSET) {
            currUnlockMode = UNLOCK_MODE_PATTER;
            Log.d(TAG, "initFpState currUnlockMode = " + currUnlockMode);
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("unlock_mode", currUnlockMode);
        editor.commit();
    }

    /**
     * True for every fingerprint mode (GDFP, MAFP, SLFP, ANDM, SAMSUNG). It reads only the cache,
     * so it returns false before getUnLockMode has loaded a mode.
     */
    public boolean isFingerMode() {
        return (currUnlockMode == UNLOCK_MODE_GDFP || currUnlockMode == UNLOCK_MODE_MAFP || currUnlockMode == UNLOCK_MODE_SLFP ||
                currUnlockMode == UNLOCK_MODE_ANDM || currUnlockMode == UNLOCK_MODE_SAMSUNG);
    }

    /**
     * A failure to initialize, of any of the three caught kinds, means no support. Even after a
     * successful initialize, support also requires isFeatureEnabled(0) to be true.
     */
    private boolean isSamsungSensorSupport(Context context) {
        boolean isSupport = true;
        Spass mSpass = new Spass();
        Log.d(TAG, "[isSupport][isSamsungSensorSupport]");

        try {
            mSpass.initialize(context);
        } catch (SsdkUnsupportedException e) {
            isSupport = false;
            Log.d(TAG, "Exception: " + e);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "Fingerprint Service is not supported in the device");
            isSupport = false;
        } catch (SecurityException e) {
            Log.d(TAG, "Fingerprint Service - Samsung SecurityException");
            isSupport = false;
        }
        if (isSupport) {
            isFeatureEnabled_fingerprint = mSpass.isFeatureEnabled(0);
            isFeatureEnabled_index = mSpass.isFeatureEnabled(1);
            if (isFeatureEnabled_fingerprint) {
                mSpassFingerprint = new SpassFingerprint(context);
                Log.d(TAG, "Fingerprint Service is supported in the device.");
                Log.d(TAG, "SDK version : " + mSpass.getVersionName());
            } else {
                Log.d(TAG, "Fingerprint Service is not supported in the device.");
                isSupport = false;
            }
        }
        Log.d(TAG, "[isSupport][isSamsungSensorSupport]" + isSupport);
        return isSupport;
    }

    /**
     * Decides whether the current mode has a usable secret. PATTER, DIGITAL, GDFP, MAFP, SLFP and
     * SAMSUNG are accepted as they are. Only ANDM checks the device: with no enrolled fingerprints
     * it shows a toast and returns false. An unknown stored value, e.g. 8, falls to default and
     * returns false.
     */
    public boolean checkHasCipher(Context context) {
        boolean hasCipher = false;
        int mode = getUnLockMode(context);
        Log.d(TAG, "checkHasCipher: mode = " + mode);
        switch (mode) {
            case UNLOCK_MODE_GDFP:
            case UNLOCK_MODE_MAFP:
            case UNLOCK_MODE_SLFP:
                hasCipher = true;
                break;
            case UNLOCK_MODE_ANDM:
                FingerprintManager mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (mFingerprintManager.hasEnrolledFingerprints()) {
                    hasCipher = true;
                    Log.d(TAG, "checkHasCipher: hasCipher = " + hasCipher);
                } else {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.applock_not_fp), Toast.LENGTH_SHORT).show();
                }
                break;
            case UNLOCK_MODE_SAMSUNG:
                hasCipher = true;
                break;
            case UNLOCK_MODE_PATTER:
            case UNLOCK_MODE_DIGITAL:
                hasCipher = true;
                break;
            default:
                break;
        }
        return hasCipher;
    }

    /**
     * Only PATTER, ANDM, MAFP and SLFP map to a screen action; for other modes, such as DIGITAL or
     * SAMSUNG, intent stays null and false is returned. checkHasCipher still runs first, so in
     * ANDM with no enrolled fingerprints the toast appears and nothing starts.
     */
    public boolean enterUnLockActivity(Context context, Bundle somedata) {
        boolean started = false;
        Intent intent = null;
        int mode = getUnLockMode(context);
        switch (mode) {
            case UNLOCK_MODE_PATTER:
                intent = new Intent("com.alsatec.galleryvault.APP_LOCK_PATTERN_ENTER");
                break;
            case UNLOCK_MODE_ANDM:
                intent = new Intent("com.alsatec.galleryvault.APP_LOCK_ANDMFP_ENTER");
                break;
            case UNLOCK_MODE_MAFP:
                intent = new Intent("com.alsatec.galleryvault.APP_UNLOCK_MAFP_ENTER");
                break;
            case UNLOCK_MODE_SLFP:
                intent = new Intent("com.alsatec.galleryvault.APP_UNLOCK_SLFP_ENTER");
                break;
            default:
                break;
        }
        boolean hasCipher = checkHasCipher(context);
        if (intent != null && hasCipher) {
            if (somedata != null) {
                intent.putExtras(somedata);
            }
            // NEW_TASK is needed because context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // When no activity handles the action, the error is logged and false is returned
            // instead of throwing.
            try {
                context.startActivity(intent);
                started = true;
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "enterUnLockActivity error:" + e);
            }
        }
        return started;
    }

    public void startUnLockService(Context context, UMMListener listener) {
        // The listener is stored before the cipher check, so it is kept even when this method
        // returns early.
        mListener = listener;
        int mode = getUnLockMode(context);
        boolean hasCipher = checkHasCipher(context);
        if (!hasCipher) {
            return;
        }
        Log.d(TAG, "startUnLockService: mode:" + mode);
        switch (mode) {
            case UNLOCK_MODE_ANDM:
                mCancellationSignal = new CancellationSignal();
                FingerprintManager mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                // Passes no crypto object, so the result only says whether a finger matched; flags
                // are 0 and no handler is given.
                mFingerprintManager.authenticate(null, mCancellationSignal, 0, new AndroidMListener(), null);
                break;
            case UNLOCK_MODE_MAFP:
                mMafpReceiver = new MAFPReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(MAFPReceiver.MA_APP_UNLOCK);
                // The permission argument lets only senders holding the app's APP_LOCK permission
                // deliver MA_APP_UNLOCK to this receiver. Registering before sending the lock
                // broadcast means a quick reply cannot be missed.
                context.registerReceiver(mMafpReceiver, filter, "com.alsatec.galleryvault.permission.APP_LOCK", null);
                context.sendBroadcast(new Intent(MAFPReceiver.MA_APP_LOCK));
                break;
            case UNLOCK_MODE_SAMSUNG:
                // Only re-runs the support check, refreshing mSpassFingerprint and the feature
                // flags; no identify session is started here.
                isSamsungSensorSupport(context);
                Log.d(TAG, "startUnLockService: mSamsungVerifySession enter");
                break;
            default:
                break;
        }


    }

    /**
     * Uses the mode as it is now, so it must match the mode used in startUnLockService for the
     * right resource to be released.
     */
    public void stopUnLockService(Context context) {
        int mode = getUnLockMode(context);
        switch (mode) {
            case UNLOCK_MODE_ANDM:
                if (mCancellationSignal != null) {
                    mCancellationSignal.cancel();
                    mCancellationSignal = null;
                }
                break;
            case UNLOCK_MODE_MAFP:
                if (mMafpReceiver != null) {
                    context.unregisterReceiver(mMafpReceiver);
                }
                break;
            case UNLOCK_MODE_SAMSUNG:
                Log.d(TAG, "stopUnLockService: mSamsungVerifySession enter" + onReadyIdentify);
                break;
            default:
                break;
        }
        if (mListener != null) {
            // Clearing the listener drops any callback that arrives after stopping.
            mListener = null;
        }
    }

    /**
     * Maps platform authentication results to CALLBACK_ codes: error gives 0, a failed match gives
     * 1 and success gives 2.
     */
    class AndroidMListener extends FingerprintManager.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (mListener != null) {
                mListener.updateAction(CALLBACK_UNLOCK_ERR);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if (mListener != null) {
                mListener.updateAction(CALLBACK_UNLOCK_FAIL);
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            if (mListener != null) {
                mListener.updateAction(CALLBACK_UNLOCK_SUCCESS);
            }
        }
    }

    class MAFPReceiver extends BroadcastReceiver {
        public static final String MA_APP_LOCK = "ma.fprint.match.APP_LOCK";
        public static final String MA_APP_UNLOCK = "ma.fprint.match.APP_UNLOCK";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "MAFPReceiver onReceive action:" + action);
            // Other actions are ignored, MA_APP_LOCK included.
            if (action.equals(MA_APP_UNLOCK)) {
                if (mListener != null) {
                    mListener.updateAction(CALLBACK_UNLOCK_SUCCESS);
                }
            }
        }
    }

    /**
     * Receives CALLBACK_ codes from the fingerprint sources.
     */
    public interface UMMListener {
        void updateAction(int action);
    }
}
