/*
 * Shows the vault's videos as a vertical list, either for one album when an album name was passed
 * or for the whole vault, and acts on a selection of them. The presenter is made in onAttach, the
 * album arguments are read in onCreate and loading starts in onViewCreated. Results come back
 * through setPrivacyVideoData or setPrivacyVideoAlbumData, and both end in updateData, which picks
 * an insert, remove or change notification from the size change. A long press enters selection
 * mode, and later taps toggle items. Delete, restore and share gather the selection with
 * getSelectedVideos, which also records its positions in mDeletedPositions for the removal
 * animation.
 */
package com.alsatec.galleryvault.media.video.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.PrivacyMediaFragment;
import com.alsatec.galleryvault.media.SelectCoverActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.util.MediaCoverUtils;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.video.VideoPageActivity;
import com.alsatec.galleryvault.media.video.adapter.PrivacyVideoAdapter;
import com.alsatec.galleryvault.media.video.bean.PrivacyAlbumVideo;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.presenter.VideoPresenter;
import com.alsatec.galleryvault.media.video.view.VideoListDecoration;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools_privacyspacy.animation.recyclerview.SlideAlphaInRightAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PrivacyVideoFragment extends PrivacyMediaFragment implements MediaMvp.VideoView, OnRvItemClickListener {

    private PrivacyVideoAdapter mAdapter;
    private MediaMvp.VideoPresenter mPresenter;
    /**
     * Adapter positions recorded by the latest getSelectedVideos call; notifyItemDeleted plays
     * them back as removals and then empties the list. It is set to null in onDetach.
     */
    private List<Integer> mDeletedPositions = new ArrayList<>();

    /**
     * @param albumPath 相册路径
     * @param albumName 相册名
     */
    public static PrivacyVideoFragment newInstance(String albumPath, String albumName) {
        // Both values travel in the fragment arguments and are read back in onCreate; an empty
        // album name selects the whole-vault view.
        Bundle args = new Bundle();
        args.putString("album_name", albumName);
        args.putString("album_path", albumPath);
        PrivacyVideoFragment fragment = new PrivacyVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here, ahead of onCreate and onViewCreated, so the load request in onViewCreated
        // has a presenter to call.
        mPresenter = new VideoPresenter(getActivity(), this);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlbumName = getArguments().getString("album_name");
        mAlbumPath = getArguments().getString("album_path");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no album name the presenter checks and loads the vault-wide data; otherwise it
        // loads only the album given by path and name.
        if (TextUtils.isEmpty(mAlbumName)) {
            mPresenter.checkAndLoadPrivacyAlbum();
        } else {
            mPresenter.loadPrivacyAlbumVideo(mAlbumPath, mAlbumName);
        }
    }


    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        if (TextUtils.isEmpty(mAlbumName)) {
            mTopBarBack.setText(R.string.video_privacy_title);
        } else {
            // Only the last path segment is shown: an album name of Movies/Trips gives the title
            // Trips.
            mTopBarBack.setText(new File(mAlbumName).getName());
        }
        mEmptyView.setText(R.string.video_privacy_empty_tip);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_media_video_empty);
        mEmptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

    }

    @Override
    protected void shareButtonClicked() {
        super.shareButtonClicked();
        // This check only decides whether a confirmation dialog comes first. Both branches apply
        // the same limit of 10 selected videos, and a toast appears when it is exceeded.
        boolean shouldTip = MediaUtils.checkShouldTipWhenShare(getActivity());

        if (shouldTip) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Only the positive button shares, and the selection is read when that button
                    // is pressed, not when the dialog opened. Each getSelectedVideos call rebuilds
                    // the list and rewrites mDeletedPositions.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (getSelectedVideos().size() > 10) {
                            showToast(getString(R.string.msg_max_share_count_tip));
                        } else {
                            mPresenter.restoreShareVideo(getSelectedVideos());
                        }
                    }
                }
            };

            String msg = getString(R.string.media_share_dialog_tip_msg);
            showConfirmDialog(null, msg, listener);

        } else {
            if (getSelectedVideos().size() > 10) {
                showToast(getString(R.string.msg_max_share_count_tip));
            } else {
                mPresenter.restoreShareVideo(getSelectedVideos());
            }
        }

    }

    @Override
    protected void initRecyclerView(View rootView) {
        mAdapter = new PrivacyVideoAdapter(getActivity());
        mAdapter.setItemClickListener(this);
        mAdapter.setSelectionManager(mSelectionManager);
        mSelectionManager.setAdapter(mAdapter);

        ThemeData themeData = ThemeUtils.getTheme(getActivity());
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.video_item_spacing);
        VideoListDecoration seperator = new VideoListDecoration();
        seperator.setSize(spacingInPixels);
        seperator.setColor(themeData.getDividerColor());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRvList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRvList.setLayoutManager(layoutManager);
        mRvList.addItemDecoration(seperator);
        mRvList.setAdapter(mAdapter);
        mRvList.setItemAnimator(new SlideAlphaInRightAnimator(new DecelerateInterpolator()));
        // Item additions animate over 120 milliseconds; this animation is used by the
        // notifyItemRangeInserted path in updateData.
        mRvList.getItemAnimator().setAddDuration(120);
    }

    @Override
    protected void selectMedia() {
        // Logs the add-video event, then opens the picker with the same fragment_id as the album
        // grid but with enter_from set to enter_video.
        AppStatistics.countEvent(getContext(), "video_add_video", "add_mode", "video_main_fragment");
        Map<String, String> params = new HashMap<>();
        params.put("add_mode", "video_main_fragment");
        Intent intent = new Intent();
        intent.putExtra("fragment_id", 2);
        intent.putExtra("enter_from", "enter_video");
        intent.setClass(getActivity(), SelectMediaActivity.class);
        startActivity(intent);

    }

    @Override
    protected void deleteMedia() {
        // An empty selection only shows a toast; otherwise deletion waits for the confirmation
        // dialog.
        Set<Integer> videos = mSelectionManager.getSelectedItems();
        if (videos.size() <= 0) {
            Toast.makeText(getActivity(), getString(R.string.msg_empty_selected), Toast.LENGTH_SHORT).show();
        } else {
            showConfirmDialog();
        }
    }

    @Override
    protected void restoreFromPrivacy() {
        // The selection is captured now, so the dialog acts on the videos chosen when the request
        // was made, even if the selection changes before a button is pressed.
        final List<PrivacyVideo> videos = getSelectedVideos();
        if (videos.size() <= 0) {
            Toast.makeText(getActivity(), getString(R.string.msg_empty_selected), Toast.LENGTH_SHORT).show();
        } else {
            String title = getString(R.string.title_confirm);
            String msg = getString(R.string.msg_confirm_decrypt);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performRestoreVideos(videos);
                }
            };
            showConfirmDialog(title, msg, listener);
        }
    }

    private void performRestoreVideos(List<PrivacyVideo> videos) {
        mPresenter.restoreVideo(videos);
    }

    private List<PrivacyVideo> getSelectedVideos() {
        // Clears the recorded positions, then walks the selected positions in the set's own
        // iteration order, adding each video and its position. The positions must still be valid
        // adapter indexes.
        mDeletedPositions.clear();
        List<PrivacyVideo> videos = new ArrayList<>();
        Set<Integer> selectedPositions = mSelectionManager.getSelectedItems();
        for (int position : selectedPositions) {
            PrivacyVideo video = mAdapter.getMediaAt(position);
            videos.add(video);
            mDeletedPositions.add(position);
        }
        return videos;
    }

    private void showConfirmDialog() {
        // Not cancelable, so back or an outside tap cannot dismiss it; it closes only through OK,
        // which deletes, or Cancel.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.title_confirm)
                .setMessage(R.string.msg_confirm_delete)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performDeleteVideos();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    private void performDeleteVideos() {
        // Runs only in selection mode. The selection and its positions are read before selection
        // mode is left, and then the presenter deletes the videos. The recorded positions drive
        // the removal animation when the shorter list reaches updateData.
        if (mSelectionManager.isInSelectionMode()) {
            List<PrivacyVideo> videos = getSelectedVideos();
            mSelectionManager.cancelSelectionMode();
            mPresenter.deleteVideo(videos);
        }
    }

    private void showVideoThumb(View view, int position) {

        Intent intent = new Intent(getActivity(), VideoPageActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("album_name", mAlbumName);
        intent.putExtra("album_path", mAlbumPath);
        startActivity(intent);
    }

    @Override
    public void onRvItemClick(View view, int position) {
        if (mSelectionManager.isInSelectionMode()) {
            selectItem(position);
        } else {
            showVideoThumb(view, position);
        }
    }

    protected void selectItem(int position) {
        if (mSelectionManager.isSelected(position)) {
            mSelectionManager.deleteFromSelection(position);
        } else {
            mSelectionManager.addToSelection(position);
        }
        // In the whole-vault view, deselecting the last item brings the add button back.
        if (mSelectionManager.getSelectedItems().isEmpty() && TextUtils.isEmpty(mAlbumName)) {
            mBtnAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRvItemLongClick(View view, int position) {
        // A long press starts selection mode with the pressed item and hides the add button;
        // further long presses inside selection mode do nothing.
        if (!mSelectionManager.isInSelectionMode()) {
            mSelectionManager.enterSelectionMode(position);
            mBtnAdd.setVisibility(View.GONE);
        }
    }

    private void notifyItemDeleted() {
        // With no recorded positions there is nothing to animate, so the whole list refreshes.
        if (mDeletedPositions.isEmpty()) {
            mAdapter.notifyDataSetChanged();
        } else {
            // Descending order keeps earlier notifications from shifting later ones. With removed
            // positions {1, 4}, notifying 4 and then 1 is right, whereas notifying 1 first would
            // leave the old row 4 at index 3.
            Collections.sort(mDeletedPositions);
            Collections.reverse(mDeletedPositions);
            for (int p : mDeletedPositions) {
                mAdapter.notifyItemRemoved(p);
            }
            // Cleared so that a later shrink with no fresh selection falls back to a full refresh.
            mDeletedPositions.clear();
        }
    }

    public void changeCover() {
        Intent intent = new Intent(getActivity(), SelectCoverActivity.class);
        // The first listed video is sent as the starting media; when getMediaAt(0) yields null,
        // the intent goes without a media_id.
        PrivacyVideo video = mAdapter.getMediaAt(0);

        intent.putExtra("media_type", MediaCoverUtils.TYPE_VIDEO);
        if (video != null) {
            intent.putExtra("media_id", video.getId());
        }

        startActivity(intent);
    }


    @Override
    public void setVideoData(List<PrivacyVideo> videoData) {
        //not use
    }

    @Override
    public void setPrivacyVideoData(List<PrivacyVideo> videos) {
        // The loading dialog and progress close before data is shown, and the add button appears
        // only in the whole-vault view.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        hideProgress();
        if (TextUtils.isEmpty(mAlbumName)) {
            mBtnAdd.setVisibility(View.VISIBLE);
        }

        updateData(videos);
    }

    @Override
    public void setPrivacyVideoAlbumData(List<PrivacyAlbumVideo> albumVideos) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        hideProgress();
        if (TextUtils.isEmpty(mAlbumName)) {
            mBtnAdd.setVisibility(View.VISIBLE);
        }

        if (albumVideos == null || albumVideos.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            // Albums are flattened into one list, keeping album order and each album's own video
            // order.
            List<PrivacyVideo> videos = new ArrayList<>();
            for (PrivacyAlbumVideo albumVideo : albumVideos) {
                videos.addAll(albumVideo.getVideos());
            }
            updateData(videos);
        }
    }

    private void updateData(List<PrivacyVideo> videos) {
        // A null list shows the empty view and leaves the adapter untouched.
        if (videos == null) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            // The old count is read before setMediaData replaces the data, because the
            // notification chosen below depends on the difference.
            int oldsize = mAdapter.getItemCount();
            int currentSize = videos.size();
            mAdapter.setMediaData(videos);
            if (currentSize > 0) {
                mEmptyView.setVisibility(View.GONE);
                mRvList.setVisibility(View.VISIBLE);
                // Growth is treated as new rows at the top: going from 3 to 5 videos notifies
                // insertions at positions 0 and 1 and scrolls up to show them. A shrink uses the
                // positions recorded by getSelectedVideos, and an equal count refreshes every row
                // in place.
                if (oldsize < currentSize) {
                    mAdapter.notifyItemRangeInserted(0, currentSize - oldsize);
                    mRvList.smoothScrollToPosition(0);
                } else if (oldsize > currentSize) {
                    notifyItemDeleted();
                } else {
                    mAdapter.notifyItemRangeChanged(0, currentSize);
                }
            } else {
                // An empty list still refreshes the adapter, so no stale rows remain when the list
                // is shown again.
                mEmptyView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
                mRvList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void shareVideo(List<Uri> uris) {
        if (uris != null && !uris.isEmpty()) {
            Intent intent = MediaUtils.createShareIntent(getActivity(), "video/*", uris);
            startActivity(intent);
        }
    }

    @Override
    public void playVideo(Uri uri) {

    }

    @Subscribe
    public void onEventMainThread(ProcessEvent event) {
        // Each action string maps to one progress call; show_complete hides the progress before
        // showing the message, and unknown actions are ignored.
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
        } else if (TextUtils.equals(action, "show_error")) {
            showError(event.msg);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the presenter, the recorded positions and the adapter, nulling each field; the
        // null checks make a second detach do nothing.
        if (mPresenter != null) {
            mPresenter.onDestory();
            mPresenter = null;
        }
        if (mDeletedPositions != null) {
            mDeletedPositions.clear();
            mDeletedPositions = null;
        }
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registration is skipped when already registered, because EventBus throws on a second
            // register of the same subscriber; any exception is printed and ignored.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events are delivered only while this
        // fragment is resumed.
        EventBus.getDefault().unregister(this);
    }

}
