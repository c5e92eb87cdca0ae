/*
 * Shows a four-digit PIN keypad that either checks an entered PIN against the stored user or, in
 * the set, modify and retrieve modes, takes a new PIN twice and stores its MD5. The arguments read
 * in onCreate choose the mode. onCreateView binds the views and opens InfoDataSource, and a queued
 * handler message then loads the user and picks the starting DigitalState. Keypad taps become key
 * events on a non-focusable EditText: afterTextChanged checks a PIN as soon as four digits are
 * present, while new PINs are submitted with the check button through setNewPassword. On success
 * the host activity finishes in a way that depends on the mode, and misses are reported to the
 * SecretCameraFragment found among the child fragments.
 */
package com.alsatec.galleryvault.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.pattern.InfoDataSource;
import com.alsatec.galleryvault.applock.pattern.ManagerUser;
import com.alsatec.galleryvault.applock.pattern.PatternFragment;
import com.alsatec.galleryvault.applock.pattern.PatternUtils;
import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.peep.camera.SecretCameraFragment;
import com.alsatec.galleryvault.peep.interfaces.OnErrorTimesListener;
import com.alsatec.galleryvault.theme.LockThemeActivity;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

/**
 * Acts as its own click, long-click, text and back-key listener, so every keypad event and every
 * edit of the digit field arrives here and is routed by the mode and mGuardState.
 */
