/*
 * Shows a full-screen preview of one wallpaper entry, received as the "themeInfo" extra, and lets
 * the user apply it. Applying writes the entry's drawableName under "theme_drawable_name" and
 * broadcasts LOCK_THEME_CHANGE, so an open LockThemeActivity re-marks its grid; it then starts
 * UnlockActivity and finishes. onCreate expects the extra to be present.
 */
package com.alsatec.galleryvault.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.tools_privacyspacy.BaseActivity;

public class LockThemePreviewActivity extends BaseActivity {

    private Context mContext;
    private Toolbar mToolbar;
    private LockThemeData mLockThemeData;
    private RelativeLayout mRelativeLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature must be called before setContentView adds content, so this has to stay
        // ahead of the layout inflation below.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // On API 21 and above, the layout draws under transparent status and navigation bars, so
        // the wallpaper preview fills the whole screen.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// 底部导航栏

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        mContext = this;

        isEnterUnlock = true;

        setContentView(R.layout.activity_lock_theme_preview);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setNavigationIcon(R.drawable.ic_base_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Only positions 1 to 5 of the grid open this screen, so drawableId here is one of the
        // wallpaper resources set in getThemeData.
        mLockThemeData = (LockThemeData)intent.getSerializableExtra("themeInfo");

        mRelativeLayout = (RelativeLayout) findViewById(R.id.bg_preview);
        mRelativeLayout.setBackgroundResource(mLockThemeData.drawableId);
        Button btn = (Button) findViewById(R.id.btn_apply);
        btn.setBackgroundResource(R.drawable.btn_apply);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences =  mContext.getSharedPreferences("theme", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("theme_drawable_name", mLockThemeData.drawableName);
                // Committed before the broadcast so the receiver in LockThemeActivity reads the
                // new name when it re-marks the list.
                editor.commit();
                Intent intent = new Intent();
                intent.setAction(LockThemeActivity.LOCK_THEME_CHANGE);
                mContext.sendBroadcast(intent);

                Intent unlockIntent = new Intent(mContext, UnlockActivity.class);
                unlockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                unlockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(unlockIntent);

                // Finishing after starting UnlockActivity keeps the preview off the back stack.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mToolbar.setTitle(R.string.title_lock_theme_preview);
    }
}
