/*
 * Shows a full-screen lock overlay above another app through the WindowManager, and lets that app
 * through only after the user enters a pattern, a four-digit PIN or a fingerprint. A single shared
 * instance is used. createPopupView builds the layout for the current unlock mode, adds it to the
 * window, loads the package's lock row and the stored user on an IO thread, and reads the capture
 * settings. Results are sent to AppLockBootService as intents with action
 * "ACTION_UNLOCK_VERIFY_UPDATE". updateFingerReport and reportUnlock let outside callers drive the
 * fingerprint screen. hidePopupWindow removes the overlay, resets the error count and closes the
 * cursor, so the next createPopupView starts fresh.
 */
package com.alsatec.galleryvault.applock.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.data.DatabaseHelp;
import com.alsatec.galleryvault.applock.pattern.GuardStateManager;
import com.alsatec.galleryvault.applock.pattern.GuardUI;
import com.alsatec.galleryvault.applock.pattern.InfoDataSource;
import com.alsatec.galleryvault.applock.pattern.ManagerUser;
import com.alsatec.galleryvault.applock.pattern.PatternManager;
import com.alsatec.galleryvault.applock.pattern.PatternUtils;
import com.alsatec.galleryvault.applock.pattern.PatternView;
import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.peep.utils.PeepSetting;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.widget.RippleLayout;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * All fields describe the one overlay currently shown, so the class holds at most one lock screen
 * at a time.
 */
public class UnlockPopupView {
    private static final String TAG = "AppLockBootPopupView";
    /**
     * The single instance is held statically, and its mContext is replaced on each
     * createPopupView.
     */
    private static UnlockPopupView mUnlockPopupView;
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Guards createPopupView against adding a second overlay. It is set before the layout is built
     * and cleared in hidePopupWindow.
     */
    private boolean isPopupShown = false;
    private RelativeLayout mPopupLayout;
    /**
     * Starts as the empty user, so the pattern guard and PIN check have a non-null object until
     * loadLockData replaces it on the IO thread.
     */
    private ManagerUser mCurrentUser = ManagerUser.getEmptyUser();
    /**
     * Read from UnLockModeManager in setPopupView. It decides which layout is inflated and whether
     * loadLockData loads the user.
     */
    private int mUnlockmode;
    /**
     * Created only in pattern mode, where it drives the PatternView and reports through the two
     * inner guard classes.
     */
    PatternManager patternManager;
    private TextView mLockHintView;
    //finger
    private int mFingerAction;
    private TextView mReportText;
    private RippleLayout mRippleLayout;
    private ImageView mFingerPrint;
    private ImageView mFingerPrintBg;
    private EditText mDigits;
    /**
     * Rows for the locked package in the lock table. loadLockData opens it, setLockState reads it,
     * and hidePopupWindow closes it.
     */
    private Cursor mDataCursor;
    private Vibrator mShakeVibrator;
    private TranslateAnimation mShakeAnimation;
    /**
     * Counts wrong entries since the overlay was last hidden and is compared with mPeepTimes to
     * request one capture.
     */
    private int mErrorTimes;

    //peep
    private boolean mAutoTake;

    // error counts that trigger a capture, indexed by the times setting
    private int[] mPeepTimes = {2, 3, 5};
    /**
     * Index into mPeepTimes, read from PeepSetting on each createPopupView. For example, a setting
     * of 1 selects 3, so the third wrong entry triggers the capture.
     */
    private int mTimesSetting;


    /**
     * Private, so instances come only from getInstance.
     */
    private UnlockPopupView() {
    }


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static UnlockPopupView getInstance() {
        if (mUnlockPopupView == null) {
            mUnlockPopupView = new UnlockPopupView();
        }
        return mUnlockPopupView;
    }

