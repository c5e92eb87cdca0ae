/*
 * Shows privacy photos one per page in a ViewPager fed by a PhotoPresenter. The intent extras
 * decide which load the presenter runs, and its MediaMvp.PhotoView callbacks fill the adapter and
 * the "n/total" title. A tap on a page toggles the toolbar and bottom bar with fade-and-slide
 * animations, and an RxJava timer hides them again two seconds after they appear. The bottom
 * buttons act on the current page only: share directly, or delete or restore after a confirm
 * dialog, each passing a one-item list to the presenter. Progress for those jobs arrives as
 * ProcessEvent posts on EventBus; the activity is registered from onCreate to onDestroy.
 */
package com.alsatec.galleryvault.media.Photo;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.adapter.PhotoPageAdapter;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbumPhoto;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.presenter.PhotoPresenter;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;
import com.alsatec.tools_privacyspacy.widget.PrivacyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Full-screen pager over privacy photos. It shows every privacy photo (or those of the home album
 * "view_id") when no album name is passed, otherwise the photos of that album. The toolbar and
 * bottom bar appear on tap and hide again on their own.
 */
public class PhotoPageActivity extends BaseActivity implements MediaMvp.PhotoView,
        View.OnClickListener, PhotoPageAdapter.OnPagerItemClickListener {

    private static final String TAG = "PhotoPageActivity";
    private Toolbar mToolbar;
    private TextView mTopTitle;
    private ViewPager mViewPager;
    // Current photo albums click the photo album position.
    private int mStartPosition = 0;
    // The current page number.
    private int mCurrentPosition = 0;
    /**
     * True until the first data delivery, so only that delivery jumps to mStartPosition; later
     * reloads keep mCurrentPosition.
     */
    private boolean mFirstEnterPageFlag = true;
    private ImageView mBottomShare;
    private ImageView mBottomDelete;
    private ImageView mBottomRestore;
    private View mBottomControl;
    private PhotoPageAdapter mAdapter;
    /**
     * True while the bars are hidden or being hidden. The play*Animation methods set it at once,
     * not when their animation ends, and onPagerItemClick and delayFullScreen read it.
     */
    private boolean mIsFullScreen = true;
    private PrivacyProgressDialog mProgressDialog;
    /**
     * Pending auto-hide timer from delayFullScreen, which cancleDelayFullScreen unsubscribes.
     */
    private Subscription subscription;
    /**
     * Last exit animation, kept so playUiEnterAnimation can cancel it before showing the bars.
     */
    private ValueAnimator mExitAnimator;
    private View mRootView;
    private MediaMvp.PhotoPresenter mPresenter;
    private String mAlbumName;
    private String mAlbumPath;
    /**
     * -1 when the extra is absent; otherwise it names the home album whose photos are loaded.
     */
    private int mViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_page);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        handleIntent(getIntent());
        // The presenter is built before the views because initViews hands it to PhotoPageAdapter.
        // The intent is read first because its extras pick which load runs.
        initPresenter();
        initViews();
        // applyTheme colours views that initViews looks up, so it must come after it.
        applyTheme();
        // Starts with the bars hidden and the window in immersive full screen; this also sets
        // mIsFullScreen to true.
        playUiExitAnimation();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // The page to open first, used once by updateData; defaults to 0.
            mStartPosition = intent.getIntExtra("position", 0);
            mAlbumName = intent.getStringExtra("album_name");
            mAlbumPath = intent.getStringExtra("album_path");
            mViewId = intent.getIntExtra("view_id", -1);
        }
    }

    private void initPresenter() {
        mPresenter = new PhotoPresenter(this, this);
        // A null or empty album name means all privacy photos (or those of the home album
        // mViewId, as its grid shows them), and the album path is ignored.
        if (TextUtils.isEmpty(mAlbumName) && mViewId == -1) {
            mPresenter.loadPrivacyPhoto();
        } else if (TextUtils.isEmpty(mAlbumName)) {
            mPresenter.loadPrivacyPhotoById(mViewId);
        } else {
            // Here both mAlbumPath and mAlbumName go to the presenter, and mViewId is not used.
            mPresenter.loadPrivacyAlbumPhoto(mAlbumPath, mAlbumName);
        }


    }

    @Override
    public void setPhotoData(List<String> paths) {
        //do nothing
    }

    private void applyTheme() {
        // Black behind the photos whatever the theme; the theme colours only the bars, their icons
        // and the pager edge glow.
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        ThemeData themeData = ThemeUtils.getTheme(this);
        int titleColor = themeData.getToolBarBgColor();
        StatusBarCompat.compat(this, titleColor);
        mToolbar.setBackgroundColor(titleColor);
        mBottomControl.setBackgroundColor(themeData.getBodyBgColor());
        mBottomDelete.setColorFilter(themeData.getIconColor());
        mBottomRestore.setColorFilter(themeData.getIconColor());
        mBottomShare.setColorFilter(themeData.getIconColor());
        EdgeEffectHelper.setEdgeGlowColor(mViewPager, themeData.getEdgeEffectColor());
    }

    private void initViews() {
        // Full screen layout Root Layout
        mRootView = findViewById(R.id.layout_show_photo);
        mToolbar = (Toolbar) findViewById(R.id.photo_page_toolbar);
        // Every TextView child of the toolbar, including the title, gets the fixed navigation menu
        // colour rather than a theme colour.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            if (mToolbar.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) mToolbar.getChildAt(i);
                textView.setTextColor(getResources().getColor(R.color.theme_galleryvault_navigation_menu_color));
            }
        }
        mTopTitle = (TextView) findViewById(R.id.toolbar_title);
        mTopTitle.setOnClickListener(this);
        // Pager Photos ViewPager
        mViewPager = (ViewPager) findViewById(R.id.viewpager_photo_page);
        mAdapter = new PhotoPageAdapter(this, mPresenter);
        mAdapter.setPagerItemClickListener(this);
        ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // For example, page index 2 of 10 photos reads "3/10"; File.separator is the slash
                // on Android.
                String title = (position + 1) + File.separator + mAdapter.getCount();
                mTopTitle.setText(title);
            }
        };
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.addOnPageChangeListener(changeListener);
        mViewPager.setAdapter(mAdapter);

        mBottomControl = findViewById(R.id.photo_page_bottom);
        mBottomControl.setVisibility(View.VISIBLE);
        mBottomDelete = (ImageView) findViewById(R.id.media_bottom_delete);
        mBottomDelete.setOnClickListener(this);
        mBottomShare = (ImageView) findViewById(R.id.media_bottom_share);
        mBottomShare.setOnClickListener(this);
        mBottomRestore = (ImageView) findViewById(R.id.media_bottom_show);
        mBottomRestore.setOnClickListener(this);
        // The bars start gone, and playUiEnterAnimation makes them visible on the first tap.
        mBottomControl.setVisibility(View.GONE);
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    public void setPrivacyPhotoData(List<PrivacyPhoto> photoData) {
        updateData(photoData);
    }

    @Override
    public void setPrivacyAlbumPhotoData(List<PrivacyAlbumPhoto> albumData) {
        // A null or empty album list closes the pager, as updateData does for an empty photo list.
        if (albumData == null || albumData.isEmpty()) {
            finish();
            return;
        }
        List<PrivacyPhoto> photoData = new ArrayList<>();
        // Albums are flattened in the order given, so page positions run across album boundaries.
        // Albums with no photos add nothing, and if every album is empty, updateData finishes the
        // activity.
        for (PrivacyAlbumPhoto albumPhoto : albumData) {
            photoData.addAll(albumPhoto.getPhotos());
        }
        updateData(photoData);
    }

    private void updateData(List<PrivacyPhoto> photoData) {
        if (photoData == null || photoData.isEmpty()) {
            finish();
            return;
        }
        mAdapter.setImages(photoData);
        // Only the first delivery jumps to the start position; later deliveries keep the page the
        // user is on. For example, start position 4 with 10 photos opens the fifth page, titled
        // "5/10".
        if (mFirstEnterPageFlag) {
            mViewPager.setCurrentItem(mStartPosition, false);
            mCurrentPosition = mStartPosition;
            mFirstEnterPageFlag = false;
        } else {
            mViewPager.setCurrentItem(mCurrentPosition, false);
        }
        // The title uses the new list size, so the total also refreshes when the list changes.
        String title = (mCurrentPosition + 1) + File.separator + photoData.size();
        mTopTitle.setText(title);
    }

    @Override
    public void showProgress(int size, String msg) {
        // Dismisses any dialog still showing, so a new job does not stack a second one; size is
        // passed to PrivacyProgressDialog.
        hideProgress();
        mProgressDialog = new PrivacyProgressDialog(this, size);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
        Log.d(TAG, "-----showProgress: ");
    }

    @Override
    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void updateProgress() {
        // Ignored when no dialog is showing, so update events with nothing on screen do nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.updateProgress();
        }
    }

    @Override
    public void showComplete(String msg) {

    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String error) {
        Log.d(TAG, "error = " + error);
    }

    @Override
    public void onBackPressed() {
        // Closes the pager without calling super.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Any button cancels the pending auto-hide, so the bars stay up while a dialog is open.
        // The delete and restore dialogs re-arm the timer after the choice; share does not.
        cancleDelayFullScreen();
        switch (view.getId()) {
            case R.id.media_bottom_delete:
                confirmDelete();
                break;
            case R.id.media_bottom_share:
                shareImage();
                break;
            case R.id.media_bottom_show:
                confirmRestore();
                break;
            case R.id.toolbar_title:
                finish();
                break;
        }
    }

    @Override
    public void onPagerItemClick(View view, int position) {
        // Toggles the bars: hidden bars slide in, shown bars slide out.
        if (mIsFullScreen) {
            playUiEnterAnimation();
        } else {
            playUiExitAnimation();
        }
        // Runs after the toggle, so it sees the new mIsFullScreen. Bars just shown get a fresh
        // two-second hide timer; for bars just hidden, any timer is cancelled.
        delayFullScreen();
    }

    private void shareImage() {
        AppLockUtil.setAppNotLock(this);
        // Shares only the page at mCurrentPosition, wrapped in a one-item list for the presenter's
        // list-based method.
        PrivacyPhoto media = mAdapter.getItem(mCurrentPosition);
        List<PrivacyPhoto> shareMedias = new ArrayList<>();
        shareMedias.add(media);
        mPresenter.restoreSharePhoto(shareMedias);
    }

    @Override
    public void sharePhoto(List<Uri> uris) {
        // A null or empty list does nothing, so no share intent is started.
        if (uris == null || uris.isEmpty()) {
            return;
        }
        Log.d("xxx", "sharePhoto " + uris.get(0));
        Intent intent = MediaUtils.createShareIntent(this, "image/*", uris);
        startActivity(intent);
    }

    private void confirmDelete() {
        String title = getString(R.string.title_confirm);
        String msg = getString(R.string.msg_confirm_delete);
        showAlertDialog(title, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // One listener serves both buttons, so it acts only on OK; either button then
                // re-arms the auto-hide.
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    performDeleteImage();
                }
                delayFullScreen();
            }
        });
    }

    private void confirmRestore() {
        String title = getString(R.string.title_confirm);
        String msg = getString(R.string.msg_confirm_decrypt);
        showAlertDialog(title, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    perfromRestore();
                }
                delayFullScreen();
            }
        });
    }

    private void perfromRestore() {
        List<PrivacyPhoto> privacyPhotos = new ArrayList<>();
        privacyPhotos.add(mAdapter.getItem(mCurrentPosition));
        mPresenter.restorePhoto(privacyPhotos);
    }

    private void performDeleteImage() {
        List<PrivacyPhoto> privacyPhotos = new ArrayList<>();
        // As with restore, only the photo on the current page is sent, as a one-item list.
        privacyPhotos.add(mAdapter.getItem(mCurrentPosition));
        mPresenter.deletePhoto(privacyPhotos);
    }

    private void showAlertDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        // The dialog is not cancelable, so it closes only through OK or Cancel. Both route to the
        // listener, so a back press or outside tap cannot skip the auto-hide re-arm.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
        alertDialog.show();
    }

    /**
     * Set full screen.
     */
    public void enterFullscreen() {
        // Hides the status bar over a stable full-screen layout; IMMERSIVE_STICKY lets a swipe
        // show the system bars briefly without clearing these flags.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        mRootView.setSystemUiVisibility(flag);
    }

    /**
     * Cancel full screen.
     */
    private void exitFullScreen() {
        // Clears the flags enterFullscreen set on the root view, bringing the status bar back.
        int flag = View.SYSTEM_UI_FLAG_VISIBLE;
        mRootView.setSystemUiVisibility(flag);
    }

    /**
     * Enter animation.
     */
    private void playUiEnterAnimation() {
        // An exit fade still running would hide the bars after this animation shows them.
        if (mExitAnimator != null) {
            mExitAnimator.cancel();
        }
        // The root view's flags are cleared before the bars become visible. The decor view then
        // gets layout-only flags, so content still lies under the system bars.
        exitFullScreen();
        mBottomControl.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION );
        // Alpha runs from 0 to 1 over 300 ms, and the same value drives the slide. For example, at
        // 0.5 a 56 px toolbar sits 28 px above its place, and the bottom bar sits half its own
        // height below its place.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                mToolbar.setAlpha(alpha);
                mToolbar.setTranslationY((alpha - 1) * mToolbar.getHeight());
                mBottomControl.setAlpha(alpha);
                mBottomControl.setTranslationY((1 - alpha) * mBottomControl.getHeight());
                // The tagged status bar view is looked up on every frame and skipped when none
                // exists.
                View statusBarView = getWindow().getDecorView().findViewWithTag("StatusBarView");
                if (statusBarView != null) {
                    statusBarView.setVisibility(View.VISIBLE);
                }
            }

        });
        animator.start();
        // Set at once, before the animation ends, so a quick second tap runs the exit animation.
        mIsFullScreen = false;
    }

    /**
     * Exit animation.
     */
    private void playUiExitAnimation() {
        enterFullscreen();
        // Mirror of the enter animation, from 1 to 0; the bars end moved off by their own height.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                mToolbar.setAlpha(alpha);
                mToolbar.setTranslationY((alpha - 1) * mToolbar.getHeight());
                mBottomControl.setAlpha(alpha);
                mBottomControl.setTranslationY((1 - alpha) * mBottomControl.getHeight());
                // Only the final frame gives exactly 0. If playUiEnterAnimation cancels this
                // animator first, the bars are never set to GONE and the decor keeps the enter
                // animation's flags.
                if (alpha == 0) {
                    mToolbar.setVisibility(View.GONE);
                    mBottomControl.setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    View statusBarView = getWindow().getDecorView().findViewWithTag("StatusBarView");
                    if (statusBarView != null) {
                        statusBarView.setVisibility(View.GONE);
                    }
                }
            }
        });
        animator.start();
        // Kept so a tap during the 300 ms fade can cancel it.
        mExitAnimator = animator;
        mIsFullScreen = true;
    }

    /**
     * More than the specified time to automatically exit the animation.
     */
    private void delayFullScreen() {
        // Bars already hidden need no timer, so any pending one is dropped.
        if (mIsFullScreen) {
            cancleDelayFullScreen();
        } else {
            // The timer runs on the computation scheduler, but the callback is moved to the main
            // thread because playUiExitAnimation touches views.
            subscription = Observable.timer(2000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            playUiExitAnimation();
                        }
                    });

        }
    }

    private void cancleDelayFullScreen() {
        // Does nothing when no timer was started, or when it already fired or was cancelled.
        if (subscription != null && !subscription.isUnsubscribed()) {
            Log.d("xxx", "cancleDelayFullScreen");
            subscription.unsubscribe();
        }
    }

    @Subscribe
    public void onEventMainThread(ProcessEvent event) {
        // Each action string maps to one progress method, and other actions are ignored;
        // show_complete hides the dialog before showComplete runs.
        String action = event.action;
        if (TextUtils.equals(action, "show_progress")) {
            showProgress(event.progressSize, event.msg);
        } else if (TextUtils.equals(action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(action, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            hideProgress();
            showComplete(event.msg);
        }
    }

    @Override
    protected void onResume() {
        // Re-arms the auto-hide on returning to the activity; while the bars are hidden, this only
        // cancels a timer.
        delayFullScreen();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this);
        if (mAdapter != null) {
            // The adapter is released and nulled along with the pager. hideProgress then dismisses
            // any dialog still up, and the presenter is told to stop.
            mAdapter.release();
            mAdapter = null;
        }
        mViewPager = null;
        hideProgress();
        if (mPresenter != null) {
            mPresenter.onDestory();
        }
        mProgressDialog = null;
    }
}
