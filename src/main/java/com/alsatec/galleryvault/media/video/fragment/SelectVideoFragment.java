/*
 * Lists device videos so the user can select some and move them into private storage. The
 * enter_from argument decides whether they go to the plain private video list or to a private
 * album. A presenter, created once the view exists, loads the videos and calls back through
 * setVideoData, showError and showComplete. EventBus ProcessEvents drive the progress dialog. The
 * fragment registers with EventBus in onAttach and unregisters in onDestroy. Tapping a row toggles
 * its selection: the first tap enters select mode, and clearing the last selection leaves it.
 */
package com.alsatec.galleryvault.media.video.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.SelectMediaFragment;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.video.adapter.SelectVideoListAdapter;
import com.alsatec.galleryvault.media.video.bean.PrivacyAlbumVideo;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.presenter.VideoPresenter;
import com.alsatec.galleryvault.media.video.view.VideoListDecoration;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools_privacyspacy.animation.recyclerview.SlideAlphaInRightAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectVideoFragment extends SelectMediaFragment implements MediaMvp.VideoView,
        OnRvItemClickListener {
    private SelectVideoListAdapter mAdapter;
    private MediaMvp.VideoPresenter mPresenter;
    /**
     * Consumed by notifyItemDeleted, which clears it after use. When the list is empty, a
     * shrinking list falls back to a full refresh.
     */
    private List<Integer> mDeletedPositions = new ArrayList<>();

    public static SelectVideoFragment newInstance(String enterFrom) {

        Bundle args = new Bundle();
        args.putString("enter_from", enterFrom);
        SelectVideoFragment fragment = new SelectVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter is built each time the view is created, and the load starts at once, so
        // results arrive through setVideoData.
        mPresenter = new VideoPresenter(getActivity(), this);
        if (mPresenter != null) {
            mPresenter.loadVideo();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built through newInstance, which
        // stores enter_from.
        enterFrom = getArguments().getString("enter_from");
    }

    @Override
    protected void initRecyclerView(View rootView) {
        mAdapter = new SelectVideoListAdapter(getActivity());
        mAdapter.setItemClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        ThemeData themeData = ThemeUtils.getTheme(getActivity());
        // The item spacing dimension and the theme's divider color feed the list decoration.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.video_item_spacing);
        VideoListDecoration seperator = new VideoListDecoration();
        seperator.setSize(spacingInPixels);
        seperator.setColor(themeData.getDividerColor());

        mRvList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRvList.setLayoutManager(mLayoutManager);
        mRvList.addItemDecoration(seperator);
        mRvList.setAdapter(mAdapter);

        // set animator
        mRvList.setItemAnimator(new SlideAlphaInRightAnimator(new DecelerateInterpolator()));
        // Durations are in milliseconds: 150 for add animations and 200 for change animations.
        mRvList.getItemAnimator().setAddDuration(150);
        mRvList.getItemAnimator().setChangeDuration(200);
    }

    @Override
    public void setVideoData(List<PrivacyVideo> videos) {
        // Each result first hides progress and leaves select mode, so a reload starts with nothing
        // selected.
        hideProgress();

        mBottomNavi.exitSelectMode();
        // A null list shows the empty view without touching the adapter's data.
        if (videos == null) {
            //没有获取到系统videos，videos为空
            mEmptyView.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            // The old count must be read before setVideoDatas replaces the data. For example,
            // going from 3 to 5 reports 2 rows inserted at position 0, going from 5 to 3 goes
            // through notifyItemDeleted, and an equal count refreshes all rows.
            int oldsize = mAdapter.getItemCount();
            int currentSize = videos.size();
            mAdapter.setVideoDatas(videos);
            if (currentSize > 0) {
                //显示视频列表
                mEmptyView.setVisibility(View.GONE);
                mRvList.setVisibility(View.VISIBLE);
                if (oldsize < currentSize) {
                    mAdapter.notifyItemRangeInserted(0, currentSize - oldsize);
                } else if (oldsize > currentSize) {
                    notifyItemDeleted();
                } else {
                    mAdapter.notifyItemRangeChanged(0, currentSize);
                }
            } else {
                //显示提示界面
                mEmptyView.setVisibility(View.VISIBLE);
                // The full refresh clears any rows left from an earlier, non-empty list.
                mAdapter.notifyDataSetChanged();
                mRvList.setVisibility(View.GONE);
            }
        }
    }

    private void notifyItemDeleted() {
        if (mDeletedPositions.isEmpty()) {
            mAdapter.notifyDataSetChanged();
        } else {
            // Sorting and then reversing orders the positions from highest to lowest; for example,
            // [2, 7, 4] becomes [7, 4, 2]. Each removal is then reported before any lower removal
            // could shift it.
            Collections.sort(mDeletedPositions);
            Collections.reverse(mDeletedPositions);
            for (Integer position : mDeletedPositions) {
                mAdapter.notifyItemRemoved(position);
            }
            mDeletedPositions.clear();
        }
    }

    @Override
    public void playVideo(Uri uri) {
    }

    @Override
    public void showComplete(String completeMsg) {
        // Ignores the message and closes the hosting activity.
        getActivity().finish();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setPrivacyVideoData(List<PrivacyVideo> videos) {
    }

    @Override
    public void setPrivacyVideoAlbumData(List<PrivacyAlbumVideo> albumVideos) {

    }

    @Override
    public void showError(String errorMsg) {
        // Also hides progress and leaves select mode, so a failed operation leaves no stale
        // selection.
        Log.d("xxx", "errorMsg " + errorMsg);
        hideProgress();
        exitSelectMode();
    }

    @Override
    public void shareVideo(List<Uri> uris) {
    }

    @Override
    protected void addToPrivacy() {
        // Hands the adapter's current selection to the routing below.
        addVideoToPrivacy(mAdapter.getSelectVideos());
    }

    private void addVideoToPrivacy(List<PrivacyVideo> videoDatas) {
        // Returns without recording a statistic when nothing is selected or enter_from is empty.
        if (videoDatas == null || videoDatas.isEmpty() || TextUtils.isEmpty(enterFrom)) {
            return;
        }
        AppStatistics.valueEvent(getContext(), "video_item_count"
                , "encrypt", "encrypt_count", videoDatas.size());
        Map<String, String> map = new HashMap<>();
        map.put("encrypt_count", String.valueOf(videoDatas.size()));
        // "enter_video" goes to the plain private list and "enter_album" goes to an album. Any
        // other value records the statistic and does nothing else.
        if (TextUtils.equals(enterFrom, "enter_video")) {
            mPresenter.addVideoToPrivacy(videoDatas);
        } else if (TextUtils.equals(enterFrom, "enter_album")) {
            mPresenter.addVideoToPrivacyAlbum(videoDatas);
        }
    }

    @Override
    protected void clearSelected() {
        mAdapter.clearSelected();
    }

    @Override
    public void onRvItemClick(View view, int position) {
        // Select mode is entered before the toggle, so the first tap both opens select mode and
        // selects the row.
        if (!mBottomNavi.isInSelectMode()) {
            enterSelectMode();
        }
        if (!mAdapter.isSelected(position)) {
            mAdapter.addToSelected(position);
        } else {
            mAdapter.removeFromSelected(position);
        }
        // Only the tapped row is rebound to show its new selection state.
        mAdapter.notifyItemChanged(position);

        // Deselecting the last row leaves select mode automatically.
        if (mAdapter.getSelectVideos().isEmpty()) {
            exitSelectMode();
        }
    }

    @Override
    public void onRvItemLongClick(View view, int position) {
    }

    /**
     * Dispatches on the event's action string. Actions it does not list are ignored.
     */
    @Subscribe
    public void onEventMainThread(ProcessEvent event) {
        String action = event.action;
        if (TextUtils.equals(action, "show_progress")) {
            showProgress(event.progressSize, event.msg);
        } else if (TextUtils.equals(action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(action, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            // show_complete makes the dialog finish the activity once its hide animation ends. A
            // completion this screen never showed progress for (e.g. the pager's re-encryption)
            // only hides progress.
            if (mProgressDialog != null) {
                mProgressDialog.setFinishActivityAfterAnim(true);
            }
            hideProgress();
        } else if (TextUtils.equals(action, "show_error")) {
            String errorMsg = event.msg;
            showError(errorMsg);
            // This substring check on the error text adds an SD card permission dialog on top of
            // the usual error handling.
            if (errorMsg != null && errorMsg.contains("Error access SD card, permission denied")) {
                showDialog("", getString(R.string.msg_sdcard_no_permission), null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Progress is hidden before teardown, then EventBus is unregistered to match the
        // registration in onAttach. After that, the presenter and adapter are released and their
        // references dropped.
        hideProgress();
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.onDestory();
            mPresenter = null;
        }
        if (null != mAdapter) {
            mAdapter.release();
            mAdapter = null;
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mTopBarTitle.setText(R.string.video_select_title);
        // The select screen hides the take button and gives the empty view its own text and a
        // video icon drawn above it.
        mTopBarTake.setVisibility(View.GONE);
        mEmptyView.setText(R.string.video_select_empty_tip);
        Drawable empty = getResources().getDrawable(R.drawable.ic_media_video_empty);
        mEmptyView.setCompoundDrawablesWithIntrinsicBounds(null, empty, null, null);
    }
}
