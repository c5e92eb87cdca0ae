/*
 * Shows the lock screen that asks for the configured unlock method (pattern, digits or a
 * fingerprint variant), or the security-question screen, inside the unlock_content container.
 * onCreate reads the entry mode and forget-password flag from the launch intent and may skip the
 * lock entirely through needJumpToHome. Otherwise it builds a transparent window, registers a
 * receiver and shows exactly one of splash, security or unlock fragment. The unlock mode decides
 * which fragment startFragment installs, and the entry mode decides what back, home-key and
 * screen-off events do. Storage permission uses request code 2; a grant opens HomeActivity or lets
 * a splash fragment continue, while a denial leads through a dialog to the settings screen and
 * back to a re-check in onActivityResult.
 */
package com.alsatec.galleryvault.applock.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.pattern.InfoDataSource;
import com.alsatec.galleryvault.applock.pattern.PatternFragment;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.home.OpenActivity;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.galleryvault.util.MagicUtil;
import com.alsatec.galleryvault.util.StringUtil;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnlockActivity extends BaseActivity {

    private static final String TAG = "BaseUnlockActivity";

    /**
     * Last mode read by startFragment; the statistics message reports it, and onCreate only sends
     * that message after startFragment has set it.
     */
    private int mUnlockMode = 0;

    private boolean hasPassword;
    /**
     * From the retrieve_password extra; passed to the pattern and digital fragments but not to the
     * fingerprint one.
     */
    private boolean isForgetPasswordMode;
    /**
     * Set when no lock is needed but storage permission is missing; onResume and the permission
     * callback then open HomeActivity instead of building the lock UI.
     */
    private boolean needPermissionForHome;

    /**
     * Assigned only once onCreate gets past needJumpToHome, so onDestroy uses it to tell whether
     * the receiver was registered; mReceiver itself is never null.
     */
    private IntentFilter mFilter;
    /**
     * Set by a fragment through setOnBackKeyListener; back presses are routed to it only when it
     * is a SecurityFragment.
     */
    private OnBackKeyListener mBackKeyListener;

    /**
     * Filled by getMagictStyle together with mAppLabel and used as the background source; null
     * until the first call, and left unchanged if the package lookup fails.
     */
    private Drawable mAppIcon;
    private String mAppLabel;

    /**
     * From the enter_mode extra, 0 when absent; compared against AppLockUtil's ENTER_* constants
     * in onCreate, needJumpToHome, back handling and the fragment arguments.
     */
    private int mEnterMode = 0;

    /**
     * Request code for the settings screen opened from showAlertDialog; onActivityResult matches
     * it before re-checking storage permission.
     */
    private static final int REQUEST_APP_SETTINGS = 1000;

    private static final int MSG_HANDLE_DATA_STATISTICS = 2;

    static {
        // Runs when the class loads, so AppCompat can load vector drawables from resources before
        // any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so the
     * statistics event is posted to that looper and handled after onCreate returns.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_HANDLE_DATA_STATISTICS:
                    // The mode is sent as its decimal text, e.g. a mode value of 3 is counted as
                    // "3".
                    AppStatistics.countEvent(getApplicationContext(), "unlock_mode", "mode",
                            String.valueOf(mUnlockMode));

                    Map<String, String> map = new HashMap<>();
                    map.put("mode", String.valueOf(mUnlockMode));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            mEnterMode = intent.getIntExtra("enter_mode", 0);
            isForgetPasswordMode = intent.getBooleanExtra("retrieve_password", false);
        }
        // Marks the first run as done; commit writes synchronously, so later reads of first_run in
        // this launch see false.
        SharedPreferences sharePref = getSharedPreferences("AppLockPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean("first_run",false);
        editor.commit();

        Log.d(TAG, "onCreate: mEnterMode=" + mEnterMode);
        // Setting a password, first time or from settings, must always show the lock UI, so only
        // other entry modes may skip it; when needJumpToHome returns true it has already finished
        // or redirected, and no window setup or receiver registration happens.
        if(mEnterMode != AppLockUtil.ENTER_SET_PASSWORD_MODE && mEnterMode != AppLockUtil.ENTER_SETTING_SET_PASSWORD_MODE
                && needJumpToHome()){
            return;
        }

        Window window = getWindow();
        // Must be requested before setContentView, otherwise the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transparent status and navigation bars, content laid out behind them
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before Lollipop only a translucent status bar is available; the navigation bar keeps
            // its colour.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_unlock);
        isEnterUnlock = true;

        // The receiver redraws the background on a theme change and closes the lock screen on
        // screen off or when home or recents is pressed.
        mFilter = new IntentFilter();
        mFilter.addAction("android.intent.action.LOCK_THEME_CHANGED");
        mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, mFilter);

        // Splash takes priority over security questions, which take priority over the unlock
        // fragment; the statistics event is sent only when the unlock fragment is shown.
        if (!checkNeedStartSplash() && !checkStartSecurityFragmet()) {
            startFragment();
            mHandler.sendEmptyMessage(MSG_HANDLE_DATA_STATISTICS);
        }
    }

    // Returns true when no lock UI is needed and the activity has already moved on
    private boolean needJumpToHome() {
        boolean needSplash = getSharedPreferences("AppLockPrefs",
                Context.MODE_PRIVATE).getBoolean("first_run", true);

        // hasPassword is true when AppLockUtil says the current unlock mode needs the lock UI;
        // with the splash flag cleared below, it alone decides the jump.
        int unLockMode = UnLockModeManager.getInstance().getUnLockMode(this);
        hasPassword = AppLockUtil.needDisplayLockUI(this, unLockMode);
        Log.d(TAG, "needJumpToHome hasPassword: " + hasPassword + ",needSplash:" + needSplash +
                ",mEnterMode:"+mEnterMode);

        // The splash flag is only logged; it does not affect the decision
        needSplash = false;

        boolean needJump = !needSplash && !hasPassword;

        if(needJump) {
            // Plugin callers get RESULT_OK with unlock_result 0 and the activity closes, handing
            // control back to the calling activity.
            if(mEnterMode == AppLockUtil.ENTER_LOCK_PLUGIN_MODE || mEnterMode == AppLockUtil.ENTER_LOCK_PLUGIN_CHILD_MODE){
                Intent intent = new Intent();
                intent.putExtra("unlock_result", 0);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // With storage permission the app opens OpenActivity at once; without it
                // permission is requested with code 2, and after a grant HomeActivity is opened
                // instead, from onResume or onRequestPermissionsResult.
                if (StringUtil.hasStoragePermission(this)) {
                    launchOpenActivity();
                } else {
                    needPermissionForHome = true;
                    StringUtil.requestStoragePermission(this, 2);
                }
            }
        }

        return needJump;
    }

    public int getEnterMode(){
        return mEnterMode;
    }

    /**
     * A reused instance rebuilds the unlock fragment, but the new intent's extras are not read, so
     * mEnterMode and isForgetPasswordMode keep the values from the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onNewIntent: mUnlockMode:" + mUnlockMode + " mEnterMode:" + mEnterMode);
        startFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume needPermissionForHome:"+needPermissionForHome);

        // Covers a grant made outside the dialog callback, e.g. on the app settings screen, once
        // the user returns.
        if(needPermissionForHome) {
            if (StringUtil.hasStoragePermission(this)) {
                launchHomeActivity();
            }
        }
        // Each resume clears AppLockUtil.needLockSelf, which onBackPressed sets just before
        // sending the user to the launcher.
        resetLockSelfState();
        checkStorageValid();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy==== hasPassword:" + hasPassword );
        // Detaches the root view's background drawable; the view is absent when onCreate returned
        // before setContentView.
        final View view = findViewById(R.id.unlock_layout);
        if (view != null) {
            view.setBackgroundDrawable(null);
        }

        if (InfoDataSource.getInstance(this) != null) {
            InfoDataSource.getInstance(this).close();
        }

        // Only unregister when onCreate reached registerReceiver; unregistering an unregistered
        // receiver throws.
        if (mFilter != null && mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Reads the current unlock mode and replaces unlock_content without a back stack entry, so the
     * previous fragment is discarded; an unknown mode returns early, leaving the UI, background
     * and permission state untouched. Example: UNLOCK_MODE_DIGITAL yields a DigitalFragment whose
     * arguments carry enter_mode and retrieve_password.
     */
    public void startFragment() {

        Fragment fragment;
        Bundle bundle = new Bundle();
        mUnlockMode = UnLockModeManager.getInstance().getUnLockMode(this);
        Log.d(TAG, "startFragment mUnlockMode:" + mUnlockMode);

        switch (mUnlockMode) {
            case UnLockModeManager.UNLOCK_MODE_PATTER:
                fragment = PatternFragment.newInstance();
                bundle.putInt("enter_mode", mEnterMode);
                bundle.putBoolean("retrieve_password", isForgetPasswordMode);
                fragment.setArguments(bundle);
                break;
            case UnLockModeManager.UNLOCK_MODE_GDFP:
            // All fingerprint variants share FingerFragment, which receives only the entry mode.
            case UnLockModeManager.UNLOCK_MODE_MAFP:
            case UnLockModeManager.UNLOCK_MODE_SLFP:
            case UnLockModeManager.UNLOCK_MODE_ANDM:
            case UnLockModeManager.UNLOCK_MODE_SAMSUNG:
                fragment = FingerFragment.newInstance();
                bundle.putInt("enter_mode", mEnterMode);
                fragment.setArguments(bundle);
                break;
            case UnLockModeManager.UNLOCK_MODE_DIGITAL:
                fragment = DigitalFragment.newInstance();
                bundle.putInt("enter_mode", mEnterMode);
                bundle.putBoolean("retrieve_password", isForgetPasswordMode);
                fragment.setArguments(bundle);
                break;
            default:
                return ;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.unlock_content, fragment, "UnlockFrag")
                .commit();

        // Refreshes the background for the new fragment, then asks for storage permission if it is
        // missing; the answer arrives in onRequestPermissionsResult with code 2.
        setBackground();

        checkStoragePermission();
    }

    /**
     * Shows SecurityFragment only for the set-questions and modify-questions entry modes, passing
     * the entry mode both as security_state and enter_mode, and returns true so onCreate skips the
     * unlock fragment; the fragment goes on the back stack via replaceFragment.
     */
    private boolean checkStartSecurityFragmet() {
        boolean appSecurity = false;
        Log.d(TAG, "checkStartSecurityFragmet: mEnterMode=" + mEnterMode);
        if (mEnterMode == AppLockUtil.ENTER_SETTING_SET_QUESTION_MODE
                || mEnterMode == AppLockUtil.ENTER_SETTING_MODIFY_QUESTIONS_MODE) {
            appSecurity = true;
            Fragment fragment = SecurityFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("security_state", mEnterMode);
            bundle.putInt("enter_mode", mEnterMode);
            fragment.setArguments(bundle);
            this.replaceFragment(fragment, "SecurityFragment");
            setBackground();
        }
        return appSecurity;
    }

    /**
     * Recomputes icon and label before handing the icon to ThemeUtils, so a theme-change broadcast
     * picks up the current magic style.
     */
    private void setBackground() {
        View mRootView = findViewById(R.id.unlock_layout);
        getMagictStyle();
        Log.d(TAG, "initUI ==>setBackgroundForContentView mAppIcon:" + mAppIcon + " label:" + mAppLabel);
        ThemeUtils.setBackgroundForContentView(this, mRootView, mAppIcon);
    }

    /**
     * Magic ids 1 to 5 each map to a fixed icon and label resource; any other id uses this app's
     * own icon and label from PackageManager. From Lollipop on, the getDrawable overload with a
     * null theme is used.
     */
    private void getMagictStyle() {
        int magicId = MagicUtil.getMagicId(this);
        switch (magicId) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mAppIcon = getResources().getDrawable(R.drawable.ic_calculator, null);
                } else {
                    mAppIcon = getResources().getDrawable(R.drawable.ic_calculator);
                }
                mAppLabel = getResources().getString(R.string.setting_magic_app_name1);
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mAppIcon = getResources().getDrawable(R.drawable.ic_record, null);
                } else {
                    mAppIcon = getResources().getDrawable(R.drawable.ic_record);
                }
                mAppLabel = getResources().getString(R.string.setting_magic_app_name2);
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mAppIcon = getResources().getDrawable(R.drawable.ic_radio, null);
                } else {
                    mAppIcon = getResources().getDrawable(R.drawable.ic_radio);
                }
                mAppLabel = getResources().getString(R.string.setting_magic_app_name3);
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mAppIcon = getResources().getDrawable(R.drawable.ic_notes, null);
                } else {
                    mAppIcon = getResources().getDrawable(R.drawable.ic_notes);
                }
                mAppLabel = getResources().getString(R.string.setting_magic_app_name4);
                break;
            case 5:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mAppIcon = getResources().getDrawable(R.drawable.ic_compass, null);
                } else {
                    mAppIcon = getResources().getDrawable(R.drawable.ic_compass);
                }
                mAppLabel = getResources().getString(R.string.setting_magic_app_name5);
                break;
            default:
                PackageManager pm = getPackageManager();
                try {
                    ApplicationInfo info = pm.getApplicationInfo(getPackageName(), 0);
                    mAppIcon = info.loadIcon(pm);
                    mAppLabel = (String) info.loadLabel(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    // On failure mAppIcon and mAppLabel keep their previous values, null on the
                    // first call.
                    Log.e(TAG, "initUI Exception:" + e.toString());
                    e.printStackTrace();
                }
        }
    }

    /**
     * Unlike startFragment, the replacement is added to the back stack, so popping it restores the
     * previous fragment.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.unlock_content, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    public Drawable getAppIcon(){
        return mAppIcon;
    }

    public String getAppLabel(){
        return mAppLabel;
    }

    /**
     * super.onBackPressed is never called; every back action is decided here by listener type and
     * entry mode.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: mEnterMode:" + mEnterMode);
        // A registered SecurityFragment receives the support FragmentManager so it can handle back
        // itself.
        if (null != mBackKeyListener && mBackKeyListener instanceof SecurityFragment) {
            FragmentManager fm = getSupportFragmentManager();
            Log.d(TAG, "onBackPressed: fm=" + fm);
            if (mEnterMode == AppLockUtil.ENTER_SETTING_SET_QUESTION_MODE
                    || mEnterMode == AppLockUtil.ENTER_SETTING_MODIFY_QUESTIONS_MODE) {
                finish();
            }
            if (fm != null) {
                mBackKeyListener.onBackPressed(fm);
            } else {
                finish();
            }
        } else {
            // In plugin or lock-self mode back goes to the launcher instead of closing, and
            // needLockSelf is raised until the next onResume clears it.
            if (mEnterMode == AppLockUtil.ENTER_LOCK_PLUGIN_MODE
                    || mEnterMode == AppLockUtil.ENTER_LOCK_SELF_MODE) {
                AppLockUtil.needLockSelf = true;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            } else if (mEnterMode == AppLockUtil.ENTER_LOCK_PLUGIN_CHILD_MODE){
                finish();
            } else {
                // All other entry modes leave the handling to ActivityCollector.
                ActivityCollector.removeSpecificActivity();
            }
        }
    }

    /**
     * Shows SplashFragment when first_run is true, which is also the default when the key is
     * missing, and returns that flag; the splash later continues through
     * onRequestPermissionsResult.
     */
    private boolean checkNeedStartSplash() {
        SharedPreferences sharePref = this.getSharedPreferences("AppLockPrefs",
                Context.MODE_PRIVATE);
        boolean needSplash = sharePref.getBoolean("first_run", true);
        Log.d(TAG, "checkNeedStartSplash: " + needSplash);
        if (needSplash) {
            Fragment fragment = SplashFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.unlock_content, fragment, "SplashFrag")
                    .commit();
        }
        return needSplash;
    }

    /**
     * Uses request code 3; onRequestPermissionsResult takes no action for that code.
     */
    public void checkCameraPermission() {
        if (!StringUtil.hasCameraPermission(this)) {
            StringUtil.requestCameraPermission(this, 3);
        }
    }

    public void checkStoragePermission() {
        if (!StringUtil.hasStoragePermission(this)) {
            StringUtil.requestStoragePermission(this, 2);
        }
    }

    /**
     * MEDIA_SHARED means external storage is shared over USB mass storage and not usable by the
     * app; the dialog cannot be cancelled and its button ends the process.
     */
    public void checkStorageValid() {
        String storageState = Environment.getExternalStorageState();
        Log.d(TAG, "checkStorageValid storageState: " + storageState);
        if (storageState.equals(Environment.MEDIA_SHARED)) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.alert_storage_invalid)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
        }
    }

    /**
     * Finishing removes the lock screen from the task, so back from home does not return to it.
     */
    public void launchHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same as launchHomeActivity but for OpenActivity, used when no lock is needed and permission
     * is already held.
     */
    public void launchOpenActivity() {
        Intent intent = new Intent(this, OpenActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Code 2 is the storage request made from several places here, code 3 the camera request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                Log.d(TAG, "onRequestPermissionsResult: grantResults.length=" + grantResults.length);
                // An empty result array, as when the request is interrupted, is treated as a
                // denial and shows the settings dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if(needPermissionForHome) {
                        launchHomeActivity();
                        return;
                    }

                    // Only the first attached fragment is checked; a SplashFragment continues to
                    // home, any other fragment stays as it is.
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        Fragment fragment = fragments.get(0);
                        Log.d(TAG, "onRequestPermissionsResult: fragment size:" + fragments.size());
                        if (fragment instanceof SplashFragment) {
                            SplashFragment splashFragment = (SplashFragment) fragment;
                            splashFragment.launchHomeActivity();
                        }
                    }
                } else {
                    showAlertDialog();
                }
                break;

            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //nothing to do
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the settings screen re-runs the permission check, which asks again if the
        // user still did not grant it.
        if (requestCode == REQUEST_APP_SETTINGS) {
            // Re-check the storage permission after returning from the app settings screen
            checkStoragePermission();
        }
    }

    /**
     * OK opens this app's settings screen for a result so onActivityResult can re-check; Cancel
     * closes the lock screen.
     */
    private void showAlertDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.alert_storage_permission)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(StringUtil.getAppSettingsIntent(UnlockActivity.this), REQUEST_APP_SETTINGS);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        dialog.show();
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        this.mBackKeyListener = listener;
    }

    /**
     * Implemented by fragments that handle back themselves; onBackPressed calls it only for a
     * SecurityFragment.
     */
    public interface OnBackKeyListener {
        void onBackPressed(FragmentManager fm);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.LOCK_THEME_CHANGED")) {
                setBackground();
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Only the homekey and recentapps reasons close the lock screen; other reasons and
                // a missing extra are ignored.
                String reason = intent.getStringExtra("reason");
                if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                    finish();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off closes the lock screen regardless of entry mode.
                finish();
            }
        }
    };

    /**
     * Called on every resume to undo the needLockSelf flag raised by onBackPressed.
     */
    private void resetLockSelfState() {
        Log.d(TAG, "resetLockSelfState: needLockSelf to false ");
        AppLockUtil.needLockSelf = false;
    }
}