public class DigitalFragment extends Fragment implements View.OnClickListener,
        View.OnLongClickListener, TextWatcher, UnlockActivity.OnBackKeyListener {
    public static final String TAG = "DigitalFragment";
    /**
     * The only message mHandler acts on; openDataSource sends it once the data source has opened,
     * and it leads to loading the user.
     */
    private static final int DATA_SOURCE_OBTAINED = 1;
    /**
     * Length that triggers the automatic check in afterTextChanged, and the minimum setNewPassword
     * accepts for a new PIN; setNewPassword itself sets no upper limit.
     */
    private static final int PASSWORD_LENGTH = 4;
    /**
     * Length of the digit field as of the last afterTextChanged call.
     */
    private int currentInputLength;
    private View mRootView;
    private Context mContext;
    private TextView mSwitchModeView;
    private ImageView mAppImage;
    /**
     * Null until the handler message loads the user; while it is null, neither afterTextChanged
     * nor setNewPassword acts on input.
     */
    private DigitalState mGuardState;
    private ImageView mDeleteView;
    private InfoDataSource mDataSource;
    /**
     * In the password-setting modes this holds the stored user whose password saveNewPassword
     * replaces; otherwise it stays an empty user.
     */
    private ManagerUser mPreUser = ManagerUser.getEmptyUser();
    /**
     * The user the PIN is checked against in NEED_PASSWORD; in the setting modes it is a fresh
     * empty user that createNewUserNoQuestion fills in.
     */
    private ManagerUser mCurrentUser = ManagerUser.getEmptyUser();
    private boolean mHasSetQuestion;
    private TextView mUnlockCheck;
    private TextView mUnlockTitle;
    private ImageView mUnlockTheme;
    /**
     * MD5 of the first entry of a new PIN. It is compared with the MD5 of the second entry and set
     * to null on a mismatch.
     */
    private String mNewPasswordMD5;
    private TextView errorTip;
    private Button mForgetPwdBtn;
    private EditText mDigits;
    private Vibrator vibrator;
    /**
     * Taken from the "enter_mode" argument, or 0 without arguments; it decides the title, the
     * starting state and what happens after a match.
     */
    private int mCurrMode;
    /**
     * Counts failed checks for the life of this fragment instance; nothing here resets it.
     */
    private int wrongTimes;
    private String mVistPkg = null;
    private boolean mIsForgetPwd = false;
    private OnErrorTimesListener mOnErrorTimesListener;
    private SecretCameraFragment mCameraFragment;

    public DigitalFragment() {
    }

    public static DigitalFragment newInstance() {
        DigitalFragment fragment = new DigitalFragment();
        return fragment;
    }

    /**
     * Registered as the back key listener of UnlockActivity in initUI; it takes no action.
     */
    @Override
    public void onBackPressed(FragmentManager fm) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them only the mode is set to 0, and the package name and
        // retrieve flag keep their field defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCurrMode = bundle.getInt("enter_mode", 0);
            mVistPkg = bundle.getString("packagename");
            mIsForgetPwd = bundle.getBoolean("retrieve_password", false);
        } else {
            mCurrMode = 0;
        }
        Log.d(TAG, "mCurrMode=" + mCurrMode);
        // mContext is used as the host activity throughout and is cast to UnlockActivity,
        // FingerHideActivity or Activity depending on the mode.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is taken out of its old container before a new one is
        // inflated. If inflation throws, the exception is swallowed and mRootView keeps its
        // previous value.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        try {
            mRootView = inflater.inflate(R.layout.fragment_digital, container, false);
        } catch (InflateException e) {

        }

        // The data source is opened before initUI, but its message is only queued on mHandler, not
        // handled inline, so loading the user happens in a later message.
        openDataSource();

        initUI(mRootView);
        // Read once; it decides whether the forget-password button may appear in showNeedPassword
        // and after repeated misses.
        mHasSetQuestion = AppLockUtil.hasSetQuestion(mContext);

        // The camera fragment is declared in the layout and found through the child fragment
        // manager; it receives the miss reports and the forwarded permission results.
        mCameraFragment = (SecretCameraFragment) this.getChildFragmentManager().findFragmentById(R.id.camera_fragment);
        setOnErrorTimesListener(mCameraFragment);
        return mRootView;
    }

    private void initUI(View rootView) {
        /** display title lock **/
        mUnlockTitle = (TextView) rootView.findViewById(R.id.lockTitle);

        /** check lock **/
        mUnlockCheck = (TextView) rootView.findViewById(R.id.lockCheck);
        mUnlockCheck.setOnClickListener(this);

        /** unlock theme **/
        mUnlockTheme = (ImageView) rootView.findViewById(R.id.lockTheme);
        mUnlockTheme.setOnClickListener(this);
        // Starts hidden; only showNeedPassword shows it, and only outside ENTER_LOCK_APP_MODE.
        mUnlockTheme.setVisibility(View.GONE);

        /** app image **/
        mAppImage = (ImageView) rootView.findViewById(R.id.appIcon);
        // Sets the icon and the title from the host first; the modify-password modes and the
        // retrieve flag then overwrite the title, so this order matters.
        setAppIconLabel();
        if (mCurrMode == AppLockUtil.ENTER_MODIFY_PASSWORD_MODE || mIsForgetPwd
                || mCurrMode == AppLockUtil.ENTER_SETTING_MODIFY_PASSWORD_MODE) {
            mUnlockTitle.setText(R.string.setting_modify_password);
        }

        /** initialize digits view **/
        mDigits = (EditText) rootView.findViewById(R.id.digit_edit);
        mDigits.addTextChangedListener(this);
        // Not focusable, so no soft keyboard edits the field; digits arrive only from the keypad
        // through keyPressed.
        mDigits.setFocusable(false);
        errorTip = (TextView) rootView.findViewById(R.id.error_tip);

        /** initialize delete view **/
        mDeleteView = (ImageView) rootView.findViewById(R.id.num_delete);
        mDeleteView.setOnClickListener(this);
        mDeleteView.setOnLongClickListener(this);

        /** set click listener for buttons **/
        int[] buttonIds = new int[]{
                R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
                R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_0
        };
        // All ten digit views share onClick, which maps each id to the matching key code.
        for (int i = 0; i < buttonIds.length; i++) {
            ImageView numView = (ImageView) rootView.findViewById(buttonIds[i]);
            numView.setOnClickListener(this);
        }

        /** switch view **/
        mSwitchModeView = (TextView) rootView.findViewById(R.id.lock_modes);
        mSwitchModeView.setOnClickListener(this);

        /** forget password **/
        mForgetPwdBtn = (Button) rootView.findViewById(R.id.btn_forget_password);
        mForgetPwdBtn.setOnClickListener(this);

        /** vibrator **/
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // The back key listener is registered only when the host is an UnlockActivity.
        if (mContext instanceof UnlockActivity) {
            ((UnlockActivity) mContext).setOnBackKeyListener(this);
        }
    }

    private void setAppIconLabel() {
        Drawable appIcon;
        String appLabel;
        // In ENTER_LOCK_APP_MODE the host is cast to FingerHideActivity, and in every other mode
        // to UnlockActivity; a host of another type raises ClassCastException.
        if (mCurrMode == AppLockUtil.ENTER_LOCK_APP_MODE) {
            appIcon = ((FingerHideActivity) mContext).getAppIcon();
            appLabel = ((FingerHideActivity) mContext).getAppLabel();
        } else {
            appIcon = ((UnlockActivity) mContext).getAppIcon();
            appLabel = ((UnlockActivity) mContext).getAppLabel();
        }
        mAppImage.setImageDrawable(appIcon);
        mUnlockTitle.setText(appLabel);
    }

    private void setOnErrorTimesListener(OnErrorTimesListener onErrorTimesListener) {
        mOnErrorTimesListener = onErrorTimesListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens SecurityFragment in the retrieve-password state and passes the current mode
            // on.
            case R.id.btn_forget_password:
                SecurityFragment secFrag = SecurityFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("security_state", SecurityFragment.SECURITY_STATE_RETRIEVE_PASSWORD);
                bundle.putInt("enter_mode", mCurrMode);
                secFrag.setArguments(bundle);
                ((UnlockActivity) mContext).replaceFragment(secFrag, "SecurityFragment");
                break;
            // The check button submits the typed digits as a new PIN; showNeedPassword hides it.
            case R.id.lockCheck:
                setNewPassword(mDigits.getText().toString());
                break;

            case R.id.lockTheme:
                Intent intent = new Intent(mContext, LockThemeActivity.class);
                mContext.startActivity(intent);
                break;

            // Switches to the pattern lock and passes the mode and retrieve flag along, so the
            // pattern screen continues the same task.
            case R.id.lock_modes:
                PatternFragment fragment = PatternFragment.newInstance();
                Bundle pattern = new Bundle();
                pattern.putInt("enter_mode", mCurrMode);
                pattern.putBoolean("retrieve_password", mIsForgetPwd);
                fragment.setArguments(pattern);
                ((UnlockActivity) mContext).replaceFragment(fragment, "PatternFragment");
                break;

            /** numeric buttons **/
            case R.id.num_0:
                keyPressed(KeyEvent.KEYCODE_0);
                break;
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

            /** delete button **/
            case R.id.num_delete:
                // A short press removes one character; a long press on the same view clears the
                // field, see onLongClick.
                keyPressed(KeyEvent.KEYCODE_DEL);
                break;

            default:
                Log.d(TAG, "Unexpected onClick() event from: " + view);
                break;
        }
    }

    private void keyPressed(int keyCode) {
        // Builds a synthetic key-down so the EditText's own key handling inserts the digit or
        // deletes the last character, which in turn fires afterTextChanged.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        mDigits.onKeyDown(keyCode, event);
    }

    /**
     * Empty input, or input shorter than PASSWORD_LENGTH, only shows a toast. In NEW_PASSWORD the
     * MD5 is kept and the verify state starts. In VERIFY_PASSWORD a match ends according to the
     * mode, and a mismatch starts over. Example: entering 1234 and then 1243 vibrates and returns
     * to NEW_PASSWORD.
     */
    private void setNewPassword(String digit) {
        if (!digit.isEmpty()) {
            // length > 3, that is, at least four digits.
            if (digit.length() > (PASSWORD_LENGTH - 1)) {
                Log.d(TAG, "setNewPassword: mGuardState:" + mGuardState);
                if (mGuardState == DigitalState.NEW_PASSWORD) {
                    mNewPasswordMD5 = PatternUtils.encodeByMD5(digit);
                    showVerifyNewPassword();
                } else if (mGuardState == DigitalState.VERIFY_PASSWORD) {
                    String digitMD5 = PatternUtils.encodeByMD5(digit);
                    if (mNewPasswordMD5.equals(digitMD5)) {
                        if (mIsForgetPwd || mCurrMode == AppLockUtil.ENTER_MODIFY_PASSWORD_MODE
                                || mCurrMode == AppLockUtil.ENTER_SETTING_MODIFY_PASSWORD_MODE) {
                            saveNewPassword();
                        } else if (mCurrMode == AppLockUtil.ENTER_SELF_MODE || mCurrMode == AppLockUtil.ENTER_SETTING_SET_PASSWORD_MODE) {
                            enterSecurityFragment();
                        } else if (mCurrMode == AppLockUtil.ENTER_SET_PASSWORD_MODE
                                || mCurrMode == AppLockUtil.ENTER_SETTING_SET_PASSWORD_MODE) {
                            createNewUserNoQuestion();
                        } else if (mCurrMode == AppLockUtil.ENTER_LOCK_SELF_MODE) {
                            ((Activity) mContext).finish();
                        } else if (mCurrMode == AppLockUtil.ENTER_LOCK_PLUGIN_MODE) {
                            finishActivityToPlugin();
                        }
                    } else {
                        // A mismatch discards the first entry too, so both entries must be typed
                        // again.
                        mNewPasswordMD5 = null;
                        mDigits.getText().clear();
                        Toast.makeText(mContext, getString(R.string.applock_digit_not_match), Toast.LENGTH_SHORT).show();
                        vibrator.vibrate(300);
                        showCreateNewPassword();
                    }
                }
            } else {
                Toast.makeText(mContext, getString(R.string.toast_digital_pw_short), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.applock_digit_empt_word), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records digital as the unlock mode and writes the new hash into the stored user held in
     * mPreUser. After a retrieve, except when locking this app itself, the home screen starts
     * before the host finishes.
     */
    private void saveNewPassword() {
        UnLockModeManager.getInstance().setUnLockMode(mContext, UnLockModeManager.UNLOCK_MODE_DIGITAL);
        mDataSource.updatePreUser(mPreUser, mNewPasswordMD5);
        if (mIsForgetPwd && mCurrMode != AppLockUtil.ENTER_LOCK_SELF_MODE) {
            startActivity(new Intent(mContext, HomeActivity.class));
        }
        ((Activity) mContext).finish();
    }

    /**
     * Reports to the camera listener with arguments true and 2; nothing happens while no listener
     * is set.
     */
    public void onPassWordIncorrect() {
        if (mOnErrorTimesListener != null) {
            mOnErrorTimesListener.onErrorTimes(true, 2);
        }
    }

    /**
     * Passes the new hash to SecurityFragment in the set-question state, so the PIN is handled
     * there rather than stored here; the unlock mode is set to digital right after the switch.
     */
    private void enterSecurityFragment() {
        SecurityFragment fragment = SecurityFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("security_state", SecurityFragment.SECURITY_STATE_SET_QUESTION);
        bundle.putString("security_password", mNewPasswordMD5);
        bundle.putInt("enter_mode", mCurrMode);
        fragment.setArguments(bundle);
        ((UnlockActivity) mContext).replaceFragment(fragment, "SecurityFragment");
        UnLockModeManager.getInstance().setUnLockMode(mContext, UnLockModeManager.UNLOCK_MODE_DIGITAL);
    }

    /**
     * Stores a new user with id 0 and the new hash, marks digital as the unlock mode and the app
     * as having a password, then finishes the host with RESULT_OK.
     */
    private void createNewUserNoQuestion() {
        mCurrentUser.setUserID(0);
        mCurrentUser.setPasswordInMD5(mNewPasswordMD5);
        mCurrentUser.setIsEmpty(false);
        mDataSource.createNewUser(mCurrentUser);
        Log.d(TAG, "createNewUserNoQuestion: ");
        UnLockModeManager.getInstance().setUnLockMode(mContext, UnLockModeManager.UNLOCK_MODE_DIGITAL);
        AppLockUtil.setHasPassword(mContext,true);
        ((Activity) mContext).setResult(Activity.RESULT_OK);
        ((Activity) mContext).finish();
    }

    @Override
    public boolean onLongClick(View view) {
        Editable digits = mDigits.getText();
        boolean consumed = false;

        int viewId = view.getId();
        switch (viewId) {
            case R.id.num_delete:
                digits.clear();
                consumed = true;
                break;
        }

        return consumed;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int changeCount) {
    }

    /**
     * Acts only in NEED_PASSWORD and only when exactly four characters are present. Clearing the
     * field after a miss calls this method again with length 0, which does nothing, so each miss
     * counts once.
     */
    @Override
    public void afterTextChanged(Editable input) {
        String digit = mDigits.getText().toString();
        currentInputLength = digit.length();
        if (mGuardState == DigitalState.NEED_PASSWORD && currentInputLength == PASSWORD_LENGTH) {
            String password = mCurrentUser.getPasswordInMD5();
            String digitMD5 = PatternUtils.encodeByMD5(digit);
            // On a match the outcome depends on the mode; a mode not listed here leaves the screen
            // as it is.
            if (digitMD5.equals(password)) {
                if (mCurrMode == AppLockUtil.ENTER_LOCK_APP_MODE) {
                    successUnlockApp();
                } else if (mCurrMode == AppLockUtil.ENTER_SELF_MODE) {
                    launchMainActivity();
                } else if (mCurrMode == AppLockUtil.ENTER_LOCK_SELF_MODE) {
                    ((Activity) mContext).finish();
                } else if (mCurrMode == AppLockUtil.ENTER_LOCK_PLUGIN_MODE) {
                    finishActivityToPlugin();
                } else if (mCurrMode == AppLockUtil.ENTER_LOCK_PLUGIN_CHILD_MODE) {
                    // In plugin child mode the lock service is asked to start the unlock activity,
                    // and needLockSelf is set before control returns to the plugin.
                    Intent intentService = new Intent(mContext, AppLockBootService.class);
                    intentService.setAction("ACTION_START_UNLOCK_ACTIVITY");
                    mContext.startService(intentService);
                    AppLockUtil.needLockSelf = true;
                    finishActivityToPlugin();
                }
            } else { // if current input is not match the password
                Log.d(TAG, "afterTextChanged: wrongTimes=" + wrongTimes);
                // Example: with a security question set, the first and second misses leave
                // wrongTimes at 1 and 2; the third makes it 3 and shows the forget-password
                // button, and later misses keep it visible.
                wrongTimes++;
                if (wrongTimes >= 3 && mHasSetQuestion) {
                    mForgetPwdBtn.setVisibility(View.VISIBLE);
                }
                mDigits.getText().clear();
                // The error is shown as a red hint because the field has just been cleared.
                mDigits.setHintTextColor(Color.RED);
                mDigits.setHint(R.string.applock_digit_error);
                vibrator.vibrate(300);
                mOnErrorTimesListener.onErrorTimes(false, 1);

            }
        }
    }

    /**
     * Initialize database
     */
    private void openDataSource() {
        // Any exception from open leads to a toast and the host finishing, and no user is loaded.
        mDataSource = InfoDataSource.getInstance(mContext);
        try {
            mDataSource.open();
            mHandler.sendEmptyMessage(DATA_SOURCE_OBTAINED);
        } catch (Exception e) {
            showToastAndFinishActivity();
        }
    }

    private void getUserFromDatabaseAndSetState() {
        // In the set, modify and retrieve modes the stored user goes to mPreUser and mCurrentUser
        // is empty, so the screen always starts in NEW_PASSWORD. In the other modes the PIN is
        // checked against the stored user, and an empty stored user also leads to NEW_PASSWORD.
        if (mCurrMode == AppLockUtil.ENTER_MODIFY_PASSWORD_MODE || mIsForgetPwd || mCurrMode == AppLockUtil.ENTER_SET_PASSWORD_MODE
                || mCurrMode == AppLockUtil.ENTER_SETTING_SET_PASSWORD_MODE
                || mCurrMode == AppLockUtil.ENTER_SETTING_MODIFY_PASSWORD_MODE) {
            // keep the existing user so its password can be replaced
            mPreUser = mDataSource.getUser();
            mCurrentUser = ManagerUser.getEmptyUser();
        } else {
            mPreUser = ManagerUser.getEmptyUser();
            mCurrentUser = mDataSource.getUser();// check if old user exist
        }

        if (mCurrentUser.isEmpty()) {
            showCreateNewPassword();
        } else {
            showNeedPassword();
        }
    }

    // show state to setup a new password
    public void showCreateNewPassword() {
        // Enters NEW_PASSWORD: the check button and the mode switch are shown, and the forget
        // button is hidden.
        Log.d(TAG, "activity showCreateNewPassword");
        mDigits.setHint(R.string.applock_digit_hint_new);
        mUnlockCheck.setText(R.string.applock_digit_next);
        mUnlockCheck.setVisibility(View.VISIBLE);
        mSwitchModeView.setVisibility(View.VISIBLE);
        mForgetPwdBtn.setVisibility(View.GONE);
        mGuardState = DigitalState.NEW_PASSWORD;
    }

    // show state to verify new password
    public void showVerifyNewPassword() {
        Log.d(TAG, "activity showVerifyNewPassword");
        // The first entry is cleared from the field before the second is typed.
        mDigits.getText().clear();
        mDigits.setHint(R.string.applock_digit_hint_verify);
        mUnlockCheck.setText(R.string.applock_digit_confirm);
        mUnlockCheck.setVisibility(View.VISIBLE);
        mGuardState = DigitalState.VERIFY_PASSWORD;
    }

    // show state to input password, so that entering the app
    private void showNeedPassword() {
        // Enters NEED_PASSWORD, where afterTextChanged checks each four-digit entry. The forget
        // button stays hidden when unlocking another app, and the theme button is shown only
        // outside that mode.
        Log.d(TAG, "activity showNeedPassword");
        mDigits.setHint(R.string.applock_digit_hint_need);
        mGuardState = DigitalState.NEED_PASSWORD;

        if (mCurrMode == AppLockUtil.ENTER_LOCK_APP_MODE) {
            mForgetPwdBtn.setVisibility(View.GONE);
        } else {
            if (mHasSetQuestion) {
                mForgetPwdBtn.setVisibility(View.VISIBLE);
            }
            mUnlockTheme.setVisibility(View.VISIBLE);
        }
        mUnlockCheck.setVisibility(View.GONE);
    }

    // show toast and finish activity when data source can't be opened
    private void showToastAndFinishActivity() {
        // The toast and the finish run as a message posted to mHandler rather than inside
        // openDataSource.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(mContext, R.string.private_database_error_toast, Toast.LENGTH_SHORT)
                        .show();
                ((Activity) mContext).finish();
            }
        });
    }

    /**
     * launch mainactivity after verifying user input it's true.
     */
    private void launchMainActivity() {
        // Starts the home screen, finishes the host, then has ActivityCollector remove its
        // specific activity.
        Intent intent = new Intent(mContext, HomeActivity.class);
        startActivity(intent);
        ((Activity) mContext).finish();
        ActivityCollector.removeSpecificActivity();
    }

    private void finishActivityToPlugin() {
        // Hands unlock_result 0 back with RESULT_OK to whatever started the host activity.
        Intent intent = new Intent();
        intent.putExtra("unlock_result", 0);
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
        ((Activity) mContext).finish();
    }

    /**
     * Loads the user and sets the input state once the data source is open
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.w(TAG, "handleMessage: msg.what:" + msg.what);
            // Any message other than DATA_SOURCE_OBTAINED is ignored.
            switch (msg.what) {
                case DATA_SOURCE_OBTAINED:
                    getUserFromDatabaseAndSetState();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: mCameraFragment=" + mCameraFragment);
        // Forwarded only when the camera child fragment was found in onCreateView.
        if (mCameraFragment != null) {
            mCameraFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void successUnlockApp() {
        // Tells the lock service through ACTION_UNLOCK_VERIFY_UPDATE that the unlock succeeded,
        // then finishes the host.
        Intent intent = new Intent(mContext, AppLockBootService.class);
        intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
        intent.putExtra("unlock_feedback", UnLockModeManager.CALLBACK_UNLOCK_SUCCESS);
        mContext.startService(intent);
        ((Activity) mContext).finish();
    }

    /**
     * The show methods move mGuardState between NEED_PASSWORD, NEW_PASSWORD and VERIFY_PASSWORD.
     */
    enum DigitalState {
        NEED_PASSWORD, NEW_PASSWORD, VERIFY_PASSWORD, MODIFY_PASSWORD, SET_SECURITY_QUESTION, RETRIEVE_PASSWORD
    }

}
