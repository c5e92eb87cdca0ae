/*
 * Runs the fingerprint unlock screen, showing the locked app's icon and label with a scanning
 * ripple, arming a fingerprint check on resume and tearing it down on pause. The unlock mode from
 * UnLockModeManager picks one of two back ends: the Spass SDK, driven through mIdentifyListener
 * and re-armed with delayed MSG_AUTH messages, or UnLockModeManager's own service, which calls
 * back through updateAction. Results reach updateAction, which, depending on the enter mode read
 * from the arguments, finishes the host, returns an activity result or informs AppLockBootService,
 * and otherwise posts to mHandler for feedback. mHandler orders the delayed steps: the first
 * result waits mDelayTime, and a failure shakes and vibrates, then after one second notifies the
 * child camera fragment and restores the scan animation.
 */
package com.alsatec.galleryvault.applock.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.service.FpStateManager;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.peep.camera.SecretCameraFragment;
import com.alsatec.galleryvault.peep.interfaces.OnErrorTimesListener;
import com.alsatec.galleryvault.theme.LockThemeActivity;
import com.alsatec.galleryvault.widget.RippleLayout;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

import java.util.ArrayList;

/**
 * Implements UMMListener so the non-Spass unlock service reports through updateAction; the host
 * must be a FingerHideActivity in ENTER_LOCK_APP_MODE and an UnlockActivity otherwise.
 */
public class FingerFragment extends Fragment implements View.OnClickListener, UnLockModeManager.UMMListener {
    public static final String TAG = "FingerFragment";

    private Context mContext;
    private KeyguardManager mKeyguardManager;
    private PowerManager mPowerManager;
    private Vibrator mVibrator;

    private TextView mUnlockTitle;
    private ImageView mAppImage;
    private ImageView mUnlockTheme;
    private TextView mReportText;
    private TextView mLockModeText;

    private RippleLayout mRippleLayout;

    private ImageView mFingerPrint;
    private ImageView mFingerPrintBg;
    /**
     * Enter mode from the "enter_mode" argument, 0 when there are no arguments; it decides the
     * icon source, theme button visibility, the first-result delay and what a success does.
     */
    private int mCurrMode;

    boolean isSuccess = false;
    /**
     * True until the first result message is handled; that first fail or success waits mDelayTime,
     * later ones act at once.
     */
    private boolean isFirstAnim = true;
    private boolean isAnimating = true;

    private String mVistPkg = null;
    private OnErrorTimesListener mOnErrorTimesListener;
    private SecretCameraFragment mCameraFragment;
    /**
     * Milliseconds before the first fail or success is shown; onCreate sets it to 0 in
     * ENTER_LOCK_APP_MODE.
     */
    private int mDelayTime = 500;

    public static FingerFragment newInstance() {
        FingerFragment fragment = new FingerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCurrMode = bundle.getInt("enter_mode", 0);
            mVistPkg = bundle.getString("packagename");
        } else {
            mCurrMode = 0;
        }

        Log.d(TAG, "onCreate: mCurrMode:" + mCurrMode);

        if (mCurrMode == AppLockUtil.ENTER_LOCK_APP_MODE) {
            mDelayTime = 0;
        }

        // mContext is the host activity and is later cast to Activity, FingerHideActivity or
        // UnlockActivity.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_finger_lock, container, false);

        // These services come from mContext, which onCreate has already set by the time the
        // lifecycle calls onCreateView.
        mKeyguardManager = (KeyguardManager) mContext
                .getSystemService(Context.KEYGUARD_SERVICE);
        mPowerManager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        initUI(mRootView);

        // The camera fragment is a child declared in this layout; it becomes the listener told
        // about errors by the restore animation and also receives forwarded permission results.
        mCameraFragment = (SecretCameraFragment) getChildFragmentManager().findFragmentById(R.id.camera_fragment);
        setOnErrorTimesListener(mCameraFragment);

