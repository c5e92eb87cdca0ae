/*
 * Runs the settings and gallery screen for photos taken when someone peeks at the device. onCreate
 * builds the view and theme, then asks the presenter to load photos, and the presenter's result
 * comes back through setPeepPhotos. setPeepPhotos fills both the adapter and the PeepCache, so the
 * delete dialog reads the same list the grid shows. The grid, the auto-take switch, the times
 * picker and the delete dialog share the presenter and the selected-times index.
 */
package com.alsatec.galleryvault.peep;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.peep.adapter.PeepPhotoAdapter;
import com.alsatec.galleryvault.peep.bean.PeepCache;
import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.galleryvault.peep.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoMVP;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoPresenterImpl;
import com.alsatec.galleryvault.peep.utils.PeepSetting;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeTools;
import com.alsatec.tools.theme.ThemeType;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.animation.overscroll.OverScrollDecoratorHelper;
import com.alsatec.tools_privacyspacy.animation.recyclerview.ScaleInAnimator;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;
import com.alsatec.tools_privacyspacy.widget.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, the adapter's item listener and the MVP view, so every callback
 * lands on one instance that owns the views and the presenter.
 */
public class PeepHomeActivity extends BaseActivity implements View.OnClickListener, OnRvItemClickListener,
        PeepPhotoMVP.PeepPhotoView {

    private static final String TAG = "PeepHomeActivity";
    private PeepPhotoAdapter mPeepPhotoAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mPeepTime;
    private Switch mPeepSwitch;
    private ImageView mPeepDelete;
    private TextView mPeepEmpty;
    /**
     * Labels for the three choices "2", "3" and "5" followed by the same suffix string, shown both
     * in the picker and in mPeepTime.
     */
    private String[] mPeepTimesStr;
    /**
     * An index into mPeepTimesStr, from 0 to 2, not the count itself: choosing the "5" entry
     * stores 2.
     */
    private int mSelectedPeepTime;
    private PeepPhotoPresenterImpl mPeepPhotoPresenter;

    private RelativeLayout mPeepRootView;
    private RelativeLayout mSwitchLayout;
    private RelativeLayout mTimeSettingLayout;
    private TextView mSwitchTitle;
    private TextView mPeepTimesTitle;
    private TextView mDeleteTitle;
    private TextView mDivideView1;
    private TextView mDivideView2;
    private RelativeLayout mDeleteLayout;


    static {
        // Sets a process-wide AppCompat flag once, when the class loads, so it is already on
        // before any layout of this screen inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peep_home);
        // Must be created before loadPeepPhotos and before any setPeepPhotos call, because
        // setPeepPhotos calls updatePeepPhotos on it.
        mPeepPhotoPresenter = new PeepPhotoPresenterImpl(this, this);

        List<String> mPeepTimes = new ArrayList<>();
        mPeepTimes.add("2" + getString(R.string.peep_times_set));
        mPeepTimes.add("3" + getString(R.string.peep_times_set));
        mPeepTimes.add("5" + getString(R.string.peep_times_set));
        // Built before initView, which indexes this array with the stored setting.
        mPeepTimesStr = mPeepTimes.toArray(new String[mPeepTimes.size()]);
        // The stored value must fall between 0 and 2, or the lookup in initView throws
        // ArrayIndexOutOfBoundsException.
        mSelectedPeepTime = PeepSetting.getTimesSetting(this);
        Log.d(TAG, "onCreate: mSelectedPeepTime=" + mSelectedPeepTime);
        // initView has to run before applyTheme, which colours the views that initView looks up;
        // in the other order those fields are still null.
        initView();
        applyTheme();
        mPeepPhotoPresenter.loadPeepPhotos();
    }

    private void initView() {
        Log.d(TAG, "initView: ");
        initToolBar();
        initReclerView();
        mPeepRootView = (RelativeLayout) findViewById(R.id.peep_root_view);
        mSwitchLayout = (RelativeLayout) findViewById(R.id.peep_switch_layout);
        mTimeSettingLayout = (RelativeLayout) findViewById(R.id.peep_time_setting_layout);
        mDeleteLayout = (RelativeLayout) findViewById(R.id.peet_photo_delete_layout);

        mDivideView1 = (TextView) findViewById(R.id.divide_1);
        mDivideView2 = (TextView) findViewById(R.id.divide_2);
        mPeepEmpty = (TextView) findViewById(R.id.peep_empty);
        mPeepTimesTitle = (TextView) findViewById(R.id.peep_times_title);
        mPeepTime = (TextView) findViewById(R.id.peep_times);
        mSwitchTitle = (TextView) findViewById(R.id.switch_title);
        mDeleteTitle = (TextView) findViewById(R.id.delete_title);
        // Shows the label for the saved index; for example, a stored 1 displays the "3" entry.
        mPeepTime.setText(mPeepTimesStr[mSelectedPeepTime]);

        //为textview 添加drawableTop属性
        Drawable drawable = getResources().getDrawable(R.drawable.ic_media_photo_empty);
        // The relative form puts the drawable in the top slot, which applyTheme later reads back
        // as index 1 of getCompoundDrawables.
        mPeepEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        mPeepEmpty.setText(R.string.photo_select_empty_tip);
        mPeepSwitch = (Switch) findViewById(R.id.peep_switch);
        // The listener is attached before setChecked below, so restoring a saved value that
        // differs from the layout default fires it once and writes that same value back.
        mPeepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PeepSetting.setAutoTakeSetting(PeepHomeActivity.this, mPeepSwitch.isChecked());
            }
        });
        mPeepSwitch.setChecked(PeepSetting.getAutoTakeSetting(this));
        // Only the icon, not the whole row, opens the times picker; onClick switches on the view
        // id.
        findViewById(R.id.peep_time_setting_icon).setOnClickListener(this);
        mPeepDelete = (ImageView) findViewById(R.id.peep_photo_delete_icon);
        mPeepDelete.setOnClickListener(this);
    }

    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.top_bar);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getString(R.string.peep_first_toolbar_title));
        // Tapping the title closes the screen, through the toolbar_title case in onClick.
        mToolbarTitle.setOnClickListener(this);
    }

    private void initReclerView() {
        // Two columns; the spacing is passed to GridItemDecoration as a single pixel value.
        final int COLUMN_COUNT = 2;
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, COLUMN_COUNT);
        int spacingInPixels = getResources().getDimensionPixelOffset(R.dimen.select_cover_item_spacing);
        // Listeners are set on the adapter before it is attached, so the first bound items already
        // report clicks.
        mPeepPhotoAdapter = new PeepPhotoAdapter(this);
        mPeepPhotoAdapter.setOnRvItemOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.peep_photo_recyclerview);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new GridItemDecoration(spacingInPixels));
        mRecyclerView.setItemAnimator(new ScaleInAnimator(new DecelerateInterpolator()));
        mRecyclerView.setAdapter(mPeepPhotoAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, 0);
    }

    private void applyTheme() {
        // Each colour is applied only when the theme returns an item for it, and the layout's own
        // colour stays otherwise.
        ThemeTools themeTools = ThemeTools.getIns(this);
        //主界面背景色
        ThemeItem activityBgColor = themeTools.readThemeItem(ThemeType.ACTIVITY_CARD_BG_COLOR);
        if (activityBgColor != null) {
            mPeepRootView.setBackgroundColor(activityBgColor.getColor());
        }

        //标题栏背景色
        ThemeItem toolbarColor = themeTools.readThemeItem(ThemeType.TOOLBAR_BG_COLOR);
        if (toolbarColor != null) {
            StatusBarCompat.compat(this, toolbarColor.getColor());
            mToolbar.setBackgroundColor(toolbarColor.getColor());
        }

        //空视图文字颜色
        ThemeItem emptyTextColor = themeTools.readThemeItem(ThemeType.EMPTY_TEXT_COLOR);
        if (emptyTextColor != null) {
            mPeepEmpty.setTextColor(emptyTextColor.getColor());
        }

        //空视图icon颜色
        ThemeItem emptyImageColor = themeTools.readThemeItem(ThemeType.EMPTY_ICON_COLOR);
        if (emptyImageColor != null) {
            // Index 1 is the top drawable set in initView; the null check covers a TextView with
            // no top drawable.
            Drawable empty = mPeepEmpty.getCompoundDrawables()[1];
            if (empty != null) {
                // SRC_IN keeps the icon's shape and replaces its pixels with the theme colour.
                empty.setColorFilter(emptyImageColor.getColor(), PorterDuff.Mode.SRC_IN);
            }
        }

        //item title颜色
        ThemeItem titleColor = themeTools.readThemeItem(ThemeType.ITEM_TITLE_COLOR);
        if (titleColor != null) {
            mSwitchTitle.setTextColor(titleColor.getColor());
            mPeepTimesTitle.setTextColor(titleColor.getColor());
            mDeleteTitle.setTextColor(titleColor.getColor());
        }

        //item sub title颜色
        ThemeItem subTitleColor = themeTools.readThemeItem(ThemeType.ITEM_SUB_TITLE_COLOR);
        if (subTitleColor != null) {
            mPeepTime.setTextColor(subTitleColor.getColor());
        }

        //item分隔色
        ThemeItem dividerColor = themeTools.readThemeItem(ThemeType.DIVIDER_COLOR);
        if (dividerColor != null) {
            mDivideView1.setBackgroundColor(dividerColor.getColor());
            mDivideView2.setBackgroundColor(dividerColor.getColor());
        }

        //item背景
        ThemeItem itemBgColor = themeTools.readThemeItem(ThemeType.BODY_BG_COLOR);
        if (itemBgColor != null) {
            mSwitchLayout.setBackgroundColor(itemBgColor.getColor());
            mTimeSettingLayout.setBackgroundColor(itemBgColor.getColor());
            mDeleteLayout.setBackgroundColor(itemBgColor.getColor());
        }
    }

    @Override
    public void onClick(View v) {
        // An id with no matching case is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.peep_photo_delete_icon:
                createDeleteDialog();
                break;
            case R.id.peep_time_setting_icon:
                Log.d(TAG, "onClick: peep_time_setting_icon");
                createTimesDialog();
                break;
            case R.id.toolbar_title:
                finish();
                break;
        }
    }

    private void createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message;
        // An empty or released adapter gets an information-only dialog whose OK button has no
        // action.
        if (mPeepPhotoAdapter == null || mPeepPhotoAdapter.getItemCount() <= 0) {
            message = getString(R.string.peep_delete_dialog_empt_message);
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            message = getString(R.string.peep_delete_dialog_message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes the list held in PeepCache, which setPeepPhotos keeps in step with
                    // the adapter, rather than reading the adapter itself.
                    mPeepPhotoPresenter.deletePeepPhotos(PeepCache.getInstance().getmPeepPhotoList());
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.setMessage(message);
        builder.show();
    }

    private void createTimesDialog() {
        Log.d(TAG, "createTimesDialog: ");
        new AlertDialog.Builder(this)
                .setTitle(R.string.peep_first_times_title)//设置对话框的标题
                .setSingleChoiceItems(mPeepTimesStr, mSelectedPeepTime, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the index to PeepSetting, then updates the field and the label so
                        // the next dialog opens on the new choice without re-reading the setting.
                        PeepSetting.setTimesSetting(PeepHomeActivity.this, which);
                        mSelectedPeepTime = which;
                        mPeepTime.setText(mPeepTimesStr[which]);
                        // Dismissing on the first tap makes a single choice commit at once, with
                        // no confirm button.
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onRvItemClick(View view, int position) {
        //点击图片后
        Intent intent = new Intent(this, PeepDisplayActivity.class);
        // The grid position is passed under the key "page_positon", and PeepDisplayActivity has to
        // read the same key to open on that photo.
        intent.putExtra("page_positon", position);
        startActivity(intent);
    }

    @Override
    public void onRvItemLongClick(View view, int position) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released and nulled here, and the null checks in setPeepPhotos and
        // createDeleteDialog skip it if either runs after destroy.
        if (mPeepPhotoAdapter != null) {
            mPeepPhotoAdapter.release();
            mPeepPhotoAdapter = null;
        }
    }

    @Override
    public void setPeepPhotos(List<PeepPhoto> peepPhotos) {
        Log.d(TAG, "setPeepPhotos: peepPhotos=" + peepPhotos);
        // A null or empty list shows the empty view and hides both the grid and the delete icon;
        // the adapter and cache keep whatever they held before.
        if (peepPhotos == null || peepPhotos.isEmpty()) {
            mPeepEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mPeepDelete.setVisibility(View.GONE);
        } else if (mPeepPhotoAdapter != null) {
            mPeepDelete.setVisibility(View.VISIBLE);
            mPeepEmpty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mPeepPhotoAdapter.setPeepPhotoList(peepPhotos);
            // Caches the same list reference the adapter got, which the delete dialog and the
            // display screen can then reach.
            PeepCache.getInstance().setmPeepPhotoList(peepPhotos);
            // Runs only after the adapter and cache hold the new list.
            mPeepPhotoPresenter.updatePeepPhotos(1);
        }
    }

    @Override
    public void showComplete(String completeMsg) {
        // Presenter success and error messages both appear as short toasts and are not stored.
        Toast.makeText(this, completeMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }
}