    /**
     * Does nothing while an overlay is already shown, so a call for another package keeps the
     * first overlay. The order matters: setPopupView sets mPopupLayout and mUnlockmode, which
     * addView and loadLockData then use.
     */
    public void createPopupView(Context context, String pkgName) {
        if (!isPopupShown) {
            this.mContext = context;
            isPopupShown = true;
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            LayoutParams wmParams = new LayoutParams();
            // The window type depends on the API level: the toast type from KitKat on, the phone
            // type before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wmParams.type = LayoutParams.TYPE_TOAST;
            } else {
                wmParams.type = LayoutParams.TYPE_PHONE;
            }
            // FLAG_LAYOUT_IN_SCREEN with MATCH_PARENT in both directions covers the whole screen.
            // No not-focusable flag is set, so the window can take key events, which the back-key
            // listener in initCommonView needs.
            wmParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            wmParams.width = LayoutParams.MATCH_PARENT;
            wmParams.height = LayoutParams.MATCH_PARENT;

            setPopupView(context, pkgName);
            mWindowManager.addView(mPopupLayout, wmParams);
            loadLockData(pkgName);
            // Needs mContext, which is assigned above.
            this.initShakeVibrator();

            // The capture settings are read once per overlay, so a change made while it is shown
            // takes effect the next time.
            initPeepSetting();
        }
    }

    private void initPeepSetting() {
        mTimesSetting = PeepSetting.getTimesSetting(mContext);
        mAutoTake = PeepSetting.getAutoTakeSetting(mContext);
    }

    /**
     * Each step checks its own state, so this can be called when nothing is shown. The error count
     * is reset either way.
     */
    public void hidePopupWindow() {
        Log.w(TAG, "hidePopupWindow isPopupShown:" + isPopupShown);
        mErrorTimes = 0;

        if (isPopupShown) {
            isPopupShown = false;
            if (mRippleLayout != null) {
                mRippleLayout.destroy();
                mRippleLayout = null;
            }
        }

        if (UnLockModeManager.getInstance().isFingerMode()) {
            stopFingerPrintAnim();
        }

        if (mWindowManager != null && mPopupLayout != null) {
            // Removes the themed background that initCommonView put on the content view before the
            // view leaves the window.
            mPopupLayout.findViewById(R.id.boot).setBackgroundDrawable(null);
            mWindowManager.removeView(mPopupLayout);
            // Nulled so a later call does not try to remove the same view again.
            mPopupLayout = null;
        }
        // Closed here. loadLockData queries a new cursor on the next overlay.
        if (mDataCursor != null) {
            mDataCursor.close();
            mDataCursor = null;
        }
    }

    public boolean isPopupShown() {
        return isPopupShown;
    }

    /**
     * Inflates one of three layouts by mode. Because inflate is called with attachToRoot true, it
     * returns the new RelativeLayout passed as root, so mPopupLayout is that wrapper holding the
     * inflated layout.
     */
    private void setPopupView(Context context, String pkgName) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUnlockmode = UnLockModeManager.getInstance().getUnLockMode(context);

        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        if (mUnlockmode == UnLockModeManager.UNLOCK_MODE_PATTER) {
            mPopupLayout = (RelativeLayout) inflater.inflate(R.layout.pattern_popup_layout, relativeLayout, true);
            initPatternView(mPopupLayout);

        } else if (UnLockModeManager.getInstance().isFingerMode()) {
            mPopupLayout = (RelativeLayout) inflater.inflate(R.layout.finger_lock_popup_layout, relativeLayout, true);
            initFingerView(mPopupLayout);

        } else if (mUnlockmode == UnLockModeManager.UNLOCK_MODE_DIGITAL) {
            mPopupLayout = (RelativeLayout) inflater.inflate(R.layout.digital_popup_layout, relativeLayout, true);
            initDigitalView(mPopupLayout);

        } else {
            // For an unknown mode, mPopupLayout is left as it was and initCommonView is skipped.
            Log.e(TAG, "setPopupView: unsupport lock mode:" + mUnlockmode);
            return;
        }
        Log.w(TAG, "setPopupView mUnlockmode:" + mUnlockmode);
        initCommonView(mPopupLayout, pkgName);
    }

    private void initPatternView(View rootView) {
        mLockHintView = (TextView) rootView.findViewById(R.id.txt_lock_hint);
        PatternView patternView = (PatternView) rootView.findViewById(R.id.patternView);
        // PatternManager receives the view, a state source that always answers need-password, and
        // a UI callback that reports success and wrong entries.
        patternManager = new PatternManager(patternView, new AppLockGuardManger(), new AppLockGuardUI());

    }

    /**
     * isPopupShown is already true here, because createPopupView sets it before setPopupView, so
     * the scan animation below does start.
     */
    private void initFingerView(View rootView) {
        mReportText = (TextView) rootView.findViewById(R.id.reportResult);
        mRippleLayout = (RippleLayout) rootView.findViewById(R.id.ripple_layout);
        mFingerPrint = (ImageView) rootView.findViewById(R.id.fingerPrint);
        mFingerPrintBg = (ImageView) rootView.findViewById(R.id.fingerPrintBg);
        showFingerPrintScanAnim();
    }

    /**
     * Digits arrive only through the on-screen number buttons, which feed key events to the field.
     * The field itself cannot take focus.
     */
    private void initDigitalView(View rootView) {
        mDigits = (EditText) rootView.findViewById(R.id.digit_edit);
        mDigits.addTextChangedListener(mTextWatcher);
        mDigits.setFocusable(false);
        ImageView deleteView = (ImageView) rootView.findViewById(R.id.num_delete);
        deleteView.setOnClickListener(mOnClickListener);
        deleteView.setOnLongClickListener(mOnLongClickListener);
        // All ten digit buttons share mOnClickListener, which maps each view id to its key code.
        int[] buttonIds = {R.id.num_1,
                R.id.num_2, R.id.num_3, R.id.num_4,
                R.id.num_5, R.id.num_6, R.id.num_7,
                R.id.num_8, R.id.num_9, R.id.num_0};
        for (int i = 0; i < buttonIds.length; i++) {
            ImageView numView = (ImageView) rootView.findViewById(buttonIds[i]);
            numView.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Sets up what all modes share: the window background, the locked app's icon and label, a
     * background themed from that icon, and back-key handling.
     */
    private void initCommonView(View rootView, String pkgName) {
        rootView.setBackgroundColor(mContext.getResources().getColor(R.color.applock_window_background_color));
        View contentView = rootView.findViewById(R.id.boot);

        TextView unlockTitle = (TextView) rootView.findViewById(R.id.lockTitle);
        ImageView unlockTheme = (ImageView) rootView.findViewById(R.id.lockTheme);
        unlockTheme.setOnClickListener(mOnClickListener);
        // The theme button is hidden, and its case in mOnClickListener does nothing.
        unlockTheme.setVisibility(View.GONE);
        ImageView appIcon = (ImageView) rootView.findViewById(R.id.appIcon);

        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            Drawable icon = info.loadIcon(pm);
            String appLabel = (String) info.loadLabel(pm);
            appIcon.setImageDrawable(icon);
            unlockTitle.setText(appLabel);
            ThemeUtils.setBackgroundForContentView(mContext, contentView, icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        rootView.setFocusable(true); //必要的一步，一定要给视图设置可以获得焦点
        rootView.setFocusableInTouchMode(true);//必须的一步，设置视图可以触摸获得焦点
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.w(TAG, "setOnKeyListener keyCode:" + keyCode);
                switch (keyCode) {
                    // Back sends the user to the home screen and tells the service the lock screen
                    // was left. The listener returns false, so the event is still passed on.
                    case KeyEvent.KEYCODE_BACK:
                        Log.w(TAG, "Base setOnKeyListener KEYCODE_BACK");
                        AppLockUtil.needLockSelf = true;

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        mContext.startActivity(intent);

                        Intent intentService = new Intent(mContext, AppLockBootService.class);
                        intentService.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
                        intentService.putExtra("unlock_feedback", UnLockModeManager.FINGER_LOCK_EXIT_ACTION);
                        mContext.startService(intentService);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The query runs on an IO thread. Results land in mDataCursor and mCurrentUser, not in the
     * emitted value, and the subscriber only logs errors. Until it finishes, mCurrentUser is the
     * empty user and mDataCursor may be null, in which case setLockState does nothing.
     */
    private void loadLockData(final String pkgName) {
        Observable.just("startload")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String s) {
                        // Closes any cursor left from an earlier load before it is replaced.
                        if (mDataCursor != null && !mDataCursor.isClosed()) {
                            mDataCursor.close();
                        }
                        mDataCursor = mContext.getContentResolver().query(DatabaseHelp.CONTENT_URI, null, "appname=?",
                                new String[]{
                                        pkgName
                                }, null);
                        // The user is loaded only for pattern and digital modes, the two that
                        // compare an entry against a stored password.
                        if (mUnlockmode == UnLockModeManager.UNLOCK_MODE_PATTER || mUnlockmode == UnLockModeManager.UNLOCK_MODE_DIGITAL) {
                            InfoDataSource mDataSource = InfoDataSource.getInstance(mContext);
                            mDataSource.open();
                            mCurrentUser = mDataSource.getUser();
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: " + e);
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });


    }


    /**
     * In fingerprint mode it restarts the scan animation. In every mode it writes state 3 to the
     * package's lock row.
     */
    public void reportUnlock() {
        Log.d(TAG, " ******************* reportUnlock");
        if (UnLockModeManager.getInstance().isFingerMode()) {
            showFingerPrintScanAnim();
        }
        setLockState(3);
    }

    /**
     * Updates only the first matching row, addressed by appending its _id to the content URI; for
     * example, _id 7 gives CONTENT_URI/7. It does nothing when the cursor is not loaded yet or has
     * no rows.
     */
    private void setLockState(int state) {
        if (mDataCursor != null && mDataCursor.getCount() > 0) {
            mDataCursor.moveToFirst();
            int dataId = mDataCursor.getInt(mDataCursor.getColumnIndex("_id"));
            ContentValues values = new ContentValues();
            Log.d(TAG, "setLockState state curPkgName:" + state);
            values.put("state", state);
            Uri.Builder builder = DatabaseHelp.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, dataId);
            mContext.getContentResolver().update(builder.build(), values, null, null);
        }
    }

    /**
     * Fixed state source for PatternManager. It is always in the need-password state, every other
     * state is false, and the user comes from mCurrentUser, so it reflects loadLockData once that
     * has finished.
     */
    public class AppLockGuardManger implements GuardStateManager {
        @Override
        public GuardState getCurrentState() {
            return GuardState.NEED_PASSWORD;
        }

        @Override
        public boolean isInNeedPasswordState() {
            return true;
        }

        @Override
        public boolean isInChangePasswordState() {
            return false;
        }

        @Override
        public boolean isInNewPasswordState() {
            return false;
        }

        @Override
        public boolean isInSetSecurityQuestionState() {
            return false;
        }

        @Override
        public boolean isInRetrievePasswordState() {
            return false;
        }

        @Override
        public ManagerUser getCurrentUser() {
            return mCurrentUser;
        }
    }

    /**
     * UI callback for PatternManager. Only success and a wrong password do any work; the other
     * methods only log or are empty, since this overlay only verifies.
     */
    public class AppLockGuardUI implements GuardUI {

        @Override
        public void showShortPwToast() {

        }

        /**
         * Broadcasts the exit action first, then reports success to the service, the same sequence
         * the PIN path uses.
         */
        @Override
        public void successPassWord() {   //验证成功
            Log.d(TAG, "activity successPassWord");
            mContext.sendBroadcast(new Intent("ACTION_EXIT_APP_UNLOCK"));
            Intent intent = new Intent(mContext, AppLockBootService.class);
            intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
            intent.putExtra("unlock_feedback", UnLockModeManager.CALLBACK_UNLOCK_SUCCESS);
            mContext.startService(intent);
        }

        @Override
        public void showPasswordIsWrong(int wrongTimes) {
            Log.d(TAG, "activity showPasswordIsWrong");
            showErrorHintAndShakePhone(mContext.getString(R.string.wrong_password));

        }

        @Override
        public void showCreateNewPassword() {
            Log.d(TAG, "activity showCreateNewPassword");
        }

        @Override
        public void newPasswordCreated(String newPasswordInPattern) {
            Log.d(TAG, "activity newPasswordCreated");
        }

        @Override
        public void showSetSecurityQuestionUI() {
            Log.d(TAG, "activity showSetSecurityQuestionUI");

        }

        @Override
        public void showInputPasswordAgain() {
            Log.d(TAG, "activity showInputPasswordAgain");
        }

        @Override
        public void showPasswordNotMatchInTwoTimes() {
            Log.d(TAG, "activity showPasswordNotMatchInTwoTimes");

        }
    }

    /**
     * Counts the error first, then rebuilds the vibrator before using it. The pattern {0, 300}
     * means no delay and then 300 ms of vibration, and repeat -1 plays it once.
     */
    private void showErrorHintAndShakePhone(String text) {
        passwordErrorAndTakePicture();

        initShakeVibrator();
        Log.d(TAG, "showErrorHintAndShakePhone text:" + text);
        mLockHintView.setText(text);
        mLockHintView.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
        long[] pattern = {0, 300};// OFF/ON/OFF/ON...
        mShakeVibrator.vibrate(pattern, -1);
    }

    /**
     * The capture request is sent only when the count equals the threshold exactly, so at most
     * once per overlay until hidePopupWindow resets the count. For example, with setting 2 the
     * threshold is 5: the fifth wrong entry sends CALLBACK_PASSWORD_INCORRECT, and the sixth does
     * not.
     */
    private void passwordErrorAndTakePicture() {
        mErrorTimes++;
        Log.d(TAG, "passwordErrorAndTakePicture: " +
                "mAutoTake=" + mAutoTake + " ," +
                "mPeepTimes[mTimesSetting]=" + mPeepTimes[mTimesSetting] + " ," +
                "mErrorTimes=" + mErrorTimes);
        if (mAutoTake && mPeepTimes[mTimesSetting] == mErrorTimes) {
            Intent intentService = new Intent(mContext, AppLockBootService.class);
            intentService.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
            intentService.putExtra("unlock_feedback", UnLockModeManager.CALLBACK_PASSWORD_INCORRECT);
            mContext.startService(intentService);

        }
    }

    /**
     * The animation moves 6 px along x, and CycleInterpolator(3) swings it back and forth three
     * times within 200 ms.
     */
    private void initShakeVibrator() {
        mShakeVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mShakeAnimation = new TranslateAnimation(0, 6, 0, 0);
        mShakeAnimation.setDuration(200);
        mShakeAnimation.setInterpolator(new CycleInterpolator(3));
    }

    /**
     * Digit and delete clicks become key events, so the EditText inserts and deletes exactly as it
     * would for a hardware key.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                case R.id.num_1:
                    keyPressed(KeyEvent.KEYCODE_1);
                    break;
                case R.id.num_2:
                    keyPressed(KeyEvent.KEYCODE_2);
                    break;
                case R.id.num_3:
                    keyPressed(KeyEvent.KEYCODE_3);
                    break;
                case R.id.num_4:
                    keyPressed(KeyEvent.KEYCODE_4);
                    break;
                case R.id.num_5:
                    keyPressed(KeyEvent.KEYCODE_5);
                    break;
                case R.id.num_6:
                    keyPressed(KeyEvent.KEYCODE_6);
                    break;
                case R.id.num_7:
                    keyPressed(KeyEvent.KEYCODE_7);
                    break;
                case R.id.num_8:
                    keyPressed(KeyEvent.KEYCODE_8);
                    break;
                case R.id.num_9:
                    keyPressed(KeyEvent.KEYCODE_9);
                    break;
                case R.id.num_0:
                    keyPressed(KeyEvent.KEYCODE_0);
                    break;
                case R.id.num_delete:
                    keyPressed(KeyEvent.KEYCODE_DEL);
                    break;

                case R.id.lockTheme:

                    break;
                default:
                    Log.d(TAG, "Unexpected onClick() event from: " + v);
            }
        }
    };
    /**
     * Long-pressing delete clears every digit. Returning true consumes the press, so the click
     * handler does not also delete one character.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final Editable digits = mDigits.getText();
            boolean handled = false;
            switch (v.getId()) {
                case R.id.num_delete:
                    digits.clear();
                    handled = true;
                    break;
            }
            return handled;
        }
    };

    /**
     * Only a key-down event is sent, which is enough for the field to insert the digit or delete
     * one character.
     */
    private void keyPressed(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        mDigits.onKeyDown(keyCode, event);

    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs on every change but acts only at exactly four digits, comparing the MD5 of the
        // entry with the stored hash from mCurrentUser. For example, when the fourth digit of
        // "1234" is typed, a match reports success. A mismatch clears the field, shows the red
        // hint, vibrates for 300 ms and counts an error.
        @Override
        public void afterTextChanged(Editable s) {
            String digit = mDigits.getText().toString();
            if (digit.length() == 4) {
                String password = mCurrentUser.getPasswordInMD5();
                String digitMD5 = PatternUtils.encodeByMD5(digit);
                if (digitMD5.equals(password)) {
                    mContext.sendBroadcast(new Intent("ACTION_EXIT_APP_UNLOCK"));
                    Intent intent = new Intent(mContext, AppLockBootService.class);
                    intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
                    intent.putExtra("unlock_feedback", UnLockModeManager.CALLBACK_UNLOCK_SUCCESS);
                    mContext.startService(intent);
                } else {
                    // Clearing the text runs this watcher again with length 0, which does nothing.
                    mDigits.getText().clear();
                    mDigits.setHintTextColor(Color.RED);
                    mDigits.setHint(R.string.applock_digit_error);
                    mShakeVibrator.vibrate(300);

                    passwordErrorAndTakePicture();
                }
            }
        }
    };

    /**
     * Does nothing unless the fingerprint layout was built, since only initFingerView sets
     * mReportText. Error and fail show the failure animation, timeout and init change only the
     * text, and denied stops the animations.
     */
    public void updateFingerReport(int callback) {
        Log.i(TAG, "updateFingerReport, type:" + callback);
        if (mReportText != null) {
            mFingerAction = callback;

            switch (callback) {
                case UnLockModeManager.CALLBACK_UNLOCK_ERR:
                    showFingerPrintCheckFailAnim();
                    mReportText.setText(R.string.applock_finger_error);
                    break;
                case UnLockModeManager.CALLBACK_UNLOCK_FAIL:
                    showFingerPrintCheckFailAnim();
                    mReportText.setText(R.string.applock_finger_fail);
                    break;
                case UnLockModeManager.CALLBACK_UNLOCK_TIMEOUT:
                    mReportText.setText(R.string.applock_finger_timeout_tips);
                    break;
                case UnLockModeManager.CALLBACK_UNLOCK_DENIED:
                    stopFingerPrintAnim();
                    mReportText.setText(R.string.applock_finger_deny_tips);
                    break;
                case UnLockModeManager.FINGER_LOCK_INIT_ACTION:
                    mReportText.setText(R.string.applock_fp_report_default);
                    break;
                default:
                    break;

            }

        }
    }


    /**
     * Acts only while the overlay is shown. It clears any failure shake, and restarts the ripple
     * with the normal images only when the ripple is not already running, so repeated calls do not
     * restart it.
     */
    public void showFingerPrintScanAnim() {
        Log.i(TAG, "showFingerPrintScanAnim isPopupShown:" + isPopupShown);

        if (isPopupShown) {
            mFingerPrint.clearAnimation();
            if (!mRippleLayout.isRippleAnimationRunning()) {
                mFingerPrint.setImageResource(R.drawable.ic_fingerprint_normal);
                mFingerPrintBg.setImageResource(R.drawable.ic_fingerprint_normal_bg);
                mRippleLayout.startRippleAnimation();
            }

            if (mFingerAction == 1) {
                mReportText.setText(R.string.applock_fp_report_default);
            }
        }

    }

    /**
     * Stops the ripple, switches to the error images and plays the shake animation from resources.
     * The next showFingerPrintScanAnim clears the shake and restores the normal images.
     */
    private void showFingerPrintCheckFailAnim() {
        Log.i(TAG, "showFingerPrintCheckFailAnim");

        if (mRippleLayout != null) {
            mRippleLayout.stopRippleAnimation();
        }

        mFingerPrint.setImageResource(R.drawable.ic_fingerprint_error);
        mFingerPrintBg.setImageResource(R.drawable.ic_fingerprint_error_bg);

        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shark_fingerprint);
        mFingerPrint.startAnimation(shake);
    }


    /**
     * The null checks make this a no-op once hidePopupWindow has nulled the ripple layout, and in
     * layouts other than fingerprint.
     */
    private void stopFingerPrintAnim() {
        if (mRippleLayout != null && mFingerPrint != null) {
            mRippleLayout.stopRippleAnimation();
            mFingerPrint.clearAnimation();
        }
    }
}
