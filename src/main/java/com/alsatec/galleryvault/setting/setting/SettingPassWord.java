/*
 * Lock-credential settings screen that shows either a fingerprint switch row or the password and
 * security-question rows. onCreate reads the fingerprint mode once, binds the views and applies
 * theme colors. onResume then calls setViewState each time the screen returns, re-reading from
 * AppLockUtil whether a password and a question exist and updating visibility and labels. Row
 * clicks open UnlockActivity with an enter_mode extra picked from those cached flags, while the
 * switch writes the finger lock state straight back through AppLockUtil.
 */
package com.alsatec.galleryvault.setting.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.galleryvault.util.LockUtils;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeTools;
import com.alsatec.tools.theme.ThemeType;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;

public class SettingPassWord extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "SettingPassWord";
    private static final String SETTING_SET_QUESTION = "setting_set_question";
    private Toolbar mToolbar;
    /**
     * Cached by setViewState on every resume; startPasswordActivity reads it to choose between the
     * set and modify modes.
     */
    private boolean mHasSetPassword;
    /**
     * Cached together with mHasSetPassword; it decides the question row label and the mode
     * startQuestionActivity sends.
     */
    private boolean mHasSetQuestion;
    private RelativeLayout mPasswordlayout;
    private RelativeLayout mQuestionlayout;
    private TextView mPasswordView, mQuestionView;
    private ImageView mPasswordRow, mQuestionRow;
    private TextView mToolbarTitle;
    private TextView mSeperatorView1;
    private TextView mSeperatorView2;
    private LinearLayout mRootView;
    private RelativeLayout mFingerlayout;
    private Switch mFingerSwitch;
    private TextView mFingerText;
    /**
     * Set only in onCreate and not refreshed on resume, so the finger or password layout stays
     * fixed for the life of this activity instance.
     */
    private boolean isFinger;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_password);
        isFinger = LockUtils.checkIsFigerMode(this);
        // initView must run before applyTheme, which dereferences the view fields it assigns.
        initView();
        applyTheme();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Refreshing here rather than in onCreate updates the labels after returning from
        // UnlockActivity, e.g. "set password" becomes "modify password" once one is saved.
        setViewState();
    }

    private void initView() {
        mFingerlayout = (RelativeLayout) findViewById(R.id.fingerlayout);
        mPasswordlayout = (RelativeLayout) findViewById(R.id.passwordlayout);
        mQuestionlayout = (RelativeLayout) findViewById(R.id.questionlayout);
        mFingerSwitch = (Switch) findViewById(R.id.fingerswitch);
        mPasswordRow = (ImageView) findViewById(R.id.itme_row1);
        mQuestionRow = (ImageView) findViewById(R.id.itme_row2);
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not fire onCheckedChanged and write the value back.
        mFingerSwitch.setChecked(AppLockUtil.getFingerLockState(this));
        mFingerSwitch.setOnCheckedChangeListener(this);
        mFingerText = (TextView) findViewById(R.id.fingertext);
        mRootView = (LinearLayout) findViewById(R.id.root_view);
        mToolbar = (Toolbar) findViewById(R.id.top_bar);

        mSeperatorView1 = (TextView) findViewById(R.id.seperator1);
        mSeperatorView2 = (TextView) findViewById(R.id.seperator2);
        mPasswordView = (TextView) findViewById(R.id.password);
        mQuestionView = (TextView) findViewById(R.id.question);

        mPasswordView.setOnClickListener(this);
        mQuestionView.setOnClickListener(this);

        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getString(R.string.setting_password));
        // Tapping the title closes the screen.
        mToolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Each theme key is read on its own, and a null item leaves that group with the colors from
     * the layout. The question text color is not set here; setPasswordViewDate applies it, and
     * only when a password exists.
     */
    private void applyTheme() {
        Log.d(TAG, "applyTheme: ");
        ThemeTools themeTools = ThemeTools.getIns(this);
        ThemeItem themeItem = null;
        //设置根视图背景色
        themeItem = themeTools.readThemeItem(ThemeType.ACTIVITY_BG_COLOR);
        if (themeItem != null) {
            mRootView.setBackgroundColor(themeItem.getColor());
            mFingerlayout.setBackgroundColor(themeItem.getColor());
            mPasswordlayout.setBackgroundColor(themeItem.getColor());
            mQuestionlayout.setBackgroundColor(themeItem.getColor());
        }

        //设置toolbar背景色
        themeItem = themeTools.readThemeItem(ThemeType.TOOLBAR_BG_COLOR);
        if (themeItem != null) {
            // The status bar is tinted with the same color as the toolbar.
            StatusBarCompat.compat(this, themeItem.getColor());
            mToolbar.setBackgroundColor(themeItem.getColor());
        }

        //设置分割线
        themeItem = themeTools.readThemeItem(ThemeType.DIVIDER_COLOR);
        if (themeItem != null) {
            mSeperatorView1.setBackgroundColor(themeItem.getColor());
            mSeperatorView2.setBackgroundColor(themeItem.getColor());
        }
        //设置条目标题颜色
        themeItem = themeTools.readThemeItem(ThemeType.ITEM_TITLE_COLOR);
        if (themeItem != null) {
            mFingerText.setTextColor(themeItem.getColor());
            mPasswordView.setTextColor(themeItem.getColor());
        }
    }

    private void setViewState() {
        mHasSetPassword = AppLockUtil.hasSetPassword(this);
        mHasSetQuestion = AppLockUtil.hasSetQuestion(this);
        // Boolean resource, so its value can differ by resource configuration such as locale; it
        // decides whether the question row is offered.
        boolean question_support_language = getApplicationContext().getResources().getBoolean(R.bool.password_question_support);
        Log.d(TAG, "setViewState: mHasSetPassword=" + mHasSetPassword + ",mHasSetQuestion=" + mHasSetQuestion);
        // Fingerprint mode hides both password rows and the first separator, leaving only the
        // switch row.
        if (isFinger) {
            mPasswordlayout.setVisibility(View.GONE);
            mQuestionlayout.setVisibility(View.GONE);
            mSeperatorView1.setVisibility(View.GONE);
            mFingerlayout.setVisibility(View.VISIBLE);
            setFingerPrintViewDate();
        } else {
            mFingerlayout.setVisibility(View.GONE);
            // When questions are supported, the password row and second separator are made
            // visible; otherwise the question row and second separator are hidden.
            if (question_support_language) {
                mPasswordlayout.setVisibility(View.VISIBLE);
                mSeperatorView2.setVisibility(View.VISIBLE);
            } else {
                mQuestionlayout.setVisibility(View.GONE);
                mSeperatorView2.setVisibility(View.GONE);
            }
            mSeperatorView1.setVisibility(View.VISIBLE);
            setPasswordViewDate();

        }

    }

    private void setFingerPrintViewDate() {

    }

    /**
     * The question row is enabled, with its arrow, only once a password exists. Example: a saved
     * password and no question give "modify password", an enabled question row and "set question";
     * no password gives "set password" and a disabled row without an arrow.
     */
    private void setPasswordViewDate() {
        if (mHasSetPassword) {
            mPasswordView.setText(R.string.setting_modify_password);
            mQuestionView.setEnabled(true);
            mQuestionRow.setVisibility(View.VISIBLE);
            // The theme title color is applied here because applyTheme does not color
            // mQuestionView.
            ThemeTools themeTools = ThemeTools.getIns(this);
            //设置条目标题颜色
            ThemeItem themeItem = themeTools.readThemeItem(ThemeType.ITEM_TITLE_COLOR);
            if (themeItem != null) {
                mQuestionView.setTextColor(themeItem.getColor());
            }
        } else {
            mPasswordView.setText(R.string.setting_set_password);
            mQuestionView.setEnabled(false);
            mQuestionRow.setVisibility(View.GONE);
        }
        if (mHasSetQuestion) {
            mQuestionView.setText(R.string.setting_modify_question);
        } else {
            mQuestionView.setText(R.string.setting_set_question);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.password:
                startPasswordActivity();
                break;
            case R.id.question:
                startQuestionActivity();
                break;
            default:
                break;
        }
    }

    /**
     * The mode comes from mHasSetPassword as cached at the last resume.
     */
    private void startPasswordActivity() {
        Intent intent = new Intent(this, UnlockActivity.class);
        // 8: 修改密码, 7: 设置密码
        if (mHasSetPassword) {
            intent.putExtra("enter_mode", 8);
        } else {
            intent.putExtra("enter_mode", 7);
        }
        startActivity(intent);
    }

    /**
     * The question text is disabled while no password exists, so this normally runs only after one
     * is set.
     */
    private void startQuestionActivity() {

        Intent intent = new Intent(this, UnlockActivity.class);
        // 10: 修改密保问题, 9: 设置密保问题
        if (mHasSetQuestion) {
            intent.putExtra("enter_mode", 10);
        } else {
            intent.putExtra("enter_mode", 9);
        }
        startActivity(intent);

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each toggle is persisted at once, with no confirmation step.
        AppLockUtil.setFingerLockState(SettingPassWord.this, isChecked);
    }
}
