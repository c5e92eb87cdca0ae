/*
 * Shows hidden videos one per page in a swipeable full-screen pager: all privacy videos, or those
 * of one album when the intent names an album. The presenter loads the list and calls back
 * setPrivacyVideoData or setPrivacyVideoAlbumData, which fill the adapter and jump to the start
 * position on the first delivery only. Tapping a page shows or hides the toolbar and bottom bar
 * with a 300 ms animation, and a 2-second RxJava timer hides them again. The bottom buttons share,
 * restore or delete the current video through the presenter, the last two after a confirm dialog.
 * ProcessEvents from EventBus drive the progress dialog and start the player, and privacy paths of
 * played videos go back to the presenter's encryptPlayVideo in onDestroy.
 */
package com.alsatec.galleryvault.media.video;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.video.adapter.VideoPageAdapter;
import com.alsatec.galleryvault.media.video.bean.PrivacyAlbumVideo;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.presenter.VideoPresenter;
import com.alsatec.galleryvault.media.video.videoplayer.VideoPlayActivity;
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
 * Acts as the presenter's video view, the click handler for the title and bottom buttons, and the
 * adapter's page-click listener, so presenter results and user input all arrive in this one
 * object.
 */
public class VideoPageActivity extends BaseActivity implements MediaMvp
        .VideoView, View.OnClickListener, VideoPageAdapter.OnPagerItemClickListener {

    private static final String TAG = "PhotoPageActivity";

    private Toolbar mToolbar;
    private TextView mTopTitle;
    private ViewPager mViewPager;
    private VideoPageAdapter mViewPagerAdapter;
    private ImageView mBottomDelete;
    private ImageView mBottomRestore;
    private ImageView mBottomShare;

    private View mRootView;
    private View mBottomControl;
    private MediaMvp.VideoPresenter mPresenter;
    private PrivacyProgressDialog mProgressDialog;
    /**
     * True until the first list arrives; makes the first updateData jump to mStartPosition, while
     * later deliveries keep the page the user is on.
     */
    private boolean mFirstEnterPageFlag = true;
    /**
     * True while the bars are hidden. It starts true because onCreate ends with
     * playUiExitAnimation, and it decides whether a tap shows or hides the bars and whether
     * delayFullScreen schedules anything.
     */
    private boolean mIsFullScreen = true;
    /**
     * Page index from the intent's "position" extra, used once by the first updateData.
     */
    private int mStartPosition = 0;
    /**
     * Index of the page on screen, kept by onPageSelected and updateData; share, restore and
     * delete all act on this page's video.
     */
    private int mCurrentPosition = 0;

    private String mAlbumName;
    private String mAlbumPath;

    /**
     * Privacy paths of videos decrypted for playback, in play order, each once. Read in onDestroy.
     */
    private List<String> mDecryptedVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_page);

        // Registered before the presenter starts loading so no ProcessEvent is missed;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Must run before initPresenter, because the album name read here chooses which list the
        // presenter loads.
        handleIntent(getIntent());

        initPresenter();
        // Views must exist before applyTheme tints them and before playUiExitAnimation uses
        // mRootView.
        initViews();
        applyTheme();
        playUiExitAnimation();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Without extras the position stays 0 and the album name null, which selects the
            // all-videos list.
            mStartPosition = intent.getIntExtra("position", 0);
            mAlbumName = intent.getStringExtra("album_name");
            mAlbumPath = intent.getStringExtra("album_path");
        }
    }

    private void initPresenter() {
        mPresenter = new VideoPresenter(this, this);

        // A null or empty album name loads every privacy video; otherwise only the album given by
        // path and name.
        if (TextUtils.isEmpty(mAlbumName)) {
            mPresenter.loadPrivacyVideo();
        } else {
            mPresenter.loadPrivacyAlbumVideo(mAlbumPath, mAlbumName);
        }
    }

    private void applyTheme() {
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
        mRootView = findViewById(R.id.layout_show_photo);

        mToolbar = (Toolbar) findViewById(R.id.photo_page_toolbar);

        // Tints each direct TextView child of the toolbar with the navigation menu color.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            if (mToolbar.getChildAt(i) instanceof TextView) {
                ((TextView) mToolbar.getChildAt(i)).setTextColor(getResources().getColor(R.color
                        .theme_galleryvault_navigation_menu_color));
            }
        }

        mTopTitle = (TextView) findViewById(R.id.toolbar_title);
        mTopTitle.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_photo_page);
        mViewPagerAdapter = new VideoPageAdapter(this);
        mViewPagerAdapter.setPagerItemClickListener(this);
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // Builds a 1-based "current/total" title: page index 2 of 5 videos gives "3/5",
                // since File.separator is "/" on Android.
                String title = (position + 1) + File.separator + mViewPagerAdapter.getCount();
                mTopTitle.setText(title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(listener);

        mViewPager.setAdapter(mViewPagerAdapter);

        mBottomControl = findViewById(R.id.photo_page_bottom);
        mBottomControl.setVisibility(View.VISIBLE);
        mBottomDelete = (ImageView) findViewById(R.id.media_bottom_delete);
        mBottomDelete.setOnClickListener(this);
        mBottomShare = (ImageView) findViewById(R.id.media_bottom_share);
        mBottomShare.setOnClickListener(this);
        mBottomRestore = (ImageView) findViewById(R.id.media_bottom_show);
        mBottomRestore.setOnClickListener(this);

        // Both bars end up gone, matching mIsFullScreen being true; playUiEnterAnimation makes
        // them visible again.
        mBottomControl.setVisibility(View.GONE);
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress(int size, String message) {
        // Dismisses any dialog still showing so a new one replaces it instead of stacking on top.
        hideProgress();
        mProgressDialog = new PrivacyProgressDialog(this, size);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void updateProgress() {
        // Does nothing when no dialog is showing, so stray update events are harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.updateProgress();
        }
    }

    @Override
    public void showComplete(String completeMsg) {
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String errorMsg) {
        Log.d(TAG, "error = " + errorMsg);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Any click first stops the pending auto-hide timer so the bars stay while the action
        // runs; the confirm dialogs start it again when closed.
        cancleDelayFullScreen();
        switch (v.getId()) {
            case R.id.toolbar_title:
                finish();
                break;
            case R.id.media_bottom_share:
                shareVideo();
                break;
            case R.id.media_bottom_show:
                confirmRestore();
                break;
            case R.id.media_bottom_delete:
                confirmDelete();
                break;
        }
    }

    @Override
    public void onPagerItemClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.image_view_big_photo:
                // Toggles the bars. delayFullScreen then reads the new state: after showing,
                // mIsFullScreen is false and a 2-second hide is scheduled; after hiding, it is
                // true and any pending timer is cancelled.
                if (mIsFullScreen) {
                    playUiEnterAnimation();
                } else {
                    playUiExitAnimation();
                }
                delayFullScreen();
                break;
            case R.id.video_play:
                // The play button's tag holds the PrivacyVideo of its page.
                PrivacyVideo video = (PrivacyVideo) view.getTag();
                // The path is recorded once, before playback starts, so it is re-encrypted once in
                // onDestroy even if playback never completes.
                if (!mDecryptedVideos.contains(video.getPrivacyPath())) {
                    mDecryptedVideos.add(video.getPrivacyPath());
                }
                // The player is opened later by playVideo, which onEventMainThread calls on a
                // "show_open_complete" event carrying the video URI.
                mPresenter.restorePlayVideo(video);
                break;
            default:
                break;
        }
    }

    private void shareVideo() {
        // Called before the presenter prepares the share; its result comes back through
        // shareVideo(List<Uri>), which opens the share chooser.
        AppLockUtil.setAppNotLock(this);
        // Shares only the video on the current page, wrapped in a one-element list because the
        // presenter takes lists.
        PrivacyVideo media = mViewPagerAdapter.getItem(mCurrentPosition);
        List<PrivacyVideo> shareMedias = new ArrayList<>();
        shareMedias.add(media);
        mPresenter.restoreShareVideo(shareMedias);
    }

    private void confirmDelete() {
        String title = getString(R.string.title_confirm);
        String msg = getString(R.string.msg_confirm_delete);

        showAlertDialog(title, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK and Cancel share this listener: only OK deletes, but either one restarts the
                // auto-hide timer.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    performDeleteVideo();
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
            public void onClick(DialogInterface dialog, int which) {
                // Only OK restores; either button restarts the auto-hide timer.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    performRestore();
                }
                delayFullScreen();
            }
        });
    }

    private void showAlertDialog(String title, String message, DialogInterface
            .OnClickListener onClickListener) {
        // Not cancelable, so only OK or Cancel can close it, and the listener with its
        // delayFullScreen call always runs.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    private void performRestore() {
        List<PrivacyVideo> privacyVideos = new ArrayList<>();
        // Restores only the current page's video, in a one-element list.
        privacyVideos.add(mViewPagerAdapter.getItem(mCurrentPosition));
        mPresenter.restoreVideo(privacyVideos);
    }

    private void performDeleteVideo() {
        List<PrivacyVideo> privacyVideos = new ArrayList<>();
        privacyVideos.add(mViewPagerAdapter.getItem(mCurrentPosition));
        mPresenter.deleteVideo(privacyVideos);
    }

    @Override
    public void setVideoData(List<PrivacyVideo> videos) {

    }

    @Override
    public void setPrivacyVideoData(List<PrivacyVideo> videos) {
        updateData(videos);
    }

    @Override
    public void setPrivacyVideoAlbumData(List<PrivacyAlbumVideo> albumVideos) {
        try {
            // A null or empty album list closes the screen, since there is nothing to page
            // through.
            if (albumVideos == null || albumVideos.isEmpty()) {
                finish();
                return;
            }

            List<PrivacyVideo> videos = new ArrayList<>();
            // Flattens the albums in order into one page list: albums of 2 and 3 videos give 5
            // pages, the first album's videos first.
            for (PrivacyAlbumVideo albumVideo : albumVideos) {
                videos.addAll(albumVideo.getVideos());
            }
            updateData(videos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateData(List<PrivacyVideo> videos) {
        // An empty or null list closes the screen instead of showing an empty pager.
        if (videos == null || videos.size() == 0) {
            finish();
            return;
        }

        mViewPagerAdapter.setVideos(videos);
        if (mFirstEnterPageFlag) {
            // Jumps without the scroll animation, so the pager opens directly on the tapped video.
            mViewPager.setCurrentItem(mStartPosition, false);
            mCurrentPosition = mStartPosition;
            mFirstEnterPageFlag = false;
        } else {
            mViewPager.setCurrentItem(mCurrentPosition, false);
        }
        // Uses the new list's size, so after a reload with fewer videos the total in the title
        // shrinks.
        String title = (mCurrentPosition + 1) + File.separator + videos.size();
        mTopTitle.setText(title);
    }

    @Override
    public void shareVideo(List<Uri> uris) {
        // Builds the share intent with the generic video MIME type for the URIs the presenter
        // prepared.
        Intent shareIntent = MediaUtils.createShareIntent(VideoPageActivity.this, "video/*",
                uris);
        startActivity(shareIntent);
    }

    @Override
    public void playVideo(Uri uri) {
        Intent player = new Intent(this, VideoPlayActivity.class);
        player.setDataAndType(uri, "video/*");
        // Extra flags and a logo bitmap travel with the intent to VideoPlayActivity along with the
        // URI and MIME type.
        player.putExtra("mediatek.intent.extra.ALL_VIDEO_FOLDER", true);
        player.putExtra("treat-up-as-back", true);
        player.putExtra("mediatek.intent.extra.ENABLE_VIDEO_LIST", true);
        player.putExtra("logo-bitmap", BitmapFactory.decodeResource(getResources(), R.drawable
                .ic_video_app));
        // A missing target activity is caught and printed, so the screen stays open.
        try {
            startActivity(player);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the pending auto-hide timer; null until delayFullScreen first schedules one.
     */
    private Subscription subscription;

    private void delayFullScreen() {
        // Bars already hidden: there is nothing to hide, so any leftover timer is cancelled
        // instead.
        if (mIsFullScreen) {
            cancleDelayFullScreen();
        } else {
            // Waits 2000 ms on a computation thread, then delivers on the main thread, because
            // playUiExitAnimation touches views.
            subscription = Observable.timer(2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers
                    .computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    playUiExitAnimation();
                }
            });
        }
    }

    private void cancleDelayFullScreen() {
        // Skips timers that have already fired or been cancelled.
        if (subscription != null && !subscription.isUnsubscribed()) {
            Log.d("xxx", "cancleDelayFullScreen");
            subscription.unsubscribe();
        }
    }

    /**
     * Hides the status bar and lays the content out behind it, in sticky immersive mode.
     */
    public void enterFullscreen() {
        // Layout stays stable while the status bar is hidden, and a swipe shows it only briefly
        // before it hides again.
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        mRootView.setSystemUiVisibility(flags);
    }

    private void exitFullScreen() {
        // Clears every system UI flag on the root view so the status bar comes back.
        mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private void playUiEnterAnimation() {
        exitFullScreen();

        mBottomControl.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        // Keeps the content laid out under the status bar and navigation area while the bars are
        // shown, so the video does not jump.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // Runs 0 to 1 over 300 ms. The toolbar moves by (value - 1) * height and the bottom bar by
        // (1 - value) * height: with a 56 px toolbar, value 0.5 puts it 28 px above its place, and
        // at 1 both bars sit in place at full opacity.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mToolbar.setAlpha(value);
                mToolbar.setTranslationY((value - 1) * (mToolbar.getHeight()));

                mBottomControl.setAlpha(value);
                mBottomControl.setTranslationY(((1 - value) * (mBottomControl.getHeight())));

                // A decor view tagged "StatusBarView", if present, is made visible on each frame
                // along with the bars.
                View statusBarView = getWindow().getDecorView().findViewWithTag("StatusBarView");
                if (statusBarView != null) {
                    statusBarView.setVisibility(View.VISIBLE);
                }
            }
        });

        valueAnimator.start();
        // Set as soon as the animation starts, not when it ends, so a tap during the animation
        // toggles from the target state.
        mIsFullScreen = false;
    }

    private void playUiExitAnimation() {
        enterFullscreen();

        // Reverse of the enter animation: 1 to 0, fading the bars out as they slide off the top
        // and bottom edges.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mToolbar.setAlpha(value);
                mToolbar.setTranslationY((value - 1) * (mToolbar.getHeight()));

                mBottomControl.setAlpha(value);
                mBottomControl.setTranslationY(((1 - value) * (mBottomControl.getHeight())));

                // ValueAnimator ends on exactly its end value 0f, so this block runs once, on the
                // last frame.
                if (value == 0) {
                    mToolbar.setVisibility(View.GONE);
                    mBottomControl.setVisibility(View.GONE);

                    // Puts the decor view back into sticky immersive full screen after the enter
                    // animation's flags.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    // The tagged status bar view is hidden only after the bars are gone.
                    View statusBarView = getWindow().getDecorView().findViewWithTag("StatusBarView");
                    if (statusBarView != null) {
                        statusBarView.setVisibility(View.GONE);
                    }
                }
            }
        });

        valueAnimator.start();
        mIsFullScreen = true;
    }

    @Subscribe
    public void onEventMainThread(ProcessEvent event) {
        String action = event.action;

        // Dispatches on the action string; actions not listed here are ignored.
        if (TextUtils.equals(action, "show_progress")) {
            showProgress(event.progressSize, event.msg);
        } else if (TextUtils.equals(action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(action, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            // Closes the progress dialog before showComplete, which is empty in this class.
            hideProgress();
            showComplete(event.msg);
        } else if (TextUtils.equals(action, "show_open_complete")) {
            // The event's arg is the string form of the video URI to play.
            playVideo(Uri.parse(event.arg));
        }
    }

    @Override
    protected void onResume() {
        // If the bars are showing when the screen returns, for example from the player or the
        // share target, a 2-second hide is scheduled.
        delayFullScreen();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Must run before the presenter is released and set to null below. The recorded paths go
        // to encryptPlayVideo in one call.
        if (mDecryptedVideos != null && !mDecryptedVideos.isEmpty()) {
            mPresenter.encryptPlayVideo(mDecryptedVideos);
        }

        if (mPresenter != null) {
            mPresenter.onDestory();
            mPresenter = null;
        }

        if (mViewPagerAdapter != null) {
            // Releases the adapter's resources and drops the pager references, since the activity
            // is going away.
            mViewPagerAdapter.release();
            mViewPagerAdapter = null;
        }

        mViewPager = null;

        // Dismisses a dialog still showing so its window does not outlive the activity.
        hideProgress();
        mProgressDialog = null;
    }
}
