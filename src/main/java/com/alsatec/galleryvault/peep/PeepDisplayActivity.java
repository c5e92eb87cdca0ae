/*
 * A full-screen pager over the photos held in PeepCache. It opens at the page index passed in the
 * launch intent and shows a "page/total" title that also closes the screen. A delete button
 * removes the current photo through PeepPhotoPresenterImpl after the user confirms. Tapping a page
 * switches between immersive mode with the bars faded out and mode with the bars visible. While
 * the bars are visible, an RxJava timer hides them again after two seconds unless a button tap
 * cancels it. setPeepPhotos, the view callback, replaces the adapter's list and resets the page
 * and the title.
 */
package com.alsatec.galleryvault.peep;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.peep.adapter.PeepPageAdapter;
import com.alsatec.galleryvault.peep.bean.PeepCache;
import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoMVP;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoPresenterImpl;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PeepDisplayActivity extends BaseActivity implements View.OnClickListener, PeepPageAdapter.OnPagerItemClickListener, PeepPhotoMVP.PeepPhotoView {
    private static final String TAG = "PeepDisplayActivity";
    private Toolbar mToolbar;
    private TextView mTopTitle;
    private ImageView mBottomDelete;

    private ViewPager mViewPager;
    private PeepPageAdapter mPageAdapter;
    private View mBottomControl;
    private View mRootView;
    private PeepPhotoPresenterImpl mPeepPhotoPresenterImpl;

    /**
     * True while the toolbar and bottom bar are hidden. It starts true and onCreate also plays the
     * hide animation, so the screen opens with the bars hidden. onPagerItemClick and
     * delayFullScreen read it to decide which way to go.
     */
    private boolean mIsFullScreen = true;
    /**
     * The page index from the intent. setPeepPhotos reuses it for every new list.
     */
    private int mStartPosition = 0;
    /**
     * The index of the page on screen, kept current by the page-change listener. Delete uses it to
     * pick the photo.
     */
    private int mCurrentPosition = 0;
    /**
     * The pending two-second hide timer. It stays null until the first time the bars are shown.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.peep_dispaly);
        // handleIntent must run before initViews, which jumps to mStartPosition. applyTheme must
        // run after initViews, because it colours the views found there.
        handleIntent(getIntent());
        initViews();
        applyTheme();
        mPeepPhotoPresenterImpl = new PeepPhotoPresenterImpl(this, this);
        // Puts the window into immersive mode and fades the bars out from the first frame.
        playUiExitAnimation();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // If the extra is missing, the screen starts at the first page (0).
            mStartPosition = intent.getIntExtra("page_positon", 0);
        }
    }

    private void initViews() {
        // The adapter gets this same list object, and the first title's total is read from it.
        final List<PeepPhoto> peepPhotos = PeepCache.getInstance().getmPeepPhotoList();

        mRootView = findViewById(R.id.layout_show_photo);
        mToolbar = (Toolbar) findViewById(R.id.photo_page_toolbar);
        mTopTitle = (TextView) findViewById(R.id.toolbar_title);
        mTopTitle.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_photo_page);
        mPageAdapter = new PeepPageAdapter(this, peepPhotos);
        mPageAdapter.setPagerItemClickListener(this);
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // For example, position 2 of 10 pages gives "3/10", since File.separator is "/" on
                // Android.
                String title = (position + 1) + File.separator + mPageAdapter.getCount();
                mTopTitle.setText(title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(listener);
        mViewPager.setAdapter(mPageAdapter);

        mBottomControl = findViewById(R.id.photo_page_bottom);
        mBottomControl.setVisibility(View.VISIBLE);
        mBottomDelete = (ImageView) findViewById(R.id.media_bottom_delete);

        mBottomDelete.setOnClickListener(this);

        // Both bars end up GONE. playUiEnterAnimation makes them visible when the user taps a
        // page.
        mBottomControl.setVisibility(View.GONE);
        mToolbar.setVisibility(View.GONE);

        // Passing false jumps to the start page without a scroll animation.
        mViewPager.setCurrentItem(mStartPosition, false);
        mCurrentPosition = mStartPosition;

        // The position and title are set directly, so they are right for the start page without
        // relying on a page-selected callback.
        String title = (mCurrentPosition + 1) + File.separator + peepPhotos.size();
        mTopTitle.setText(title);
    }

    private void applyTheme() {
        // A black background sits behind the photos whatever the theme.
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        ThemeData themeData = ThemeUtils.getTheme(this);
        int titleColor = themeData.getToolBarBgColor();
        // The status bar is tinted with the toolbar colour, so the two look like one bar when
        // shown.
        StatusBarCompat.compat(this, titleColor);

        mToolbar.setBackgroundColor(titleColor);
        mBottomControl.setBackgroundColor(themeData.getBodyBgColor());
        mBottomDelete.setColorFilter(themeData.getIconColor());

        EdgeEffectHelper.setEdgeGlowColor(mViewPager, themeData.getEdgeEffectColor());
    }

    @Override
    public void onClick(View v) {
        // Any button tap cancels a pending hide. The bars then stay up while the confirm dialog is
        // open, or while the screen closes.
        cancelDelayFullScreen();
        switch (v.getId()) {
            case R.id.media_bottom_delete:
                confirmDelete();
                break;
            case R.id.toolbar_title:
                finish();
                break;
        }
    }

    private void performDeleteImage() {
        Log.d(TAG, "performDeleteImage: mPageAdapter.getItem=" + mCurrentPosition);
        // The presenter gets the photo object at the current index, not the index itself.
        mPeepPhotoPresenterImpl.deletePeepPhoto(mPageAdapter.getItem(mCurrentPosition));
    }

    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, told apart by which. Because the dialog can't be
        // cancelled, one of the two buttons must be chosen, so the listener always runs.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    private void confirmDelete() {
        String title = getString(R.string.title_confirm);
        String msg = getString(R.string.msg_confirm_delete);
        showAlertDialog(title, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only OK deletes. Either choice restarts the hide timer that onClick cancelled.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    performDeleteImage();
                }
                delayFullScreen();
            }
        });
    }

    @Override
    public void onPagerItemClick(View view, int position) {
        // A tap shows the bars if they are hidden and hides them if they are shown.
        if (mIsFullScreen) {
            playUiEnterAnimation();
        } else
            playUiExitAnimation();

        // Runs after the toggle. After showing the bars it schedules their hiding; after hiding
        // them it cancels any pending timer.
        delayFullScreen();
    }

    private void exitFullScreen() {
        // 清除全屏
        int flags = 0;
        mRootView.setSystemUiVisibility(flags);
    }

    public void enterFullscreen() {
        // 全屏
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        mRootView.setSystemUiVisibility(flags);
    }

    private void cancelDelayFullScreen() {
        // There is nothing to cancel if no timer was ever scheduled or if it has already fired.
        if (subscription != null && !subscription.isUnsubscribed()) {
            Log.d("xxx", "cancleDelayFullScreen");
            subscription.unsubscribe();
        }
    }

    private void delayFullScreen() {
        // The bars are already hidden, so no timer is needed.
        if (mIsFullScreen) {
            cancelDelayFullScreen();
        } else {
            // The timer waits 2000 ms on the computation scheduler but delivers on the main
            // thread, because playUiExitAnimation changes views.
            subscription = Observable.timer(2000,
                    TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            playUiExitAnimation();
                        }
                    });

        }
    }

    private void playUiExitAnimation() {
        enterFullscreen();
        // One value runs from 1 to 0 over 300 ms. It serves as both the alpha and the slide
        // fraction of the two bars.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();

                mToolbar.setAlpha(alpha);
                // For example, a toolbar 120 px tall at alpha 0.25 gets translationY -90, three
                // quarters of its height upward. The bottom bar moves down by the same fraction.
                mToolbar.setTranslationY((alpha - 1) * mToolbar.getHeight());

                mBottomControl.setAlpha(alpha);
                mBottomControl.setTranslationY((1 - alpha) * mBottomControl.getHeight());

                // At the end value, the immersive flags are also set on the decor view, and the
                // view tagged "StatusBarView" is hidden.
                if (alpha == 0.0f) {
                    mToolbar.setVisibility(View.VISIBLE);
                    mBottomControl.setVisibility(View.VISIBLE);

                    int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    getWindow().getDecorView().setSystemUiVisibility(uiVisibility);

                    View view = getWindow().getDecorView().findViewWithTag("StatusBarView");
                    if (null != view) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });

        animator.start();
        // The flag is set when the animation starts, not when it ends, so a tap during the fade
        // already sees the hidden state.
        mIsFullScreen = true;
    }

    private void playUiEnterAnimation() {
        // The root view's flags are cleared, and the bars are made visible before they fade in
        // from alpha 0, so they are drawn during the animation.
        exitFullScreen();

        mBottomControl.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        // The content stays laid out behind the status and navigation bars while the status bar is
        // shown.
        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiVisibility);

        // The reverse of the exit animation: alpha goes from 0 to 1, and each bar slides from one
        // full height off screen back to 0.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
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

                // The view tagged "StatusBarView" is made visible again on each frame of the
                // fade-in.
                View view = getWindow().getDecorView().findViewWithTag("StatusBarView");
                if (null != view) {
                    view.setVisibility(View.VISIBLE);
                }
            }

        });
        animator.start();

        mIsFullScreen = false;
    }

    @Override
    public void setPeepPhotos(List<PeepPhoto> peepPhotos) {
        Log.d(TAG, "setPeepPhotos: peepPhotos.size="+peepPhotos.size());
        // An empty list closes the screen.
        if(peepPhotos.size() == 0) {
            finish();
        }
        // Each new list reopens at the page the activity was started with, not the page last
        // shown, or at the last page when the list has shrunk below it.
        mCurrentPosition = Math.min(mStartPosition, peepPhotos.size() - 1);
        mPageAdapter.setItemData(peepPhotos);
        // Passing false jumps to the page without a scroll animation, as on first display.
        mViewPager.setCurrentItem(mCurrentPosition, false);
        String title = (mCurrentPosition + 1) + File.separator + peepPhotos.size();
        mTopTitle.setText(title);
    }

    @Override
    protected void onDestroy() {
        // Photos decrypted to be shown are encrypted again.
        mPageAdapter.release();
        super.onDestroy();
    }

    @Override
    public void showComplete(String completeMsg) {

    }

    @Override
    public void showError(String errorMsg) {

    }
}
