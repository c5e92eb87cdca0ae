/*
 * Shows a lock screen over another app. It reads the target package from the launching intent,
 * paints the background from that app's icon, and loads a pattern, digit or fingerprint fragment
 * chosen by the mode stored in UnLockModeManager. A receiver registered in onCreate and
 * unregistered in onDestroy closes the screen on an exit broadcast or the home key, and passes a
 * wrong-password broadcast to the pattern or digit fragment. Pressing back reports an exit to
 * AppLockBootService and opens the home screen. getAppIcon and getAppLabel return what
 * blurBackground loaded, or null if the package lookup failed.
 */
package com.alsatec.galleryvault.applock.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.pattern.PatternFragment;
import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

public class FingerHideActivity extends BaseActivity {

    private static final String TAG = "AppLockBootServiceHide";
    private Context mContext;
    private String mAppPkg;
    private Drawable mAppIcon;
    private String mAppLabel;

    private LockReceiver mLockReceiver;
    private int mUnlockMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Android requires requestFeature before setContentView and throws if content has already
        // been added, so this step must stay above setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // setStatusBarColor exists only from Lollipop on and works only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. The translucent flags are cleared and the layout
        // flags let content draw behind the transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.clearFlags(flags);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_finger_hide);
        mContext = this;
        if (getIntent() != null)
            mAppPkg = getIntent().getStringExtra("packagename");
        Log.d(TAG, "onCreate: mAppPkg:" + mAppPkg);
        // Must run after setContentView, because it looks up unlock_layout in the inflated layout.
        blurBackground();

        isEnterUnlock = true;
        mUnlockMode = UnLockModeManager.getInstance().getUnLockMode(FingerHideActivity.this);
        // Placed after the package is read, since every fragment gets mAppPkg in its arguments.
        startFragment(mUnlockMode);

        mLockReceiver = new LockReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_EXIT_APP_UNLOCK");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("password_incorrect");
        // Only senders holding this permission can deliver these broadcasts. The null handler
        // means onReceive runs on the main thread, where touching fragments is allowed.
        registerReceiver(mLockReceiver, filter, "com.alsatec.galleryvault.permission.APP_LOCK", null);
    }

    @Override
    protected void onDestroy() {
        if (mLockReceiver != null) {
            unregisterReceiver(mLockReceiver);
        }
        // Drops the icon-based background set by blurBackground. The view is looked up before
        // super.onDestroy tears the activity down.
        findViewById(R.id.unlock_layout).setBackgroundDrawable(null);
        super.onDestroy();
    }

    /**
     * Every supported mode builds the same two arguments, enter_mode and packagename, and differs
     * only in the fragment class. All five fingerprint-style modes share FingerFragment.
     */
    private void startFragment(int mode) {
        Fragment frag;
        Bundle data = new Bundle();
        switch (mode) {
            case UnLockModeManager.UNLOCK_MODE_PATTER:
                frag = PatternFragment.newInstance();
                data.putInt("enter_mode", AppLockUtil.ENTER_LOCK_APP_MODE);
                data.putString("packagename", mAppPkg);
                frag.setArguments(data);
                break;
            case UnLockModeManager.UNLOCK_MODE_DIGITAL:
                frag = DigitalFragment.newInstance();
                data.putInt("enter_mode", AppLockUtil.ENTER_LOCK_APP_MODE);
                data.putString("packagename", mAppPkg);
                frag.setArguments(data);
                break;
            case UnLockModeManager.UNLOCK_MODE_GDFP:
            case UnLockModeManager.UNLOCK_MODE_MAFP:
            case UnLockModeManager.UNLOCK_MODE_SLFP:
            case UnLockModeManager.UNLOCK_MODE_ANDM:
            case UnLockModeManager.UNLOCK_MODE_SAMSUNG:
                frag = FingerFragment.newInstance();
                data.putString("packagename", mAppPkg);
                data.putInt("enter_mode", AppLockUtil.ENTER_LOCK_APP_MODE);
                frag.setArguments(data);
                break;
            // An unknown mode returns without a transaction, so unlock_content stays empty and no
            // unlock input is shown.
            default:
                return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // replace rather than add keeps at most one fragment in unlock_content. LockReceiver finds
        // that fragment by this container id, not by its tag. The transaction is not added to the
        // back stack, so back goes straight to onBackPressed's exit path.
        fm.beginTransaction().replace(R.id.unlock_content, frag, "UnlockFrag").commit();
    }

    private void blurBackground (){
        View mRootView = findViewById(R.id.unlock_layout);
        PackageManager pm = getPackageManager();
        try {
            // If the package is unknown, the catch returns before the background is set, and
            // mAppIcon and mAppLabel stay null for the getters.
            ApplicationInfo appInfo = pm.getApplicationInfo(mAppPkg, 0);
            mAppIcon = appInfo.loadIcon(pm);
            mAppLabel = appInfo.loadLabel(pm).toString();

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "initUI Exception:" + e.toString());
            return;
        }
        Log.d(TAG, "initUI ==>setBackgroundForContentView mAppIcon:" + mAppIcon+" label:"+mAppLabel);
        ThemeUtils.setBackgroundForContentView(this,mRootView, mAppIcon);
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public String getAppLabel(){
        return mAppLabel;
    }

    @Override
    public void onBackPressed() {
        // Because no fragment transaction is on the back stack, super finishes this activity. The
        // lines after it still run and report the exit to the service.
        super.onBackPressed();
        Intent intent = new Intent(mContext, AppLockBootService.class);
        intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
        intent.putExtra("unlock_feedback", UnLockModeManager.FINGER_LOCK_EXIT_ACTION);
        mContext.startService(intent);
        AppLockUtil.needLockSelf = true;
        Intent home = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK is needed because the home intent is sent from mContext. Going home keeps the
        // locked app from showing once this screen closes.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        mContext.startActivity(home);
    }


    /**
     * This is an inner class rather than a static one, so it can call finish and
     * getSupportFragmentManager on the enclosing activity.
     */
    class LockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "LockReceiver onReceive action:" + action);
            if (action.equals("ACTION_EXIT_APP_UNLOCK")) {
                FingerHideActivity.this.finish();
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The system puts "homekey" in the reason extra when the home button closes
                // dialogs. Other reasons leave the lock screen open.
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    FingerHideActivity.this.finish();
                }
            }else if (action.equals("password_incorrect") ){
                try{
                    FragmentManager fm = getSupportFragmentManager();
                    // A fingerprint fragment, or an empty container, matches neither branch, so
                    // the broadcast has no effect in those modes.
                    Fragment fragment = fm.findFragmentById(R.id.unlock_content);
                    Log.d(TAG, "onReceive: fragment instanceof PatternFragment=" + (fragment instanceof PatternFragment));
                    if(fragment instanceof PatternFragment){
                        ((PatternFragment) fragment).onPassWordIncorrect();
                    } else if(fragment instanceof DigitalFragment){
                        ((DigitalFragment) fragment).onPassWordIncorrect();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