        // initData runs here and again in onResume, so the report text follows FpStateManager's
        // state at each resume.
        initData();
        return mRootView;
    }

    private void initUI(View rootView) {
        mUnlockTheme = (ImageView) rootView.findViewById(R.id.lockTheme);
        mUnlockTheme.setOnClickListener(this);
        // The theme picker is hidden while locking another app and shown in every other mode.
        if (mCurrMode == AppLockUtil.ENTER_LOCK_APP_MODE) {
            mUnlockTheme.setVisibility(View.GONE);
        } else {
            mUnlockTheme.setVisibility(View.VISIBLE);
        }

        mUnlockTitle = (TextView) rootView.findViewById(R.id.lockTitle);
        mAppImage = (ImageView) rootView.findViewById(R.id.appIcon);
        setAppIconLabel();

        mReportText = (TextView) rootView.findViewById(R.id.reportResult);
        mLockModeText = (TextView) rootView.findViewById(R.id.lock_modes);
        mLockModeText.setText(R.string.applock_set_fp);
        mLockModeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLockModeText.setOnClickListener(this);
        // Styled with an underline and wired to open security settings, but hidden from the start.
        mLockModeText.setVisibility(View.GONE);

        mRippleLayout = (RippleLayout) rootView.findViewById(R.id.ripple_layout);
        mFingerPrint = (ImageView) rootView.findViewById(R.id.fingerPrint);
        mFingerPrintBg = (ImageView) rootView.findViewById(R.id.fingerPrintBg);
    }

    private void setAppIconLabel() {
        Drawable icon;
        String label;
        // A host of any other class than the one the mode expects fails here with
        // ClassCastException.
        if (mCurrMode == AppLockUtil.ENTER_LOCK_APP_MODE) {
            icon = ((FingerHideActivity) mContext).getAppIcon();
            label = ((FingerHideActivity) mContext).getAppLabel();
        } else {
            icon = ((UnlockActivity) mContext).getAppIcon();
            label = ((UnlockActivity) mContext).getAppLabel();
        }

        mAppImage.setImageDrawable(icon);
        mUnlockTitle.setText(label);
    }

    private void initData() {
        Log.d(TAG, " initData");
        // Both branches make the report text visible; only the message differs, the default prompt
        // appearing when FpStateManager reports fingerprint as enabled.
        if (isFpEnable()) {
            updateResult(true, R.string.applock_fp_report_default);
        } else {
            updateResult(true, R.string.applock_fp_disable);
        }
    }

    private boolean isFpEnable() {
        return FpStateManager.getFpState(mContext);
    }

    private void setOnErrorTimesListener(OnErrorTimesListener onErrorTimesListener) {
        mOnErrorTimesListener = onErrorTimesListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, " onResume");
        // Each resume re-arms what onPause tore down: text reset, service notified in lock-app
        // mode, sensor started, scan ripple restarted.
        initData();
        initPopupViewState();
        startFineOSFpService();
        showFingerPrintScanAnim();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, " onPause");
        // The sensor is stopped first, then stopFingerPrintAnim drops any pending MSG_FIGER_ANIM
        // so a queued restore cannot restart the ripple while paused.
        stopFineOSFpService();
        isAnimating = false;
        stopFingerPrintAnim();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, " onDestroy:");
        // The ripple view is released before super.onDestroy; the null check covers a fragment
        // destroyed before its view was built.
        if (mRippleLayout != null) {
            mRippleLayout.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lockTheme:
                Intent intent = new Intent(mContext, LockThemeActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.lock_modes: {
                try {
                    // On a device without this settings screen the ActivityNotFoundException is
                    // only logged.
                    mContext.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, "start sl.fprint.SetFingerActivity error:" + e);
                }
            }
            break;
            default:
                break;
        }
    }

    /************************************* fp part *********************************/
    public void stopFineOSFpService() {
        Log.d(TAG, " stopFineOSFpService");
        // Spass mode cancels any outstanding identify and clears every identify flag, so the next
        // startIdentify is not blocked by a leftover onReadyIdentify; other modes leave stopping
        // to UnLockModeManager.
        if (UnLockModeManager.getInstance().getUnLockMode(mContext) == UnLockModeManager.UNLOCK_MODE_SAMSUNG) {
            Log.d(TAG, "[stopFineOSFpService][UNLOCK_MODE_SAMSUNG]");
            cancelIdentify();
            resetAll();
        } else {
            Log.d(TAG, "[stopFineOSFpService][==========]");
            UnLockModeManager.getInstance().stopUnLockService(mContext);
        }
    }

    public void startFineOSFpService() {
        Log.d(TAG, " startFineOSFpService");
        if (UnLockModeManager.getInstance().getUnLockMode(mContext) == UnLockModeManager.UNLOCK_MODE_SAMSUNG) {
            Log.d(TAG, "[startFineOSFpService][UNLOCK_MODE_SAMSUNG]");
            // Called for its side effect of creating mSpassFingerprint when supported; the
            // identify itself starts 100 ms later through MSG_AUTH on mHandler.
            isSamsungSensorSupport(mContext);
            mHandler.sendEmptyMessageDelayed(MSG_AUTH, 100);
        } else {
            Log.d(TAG, "[startFineOSFpService][*****88]");
            // Passing this registers the fragment as UMMListener, so the service's results return
            // through updateAction.
            UnLockModeManager.getInstance().startUnLockService(mContext, this);
        }
    }
    /*******************************************************************************/

    private void reportUnlock() {
        // The success text is set and the ripple stopped before leaving; ENTER_SELF_MODE opens
        // HomeActivity, every other mode only finishes the host.
        updateResult(true, R.string.applock_fp_report_success);
        isAnimating = false;
        stopFingerPrintAnim();
        Log.d(TAG, " reportUnlock mCurrMode:" + mCurrMode);
        if (mCurrMode == AppLockUtil.ENTER_SELF_MODE) {
            launchMainActivity();
        } else {
            ((Activity) mContext).finish();
        }
    }

    private void launchMainActivity() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
        // Runs after HomeActivity has been started and the host finished.
        ActivityCollector.removeSpecificActivity();
    }

    /**
     * The positive MSG_AUTH and MSG_FIGER_ANIM and the negative report codes all differ from
     * MSG_FIGER_ERROR, MSG_FIGER_FAILED and MSG_FIGER_SUCCESS (0, 1, 2).
     */
    private static final int MSG_AUTH = 1000;

    private void showFingerPrintScanAnim() {
        Log.i(TAG, "showFingerPrintScanAnim");

        // Clears a leftover shake; images and ripple are reset only when the ripple is idle, so
        // repeated calls do not restart a running ripple.
        mFingerPrint.clearAnimation();

        if (!mRippleLayout.isRippleAnimationRunning()) {
            mFingerPrint.setImageResource(R.drawable.ic_fingerprint_normal);
            mFingerPrintBg.setImageResource(R.drawable.ic_fingerprint_normal_bg);
            mRippleLayout.startRippleAnimation();
        }
    }

    /**
     * Stops the ripple, swaps in error images, shakes, vibrates 300 ms and schedules
     * MSG_FIGER_ANIM one second later; removing the pending one first means two quick failures
     * give a single restore, 1000 ms after the latest.
     */
    private void showFingerPrintCheckFailAnim() {
        Log.i(TAG, "showFingerPrintCheckFailAnim");
        mRippleLayout.stopRippleAnimation();
        mFingerPrint.setImageResource(R.drawable.ic_fingerprint_error);
        mFingerPrintBg.setImageResource(R.drawable.ic_fingerprint_error_bg);
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shark_fingerprint);
        mFingerPrint.startAnimation(shake); // starts the animation
        TouchVibrator(300);

        mHandler.removeMessages(MSG_FIGER_ANIM);
        mHandler.sendEmptyMessageDelayed(MSG_FIGER_ANIM, 1000);
    }

    private static final int MSG_FIGER_ANIM = 1001;

    /**
     * Removing MSG_FIGER_ANIM here keeps a queued restore from restarting the ripple after the
     * stop.
     */
    private void stopFingerPrintAnim() {
        mHandler.removeMessages(MSG_FIGER_ANIM);
        mRippleLayout.stopRippleAnimation();
        mFingerPrint.clearAnimation();
    }

    private void TouchVibrator(int time) {
        mVibrator.vibrate(time);
    }

    /**
     * Last action that got past updateAction's per-mode success handling; read when the restore
     * animation runs.
     */
    private int mFingerAction;

    /**
     * The state 1 passed for a first result only reaches the log.
     */
    private void reportResult(int state) {
        Log.d(TAG, " ******************* reportUnlock sate:" + state);
        // state 2 means the check failed
        if (state == 2) {
            showFingerPrintCheckFailAnim();
        }
    }

    /**
     * When visible is false, resId is ignored and the text is hidden.
     */
    private void updateResult(boolean visible, int resId) {
        if (visible) {
            mReportText.setText(resId);
            mReportText.setVisibility(View.VISIBLE);
        } else {
            mReportText.setVisibility(View.GONE);
        }
    }

    /**
     * Tells AppLockBootService the finger lock is starting, using the same action and
     * "unlock_feedback" extra that updateAction sends results with.
     */
    private void initPopupViewState() {
        if (mCurrMode == AppLockUtil.ENTER_LOCK_APP_MODE) {
            Intent intent = new Intent(mContext, AppLockBootService.class);
            intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
            intent.putExtra("unlock_feedback", UnLockModeManager.FINGER_LOCK_INIT_ACTION);
            mContext.startService(intent);
        }
    }

    @Override
    public void updateAction(int action) {
        Log.d(TAG, "updateAction: mCurrMode:" + mCurrMode + " action:" + action);
        if (mCurrMode == AppLockUtil.ENTER_LOCK_APP_MODE) {
            // In lock-app mode every action, not only success, goes to AppLockBootService first.
            Intent intent = new Intent(mContext, AppLockBootService.class);
            intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
            intent.putExtra("unlock_feedback", action);
            mContext.startService(intent);

            if (action == UnLockModeManager.CALLBACK_UNLOCK_SUCCESS) {
                ((Activity) mContext).finish();
                return;
            }
        } else if (mCurrMode == AppLockUtil.ENTER_LOCK_SELF_MODE) {
            if (action == UnLockModeManager.CALLBACK_UNLOCK_SUCCESS) {
                ((Activity) mContext).finish();
                return;
            }
        } else if (mCurrMode == AppLockUtil.ENTER_LOCK_PLUGIN_MODE) {
            if (action == UnLockModeManager.CALLBACK_UNLOCK_SUCCESS) {
                // Returns RESULT_OK with unlock_result 0 to the caller before finishing.
                Intent intent = new Intent();
                intent.putExtra("unlock_result", 0);
                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity) mContext).finish();
                return;
            }
        } else if (mCurrMode == AppLockUtil.ENTER_LOCK_PLUGIN_CHILD_MODE) {
            if (action == UnLockModeManager.CALLBACK_UNLOCK_SUCCESS) {
                // Also asks AppLockBootService to start the unlock activity and sets
                // AppLockUtil.needLockSelf, then returns the same result as plugin mode.
                Intent intentService = new Intent(mContext, AppLockBootService.class);
                intentService.setAction("ACTION_START_UNLOCK_ACTIVITY");
                mContext.startService(intentService);
                AppLockUtil.needLockSelf = true;

                Intent intent = new Intent();
                intent.putExtra("unlock_result", 0);
                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity) mContext).finish();
                return;
            }
        }

        mFingerAction = action;
        switch (action) {
            case UnLockModeManager.CALLBACK_UNLOCK_ERR:
            case UnLockModeManager.CALLBACK_UNLOCK_FAIL:
            case UnLockModeManager.CALLBACK_UNLOCK_SUCCESS:
                // The action value itself becomes the message code, so it reaches the handler case
                // whose constant equals it, or else the default branch.
                mHandler.sendEmptyMessage(action);
                break;
            case UnLockModeManager.CALLBACK_UNLOCK_TIMEOUT:
                // Timeout and denial are shown directly, not through mHandler; only denial also
                // stops the animation.
                updateResult(true, R.string.applock_finger_timeout_tips);
                break;
            case UnLockModeManager.CALLBACK_UNLOCK_DENIED:
                updateResult(true, R.string.applock_finger_deny_tips);
                stopFingerPrintAnim();
                break;
            default:
                break;
        }
    }


    //=================================for fineos=========================================//
    private static final int MSG_FIGER_ERROR = 0;
    private static final int MSG_FIGER_FAILED = 1;
    private static final int MSG_FIGER_SUCCESS = 2;

    /**
     * Built with the no-argument constructor, it runs on the looper of the thread that creates the
     * fragment; identify starts, the first-result delay and the restore animation all pass through
     * it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_REPORT_FAIL:
                    updateResult(true, R.string.applock_finger_fail);
                    reportResult(2);
                    break;
                case MSG_REPORT_UNLOCK:
                    // A match handled while the screen is off does not unlock.
                    if (mPowerManager.isScreenOn()) {
                        reportUnlock();
                    }
                    break;
                case MSG_NO_ENABLE_FP:
                    updateResult(true, R.string.applock_no_enable_fp);
                    ((Activity) mContext).finish();
                    break;
                case MSG_FIGER_ERROR:
                    Log.d(TAG, "IDENTIFY_ERR_MATCH:" + isFirstAnim);
                    updateResult(true, R.string.applock_finger_error);
                    break;
                case MSG_FIGER_FAILED:
                    // First failure: the shake is postponed through MSG_REPORT_FAIL, e.g. 500 ms
                    // later by default and with no delay in ENTER_LOCK_APP_MODE; later failures
                    // show at once.
                    if (isFirstAnim) {
                        reportResult(1);
                        isFirstAnim = false;
                        mHandler.sendEmptyMessageDelayed(MSG_REPORT_FAIL, mDelayTime);
                    } else {
                        updateResult(true, R.string.applock_finger_fail);
                        reportResult(2);
                    }
                    break;
                case MSG_FIGER_SUCCESS:
                    isSuccess = true;
                    // The first success unlocks after mDelayTime through MSG_REPORT_UNLOCK, later
                    // ones at once; both paths need the screen on.
                    if (isFirstAnim) {
                        reportResult(1);
                        isFirstAnim = false;
                        mHandler.sendEmptyMessageDelayed(MSG_REPORT_UNLOCK, mDelayTime);
                    } else {
                        if (mPowerManager.isScreenOn()) {
                            reportUnlock();
                        }
                    }
                    break;
                case MSG_AUTH:
                    Log.v(TAG, "Handler Message startIdentify");
                    startIdentify();
                    break;
                case MSG_FIGER_ANIM:
                    // One second after a failure: notifies the camera fragment with (false, 1),
                    // restores the default prompt and restarts the scan ripple.
                    mOnErrorTimesListener.onErrorTimes(false, 1);
                    updateResult(true, R.string.applock_fp_report_default);
                    showFingerPrintScanAnim();
                    if (mFingerAction == 1) {
                        updateResult(true, R.string.applock_fp_report_default);
                    }
                    break;
                default:
                    // Other codes only mark the first result as handled, so later fail or success
                    // messages skip the mDelayTime wait.
                    if (isFirstAnim) {
                        reportResult(1);
                        isFirstAnim = false;
                    }
                    break;
            }
        }
    };

    private static final int MSG_REPORT_UNLOCK = -10002;
    private static final int MSG_NO_ENABLE_FP = -10001;
    private static final int MSG_REPORT_FAIL = -10003;


    private boolean isFeatureEnabled_fingerprint = false;
    private SpassFingerprint mSpassFingerprint;
    /**
     * Set on a failed identify; onCompleted consumes it to schedule a new identify.
     */
    private boolean needRetryIdentify = false;
    /**
     * True while a Spass request is outstanding; it blocks a second startIdentify.
     */
    private boolean onReadyIdentify = false;
    private boolean isFeatureEnabled_index = false;
    /**
     * Finger indexes handed to the SDK when the index feature is on; null means no index list is
     * passed.
     */
    private ArrayList<Integer> designatedFingers = null;

    private SpassFingerprint.IdentifyListener mIdentifyListener = new SpassFingerprint.IdentifyListener() {

        @Override
        public void onFinished(int eventStatus) {
            // The index is only logged; if the SDK throws IllegalStateException it stays 0.
            int FingerprintIndex = 0;
            try {
                FingerprintIndex = mSpassFingerprint.getIdentifiedFingerprintIndex();
            } catch (IllegalStateException ise) {
                Log.d(TAG, ise.getMessage());
            }
            // Status 0 unlocks and 4 reports a timeout; 12 and any unlisted status count as
            // failures and arm a retry, while 100, 51 and 8 are only logged and end without a
            // retry.
            if (eventStatus == 0) {
                updateAction(UnLockModeManager.CALLBACK_UNLOCK_SUCCESS);
                Log.d(TAG, "onFinished() : Identify authentification Success with FingerprintIndex : "
                        + FingerprintIndex);
            } else if (eventStatus == 100) {
                Log.d(TAG, "onFinished() : Password authentification Success");
            } else if (eventStatus == 51) {
                Log.d(TAG, "onFinished() : Authentification is blocked because of fingerprint service internally.");
            } else if (eventStatus == 8) {
                Log.d(TAG, "onFinished() : User cancel this identify.");
            } else if (eventStatus == 4) {
                Log.d(TAG, "onFinished() : The time for identify is finished.");
                updateAction(UnLockModeManager.CALLBACK_UNLOCK_TIMEOUT);
            } else if (eventStatus == 12) {
                updateAction(UnLockModeManager.CALLBACK_UNLOCK_FAIL);
                Log.d(TAG, "onFinished() : Authentification Fail for identify.");
                needRetryIdentify = true;
            } else {
                updateAction(UnLockModeManager.CALLBACK_UNLOCK_FAIL);
                Log.d(TAG, "onFinished() : Authentification Fail for identify");
                needRetryIdentify = true;
            }
            // With no retry pending the designated list is dropped; a retry keeps it for the next
            // request.
            if (needRetryIdentify == false) {
                resetIdentifyIndex();
            }

        }

        @Override
        public void onReady() {
            Log.d(TAG, "identify state is ready");
        }

        @Override
        public void onStarted() {
            Log.d(TAG, "User touched fingerprint sensor");
        }

        @Override
        public void onCompleted() {
            Log.d(TAG, "the identify is completed");
            // Clearing onReadyIdentify first lets the retry's startIdentify pass its guard 100 ms
            // later.
            onReadyIdentify = false;
            if (needRetryIdentify) {
                needRetryIdentify = false;
                mHandler.sendEmptyMessageDelayed(MSG_AUTH, 100);
            }
        }
    };

    private void resetIdentifyIndex() {
        designatedFingers = null;
    }

    private void startIdentify() {
        // The flag is set before the SDK call and cleared in both catch blocks; when
        // mSpassFingerprint is null no request is made, yet the flag stays set until
        // cancelIdentify or resetAll clears it.
        if (onReadyIdentify == false) {
            try {
                onReadyIdentify = true;
                if (mSpassFingerprint != null) {
                    setIdentifyIndex();
                    mSpassFingerprint.startIdentify(mIdentifyListener);
                }

                if (designatedFingers != null) {
                    Log.d(TAG, "Please identify finger to verify you with "
                            + designatedFingers.toString() + " finger");
                } else {
                    Log.d(TAG, "Please identify finger to verify you");
                }

            } catch (SpassInvalidStateException ise) {
                onReadyIdentify = false;
                resetIdentifyIndex();
                // Only type 1, logged as operation denied, becomes a CALLBACK_UNLOCK_DENIED
                // result; other types are dropped after the reset.
                if (ise.getType() == 1) {
                    Log.d(TAG,
                            "Exception STATUS_OPERATION_DENIED: " + ise.getMessage());
                    updateAction(UnLockModeManager.CALLBACK_UNLOCK_DENIED);
                }
            } catch (IllegalStateException e) {

                onReadyIdentify = false;
                resetIdentifyIndex();
                Log.d(TAG, "Exception: " + e);
            }
        } else {
            Log.d(TAG, "The previous request is remained. Please finished or cancel first");
        }
    }

    private void setIdentifyIndex() {
        // Applied only when the SDK reports the index feature and a list exists.
        if (isFeatureEnabled_index && mSpassFingerprint != null) {
            if (designatedFingers != null) {
                mSpassFingerprint.setIntendedFingerprintIndex(designatedFingers);
            }
        }
    }

    private void cancelIdentify() {
        // Runs only with a request outstanding; clearing needRetryIdentify too keeps onCompleted
        // from scheduling another identify after the cancel.
        if (onReadyIdentify == true) {
            try {
                if (mSpassFingerprint != null) {
                    mSpassFingerprint.cancelIdentify();
                }

                Log.d(TAG, "cancelIdentify is called");
            } catch (IllegalStateException ise) {
                Log.d(TAG, ise.getMessage());
            }
            onReadyIdentify = false;
            needRetryIdentify = false;
        } else {
            Log.d(TAG, "Please request Identify first");
        }
    }

    /**
     * Unconditional reset used on stop in Spass mode, so the next resume starts with no pending
     * request even when cancelIdentify had nothing to cancel.
     */
    private void resetAll() {
        designatedFingers = null;
        needRetryIdentify = false;
        onReadyIdentify = false;
    }

    /**
     * Returns true only when Spass initialises without SsdkUnsupportedException or
     * UnsupportedOperationException and feature 0 is enabled; feature flags are refreshed each
     * call and a new SpassFingerprint replaces the old one whenever support is found.
     */
    private boolean isSamsungSensorSupport(Context context) {
        boolean isFingerprintEnabled = true;

        boolean ret = false;
        Spass mSpass = new Spass();
        Log.d(TAG, "[isSupport][isSamsungSensorSupport]");
        try {
            mSpass.initialize(context);
        } catch (SsdkUnsupportedException e) {
            isFingerprintEnabled = false;
            Log.d(TAG, "Exception: " + e);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG,
                    "Fingerprint Service is not supported in the device");
            isFingerprintEnabled = false;
        }
        if (isFingerprintEnabled) {
            // feature 0: fingerprint, feature 1: fingerprint index
            isFeatureEnabled_fingerprint = mSpass.isFeatureEnabled(0);
            isFeatureEnabled_index = mSpass.isFeatureEnabled(1);
            if (isFeatureEnabled_fingerprint) {
                ret = true;
                mSpassFingerprint = new SpassFingerprint(context);
                Log.d(TAG,
                        "Fingerprint Service is supported in the device.");
                Log.d(TAG, "SDK version : " + mSpass.getVersionName());
            } else {
                ret = false;
                Log.d(TAG,
                        "Fingerprint Service is not supported in the device.");
            }
        }
        Log.d(TAG, "[isSupport][isSamsungSensorSupport]"
                + ret);
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results arrive at this fragment, so they are passed on to the camera child
        // fragment when it exists.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, "onRequestPermissionsResult: mCameraFragment=" + mCameraFragment);
        if (mCameraFragment != null) {
            mCameraFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
