/*
 * Runs the pattern lock screen inside UnlockActivity, or inside FingerHideActivity in app-lock
 * mode. It reads its launch arguments and opens the InfoDataSource. Once a queued handler message
 * confirms the source is open, it loads the stored user and either asks for the existing pattern
 * or asks for a new one. The PatternManager built in initUI listens to the PatternView and calls
 * back through the GuardStateManager and GuardUI methods here, which read mGuardState and
 * mCurrentUser to decide what a drawn pattern means. The enter mode decides what a success does:
 * finish with a result, notify AppLockBootService, or open HomeActivity. A newly drawn pattern is
 * held as an MD5 hash until it is written to the data source.
 */
package com.alsatec.galleryvault.applock.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.transition.Transition;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.applock.ui.DigitalFragment;
import com.alsatec.galleryvault.applock.ui.FingerHideActivity;
import com.alsatec.galleryvault.applock.ui.SecurityFragment;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.peep.camera.SecretCameraFragment;
import com.alsatec.galleryvault.peep.interfaces.OnErrorTimesListener;
import com.alsatec.galleryvault.theme.LockThemeActivity;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

public class PatternFragment extends Fragment implements View.OnClickListener,
        GuardStateManager, GuardUI,
        UnlockActivity.OnBackKeyListener {
    public static final String TAG = "PatternFragment";

    /**
     * The only message mHandler acts on; openDataSource queues it after the data source opens
     * without throwing.
     */
    public static final int DATA_SOURCE_OBTAINED = 1;

    /**
     * Taken from the "enter_mode" argument, defaulting to 0, and compared with AppLockUtil mode
     * constants to pick the title, the initial state, and what a correct or newly created pattern
     * does.
     */
    private int mCurrMode;

    private View mRootView;
    private TextView mUnlockTitle;
    private ImageView mUnlockTheme;
    private ImageView mAppImage;
    private PatternView mPatternView;
    private TextView mHintText;
    private TextView mHintText2;
    private TextView mSwitchModeView;
    private Button mForgetPwdBtn;

    /**
     * Receives wrong-attempt reports; it is set to the camera child fragment in onCreateView and
     * stays null if that fragment is not found.
     */
    public OnErrorTimesListener mOnErrorTimesListener;

    private Toast mToast;
    private InfoDataSource mDataSource;
    /**
     * In setup modes mPreUser holds the stored user while mCurrentUser stays empty, so a new
     * pattern is requested; in unlock modes mPreUser is empty and mCurrentUser is the stored user
     * whose hash PatternManager checks.
     */
    private ManagerUser mPreUser = ManagerUser.getEmptyUser();
    private ManagerUser mCurrentUser = ManagerUser.getEmptyUser();

    private Context mContext;
    /**
     * MD5 of a new pattern drawn while mCurrentUser is empty; later handed to updatePreUser,
     * createNewUser or SecurityFragment.
     */
    private String mSavedPasswordInMD5;
    /**
     * Null until the load message is handled, so every state query returns false and
     * PatternManager ignores any pattern drawn before then.
     */
    private GuardState mGuardState;
    private TranslateAnimation mShakeAnimation;
    private Vibrator mShakeVibrator;
    private SecretCameraFragment mCameraFragment;
    private String mVistPkg = null;
    /**
     * Set by the "retrieve_password" argument; it makes this screen follow the same new-pattern
     * path as the modify-password modes.
     */
    private boolean mIsForgetPwd = false;
    /**
     * Read once in onCreateView; the forget-password button is shown only when this is true.
     */
    private boolean mHasSetQuestion;

    public static PatternFragment newInstance() {
        PatternFragment fragment = new PatternFragment();
        return fragment;
    }

    /**
     * Uses the looper of the thread that creates the fragment. Because openDataSource runs before
     * initUI, handling the load here as a queued message ensures the views exist when
     * getUserFromDatabaseAndSetState touches them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.w(TAG, "handleMessage: msg.what:" + msg.what);
            switch (msg.what) {
                case DATA_SOURCE_OBTAINED:
                    getUserFromDatabaseAndSetState();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the mode is 0, and the package name and forgot flag keep their
        // defaults.
        Bundle args = getArguments();
        if (args != null) {
            mCurrMode = args.getInt("enter_mode", 0);
            mVistPkg = args.getString("packagename");
            mIsForgetPwd = args.getBoolean("retrieve_password", false);
        } else {
            mCurrMode = 0;
        }
        mContext = getActivity();
    }

    public int getCurrMode() {
        return mCurrMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view left over from an earlier call is detached from its old parent; a fresh
        // layout is inflated either way.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        // If inflation throws, mRootView keeps whatever value it had before.
        try {
            mRootView = inflater.inflate(R.layout.fragment_pattern, container, false);
        } catch (InflateException e) {
        }
        mContext = getActivity();
        // This only queues the load message, so the user state is applied after initUI below has
        // bound the views.
        openDataSource();
        initUI(mRootView);
        mHasSetQuestion = AppLockUtil.hasSetQuestion(mContext);
        Log.d(TAG, "mCurrMode=" + mCurrMode + " mHasSetQuestion:" + mHasSetQuestion);
        // The camera fragment is declared in the layout, so it is found through the child fragment
        // manager and then registered as the wrong-attempt listener.
        mCameraFragment = (SecretCameraFragment) getChildFragmentManager().
                findFragmentById(R.id.camera_fragment);
        setOnErrorTimesListener(mCameraFragment);

        initShakeVibrator();
        return mRootView;
    }

    /**
     * The theme button starts hidden and is shown later only by showNeedPassword outside app-lock
     * mode.
     */
    private void initUI(View view) {
        mUnlockTitle = (TextView) view.findViewById(R.id.lockTitle);
        mUnlockTheme = (ImageView) view.findViewById(R.id.lockTheme);
        mUnlockTheme.setOnClickListener(this);
        mUnlockTheme.setVisibility(View.GONE);

        mAppImage = (ImageView) view.findViewById(R.id.appIcon);
        setAppIconLabel();
        // In modify and forgot flows, this title replaces the app label set just above.
        if (mCurrMode == AppLockUtil.ENTER_MODIFY_PASSWORD_MODE || mIsForgetPwd
                || mCurrMode == AppLockUtil.ENTER_SETTING_MODIFY_PASSWORD_MODE) {
            mUnlockTitle.setText(R.string.setting_modify_password);
        }

        mPatternView = (PatternView) view.findViewById(R.id.patternView);
        mHintText = (TextView) view.findViewById(R.id.txt_lock_hint);
        mHintText2 = (TextView) view.findViewById(R.id.txt_lock_hint2);

        mSwitchModeView = (TextView) view.findViewById(R.id.lock_modes);
        mSwitchModeView.setOnClickListener(this);

        mForgetPwdBtn = (Button) view.findViewById(R.id.btn_forget_password);
        mForgetPwdBtn.setOnClickListener(this);

        // The manager registers itself as the pattern view's listener
        PatternManager patternManager = new PatternManager(
                mPatternView, this, this);

        // Registers the empty onBackPressed below only when hosted by UnlockActivity.
        if (mContext instanceof UnlockActivity) {
            ((UnlockActivity) mContext).setOnBackKeyListener(this);
        }
    }

    /**
     * App-lock mode casts the host to FingerHideActivity and every other mode casts it to
     * UnlockActivity, so any other host activity throws ClassCastException here.
     */
    private void setAppIconLabel() {
        Drawable appIcon;
        String appLabel;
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

    private void initShakeVibrator() {
        mShakeVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Moves the view from 0 to 6 pixels on x over 200 ms; CycleInterpolator(3) turns that into
        // three back-and-forth swings.
        mShakeAnimation = new TranslateAnimation(0, 6, 0, 0);
        mShakeAnimation.setDuration(200);
        mShakeAnimation.setInterpolator(new CycleInterpolator(3));
    }

    private void setOnErrorTimesListener(OnErrorTimesListener listener) {
        mOnErrorTimesListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public GuardState getCurrentState() {
        return mGuardState;
    }

    @Override
    public boolean isInNeedPasswordState() {
        return mGuardState == GuardState.NEED_PASSWORD;
    }

    @Override
    public boolean isInChangePasswordState() {
        return mGuardState == GuardState.CHANGING_PASSWORD;
    }

    @Override
    public boolean isInNewPasswordState() {
        return mGuardState == GuardState.NEW_PASSWORD;
    }

    @Override
    public boolean isInSetSecurityQuestionState() {
        return mGuardState == GuardState.SET_SECURITY_QUESTION;
    }

    @Override
    public boolean isInRetrievePasswordState() {
        return mGuardState == GuardState.RETRIEVE_PASSWORD;
    }

    @Override
    public ManagerUser getCurrentUser() {
        return mCurrentUser;
    }

    @Override
    public void showShortPwToast() {
        showToast(getString(R.string.toast_pw_short));
    }

    /**
     * Called by PatternManager after a correct unlock pattern, or after a confirmed new pattern
     * when a user already exists. The mode picks the exit: app-lock mode notifies the service,
     * plugin modes return RESULT_OK with unlock_result 0, self-lock and setting-set modes just
     * finish, and any other mode opens HomeActivity.
     */
    @Override
    public void successPassWord() {
        Log.d(TAG, "activity successPassWord mCurrMode:" + mCurrMode);
        if(mCurrMode == AppLockUtil.ENTER_LOCK_APP_MODE){
            successUnlockApp();
        }else if(mCurrMode == AppLockUtil.ENTER_LOCK_SELF_MODE){
            ((Activity) mContext).finish();
        }else if(mCurrMode == AppLockUtil.ENTER_LOCK_PLUGIN_MODE){
            Intent photoIntent = new Intent();
            photoIntent.putExtra("unlock_result", 0);
            ((Activity) mContext).setResult(Activity.RESULT_OK, photoIntent);
            ((Activity) mContext).finish();
        }else if(mCurrMode == AppLockUtil.ENTER_LOCK_PLUGIN_CHILD_MODE){
            // Plugin child mode also starts the service with ACTION_START_UNLOCK_ACTIVITY and sets
            // AppLockUtil.needLockSelf before returning its result.
            Intent intentService = new Intent(mContext, AppLockBootService.class);
            intentService.setAction("ACTION_START_UNLOCK_ACTIVITY");
            mContext.startService(intentService);
            AppLockUtil.needLockSelf = true;

            Intent result = new Intent();
            result.putExtra("unlock_result", 0);
            (((Activity) mContext)).setResult(Activity.RESULT_OK, result);
            (((Activity) mContext)).finish();
        }else if(mCurrMode == AppLockUtil.ENTER_SETTING_SET_PASSWORD_MODE){
            ((Activity) mContext).finish();
        }else {
            launchMainActivity();
        }
    }

    /**
     * Starts HomeActivity before finishing the host, then clears collected activities through
     * ActivityCollector.
     */
    private void launchMainActivity() {
        Intent homeActivityIntent = new Intent(mContext, HomeActivity.class);
        startActivity(homeActivityIntent);
        ((Activity) mContext).finish();
        ActivityCollector.removeSpecificActivity();
    }

    /**
     * Any exception from open() shows the database error toast and finishes the host; on success
     * only the load message is queued.
     */
    private void openDataSource() {
        Log.d(TAG, "openDataSource");
        mDataSource = InfoDataSource.getInstance(mContext);
        try {
            mDataSource.open();
            mHandler.sendEmptyMessage(DATA_SOURCE_OBTAINED);
        } catch (Exception e) {
            showToastAndFinishActivity();
        }
    }

    @Override
    public void onBackPressed(FragmentManager fm) {
    }

    private void tempSavePassword(String password) {
        mSavedPasswordInMD5 = PatternUtils.encodeByMD5(password);
    }

    /**
     * With no current user, which is always the case in setup modes, the hash is kept in memory
     * until showSetSecurityQuestionUI stores it; otherwise it goes straight to updatePassword.
     */
    private void savePassword(String password) {
        String passwordInMD5 = PatternUtils.encodeByMD5(password);
        Log.d(TAG, "savePassword");

        if (mCurrentUser.isEmpty()) {
            mSavedPasswordInMD5 = passwordInMD5;
        } else {
            mDataSource.updatePassword(passwordInMD5);
        }
    }

    /**
     * Modify, forgot, set and settings modes always start in NEW_PASSWORD because mCurrentUser is
     * forced empty. Other modes enter NEED_PASSWORD when a stored user exists, and NEW_PASSWORD
     * for a first-time setup.
     */
    private void getUserFromDatabaseAndSetState() {
        Log.d(TAG,"getUserFromDatabaseAndSetState mCurrMode:" + mCurrMode + " mIsForgetPwd:" + mIsForgetPwd);
        if (mCurrMode == AppLockUtil.ENTER_MODIFY_PASSWORD_MODE || mIsForgetPwd ||
                mCurrMode == AppLockUtil.ENTER_SET_PASSWORD_MODE || mCurrMode == AppLockUtil.ENTER_SETTING_SET_PASSWORD_MODE
                || mCurrMode == AppLockUtil.ENTER_SETTING_MODIFY_PASSWORD_MODE) {
            mPreUser = mDataSource.getUser();
            mCurrentUser = ManagerUser.getEmptyUser();
        } else {
            mPreUser = ManagerUser.getEmptyUser();
            mCurrentUser = mDataSource.getUser();
        }
        if (mCurrentUser.isEmpty()) {
            showCreateNewPassword();
            mGuardState = GuardState.NEW_PASSWORD;
        } else {
            showNeedPassword();
        }
    }

    @Override
    public void showPasswordIsWrong(int wrongTimes) {
        Log.d(TAG, "activity showPasswordIsWrong");
        mHintText2.setText(R.string.wrong_password);
        mHintText2
                .setTextColor(getResources().getColor(android.R.color.holo_red_light));
        mHintText2.startAnimation(mShakeAnimation);
        mHintText2.setVisibility(View.VISIBLE);
        mHintText.setVisibility(View.GONE);
        mSwitchModeView.setVisibility(View.GONE);
        mShakeVibrator.vibrate(new long[]{0, 300}, -1);
        if (mOnErrorTimesListener != null) {
            mOnErrorTimesListener.onErrorTimes(false, 1);
        }
    }

    /**
     * Reports (true, 2) to the error listener, if one is set.
     */
    public void onPassWordIncorrect(){
        if(mOnErrorTimesListener != null){
            mOnErrorTimesListener.onErrorTimes(true, 2);
        }
    }

    @Override
    public void showCreateNewPassword() {
        Log.d(TAG, "activity showCreateNewPassword");
        mHintText.setText(mContext.getString(R.string.set_new_password));
        mHintText.setTextColor(mContext.getResources().getColor(android.R.color.white));
        mSwitchModeView.setVisibility(View.VISIBLE);
        mForgetPwdBtn.setVisibility(View.GONE);
        mGuardState = GuardState.NEW_PASSWORD;
    }

    @Override
    public void newPasswordCreated(String newPasswordInPattern) {
        Log.d(TAG, "activity newPasswordCreated");
        showToast(getString(
                R.string.set_new_password_success));
        savePassword(newPasswordInPattern);
        if(mCurrMode == AppLockUtil.ENTER_MODIFY_PASSWORD_MODE || mIsForgetPwd
                || mCurrMode == AppLockUtil.ENTER_SET_PASSWORD_MODE
                || mCurrMode == AppLockUtil.ENTER_SETTING_SET_PASSWORD_MODE
                || mCurrMode == AppLockUtil.ENTER_SETTING_MODIFY_PASSWORD_MODE) {
            UnLockModeManager.getInstance().setUnLockMode(mContext, UnLockModeManager.UNLOCK_MODE_PATTER);
        }
    }

    @Override
    public void showSetSecurityQuestionUI() {
        Log.d(TAG, "showSetSecurityQuestionUI mCurrMode:" + mCurrMode + " mIsForgetPwd:" + mIsForgetPwd);
        if (mCurrMode == AppLockUtil.ENTER_MODIFY_PASSWORD_MODE || mIsForgetPwd
                || mCurrMode == AppLockUtil.ENTER_SETTING_MODIFY_PASSWORD_MODE) {
            mDataSource.updatePreUser(mPreUser, mSavedPasswordInMD5);
            if (mIsForgetPwd && mCurrMode != AppLockUtil.ENTER_LOCK_SELF_MODE) {
                Intent launchIntent = new Intent(mContext, HomeActivity.class);
                startActivity(launchIntent);
            }
            ActivityCollector.removeSpecificActivity();
            ((Activity) mContext).finish();
        } else if (mCurrMode == AppLockUtil.ENTER_SET_PASSWORD_MODE || mCurrMode == AppLockUtil.ENTER_SETTING_SET_PASSWORD_MODE) {
            createNewUserNoQuestion();
        } else {
            mGuardState = GuardState.SET_SECURITY_QUESTION;
            SecurityFragment securityFragment = SecurityFragment.newInstance();
            Bundle args = new Bundle();
            args.putInt("security_state", SecurityFragment.SECURITY_STATE_SET_QUESTION);
            args.putString("security_password", mSavedPasswordInMD5);
            args.putInt("enter_mode", mCurrMode);
            securityFragment.setArguments(args);
            ((UnlockActivity) mContext).replaceFragment(securityFragment, "SecurityFragment");
        }
    }

    /**
     * Fills the empty current user with id 0 and the held hash, stores it, flags that a password
     * exists, and returns RESULT_OK.
     */
    private void createNewUserNoQuestion() {
        mCurrentUser.setUserID(0);
        mCurrentUser.setPasswordInMD5(mSavedPasswordInMD5);
        mCurrentUser.setIsEmpty(false);
        mDataSource.createNewUser(mCurrentUser);
        AppLockUtil.setHasPassword(mContext, true);
        ((Activity) mContext).setResult(Activity.RESULT_OK);
        ((Activity) mContext).finish();
    }

    @Override
    public void showInputPasswordAgain() {
        Log.d(TAG, "activity showInputPasswordAgain");
        mHintText.setTextColor(getResources().getColor(android.R.color.white));
        mHintText.setText(getString(R.string.input_password_again));
    }

    @Override
    public void showPasswordNotMatchInTwoTimes() {
        Log.d(TAG, "showPasswordNotMatchInTwoTimes");
        if (mGuardState != GuardState.NEED_PASSWORD) {
            mHintText.setText(R.string.password_not_match);
            mHintText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            mHintText.startAnimation(mShakeAnimation);
            mShakeVibrator.vibrate(new long[]{0, 300}, -1);
        }
    }


    /**
     * App-lock mode keeps the forget button and theme button hidden; other modes show the theme
     * button, and the forget button only when a security question exists.
     */
    private void showNeedPassword() {
        Log.d(TAG, "activity showNeedPassword mCurrMode:" + mCurrMode);

        mHintText.setVisibility(View.GONE);

        mSwitchModeView.setVisibility(View.GONE);
        if (mCurrMode == AppLockUtil.ENTER_LOCK_APP_MODE) {
            mForgetPwdBtn.setVisibility(View.GONE);
        } else {
            if(mHasSetQuestion){
                mForgetPwdBtn.setVisibility(View.VISIBLE);
            }
            mUnlockTheme.setVisibility(View.VISIBLE);
        }
        mGuardState = GuardState.NEED_PASSWORD;
    }

    private void showErrorHintAndShakePhone(String text) {
        Log.d(TAG, "activity showErrorHintAndShakePhone text:" + text);
        mHintText.setText(text);
        mHintText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        mHintText.startAnimation(mShakeAnimation);
        mShakeVibrator.vibrate(new long[]{0, 300}, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_password:
                showCreateNewPassword();
                break;
            case R.id.btn_forget_password:
                SecurityFragment securityFragment = SecurityFragment.newInstance();
                Bundle args = new Bundle();
                args.putInt("security_state", SecurityFragment.SECURITY_STATE_RETRIEVE_PASSWORD);
                args.putInt("enter_mode", mCurrMode);
                securityFragment.setArguments(args);
                ((UnlockActivity) mContext).replaceFragment(securityFragment, "SecurityFragment");
                break;
            case R.id.lockTheme:
                Intent themeIntent = new Intent(mContext, LockThemeActivity.class);
                mContext.startActivity(themeIntent);
                break;
            case R.id.lock_modes:
                DigitalFragment digitalFragment = DigitalFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("enter_mode", mCurrMode);
                bundle.putBoolean("retrieve_password", mIsForgetPwd);
                digitalFragment.setArguments(bundle);
                ((UnlockActivity) mContext).replaceFragment(digitalFragment, "DigitalFragment");
                break;
            default:
                break;
        }
    }

    /**
     * Reuses one Toast so a new message replaces the visible text instead of queuing another
     * toast.
     */
    private void showToast(String toastMessage) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext.getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(toastMessage);
        }
        mToast.show();
    }

    /**
     * When a transition ends, redraws the hints for NEED_PASSWORD or NEW_PASSWORD; the other
     * states only log.
     */
    private class GuardTransitionListener implements Transition.TransitionListener {

        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            switch (mGuardState) {
                case NEED_PASSWORD:
                    Log.d(TAG, "activity onTransitionEnd NEED_PASSWORD");
                    showNeedPassword();
                    break;
                case NEW_PASSWORD:
                    Log.d(TAG, "activity onTransitionEnd NEW_PASSWORD");
                    showCreateNewPassword();
                    break;
                case RETRIEVE_PASSWORD:
                    Log.d(TAG, "activity onTransitionEnd RETRIEVE_PASSWORD");
                    break;
                case SET_SECURITY_QUESTION:
                    Log.d(TAG, "activity onTransitionEnd SET_SECURITY_QUESTION");
                    break;
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }

    }

    /**
     * Posted through the handler so the toast and finish run after the current lifecycle call
     * returns.
     */
    private void showToastAndFinishActivity() {
        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(mContext.getApplicationContext(), R.string.private_database_error_toast, Toast.LENGTH_SHORT).show();
                ((Activity) mContext).finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    /**
     * Forwards permission results to the camera child fragment, which cannot receive them directly
     * here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: mCameraFragment=" + mCameraFragment);
        if (mCameraFragment != null) {
            mCameraFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Tells AppLockBootService, with ACTION_UNLOCK_VERIFY_UPDATE and CALLBACK_UNLOCK_SUCCESS, that
     * the locked app was unlocked, then closes the lock screen.
     */
    private void successUnlockApp() {
        Intent intent = new Intent(mContext, AppLockBootService.class);
        intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
        intent.putExtra("unlock_feedback", UnLockModeManager.CALLBACK_UNLOCK_SUCCESS);
        mContext.startService(intent);

        ((Activity) mContext).finish();
    }
}
