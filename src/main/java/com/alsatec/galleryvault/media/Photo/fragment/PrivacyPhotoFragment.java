/*
 * Shows hidden photos in a four-column grid, either for one album or, when no album name is given,
 * for all albums. It supports a selection mode for deleting, restoring and sharing photos. A
 * PhotoPresenter does the loading and the file work and reports back through setPrivacyPhotoData
 * or setPrivacyAlbumPhotoData. Both callbacks end in updateData, which compares the old and new
 * counts to choose insert, remove or change notifications. The shared list mDeletedPositions is
 * filled with the selected positions by getSelectedImages. notifyItemDeleted then uses it to
 * animate removals when a reload makes the list shorter. Progress updates arrive as EventBus
 * events while the fragment is resumed.
 */
package com.alsatec.galleryvault.media.Photo.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.PhotoPageActivity;
import com.alsatec.galleryvault.media.Photo.adapter.PrivacyPhotoAdapter;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbumPhoto;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.presenter.PhotoPresenter;
import com.alsatec.galleryvault.media.PrivacyMediaFragment;
import com.alsatec.galleryvault.media.SelectCoverActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.util.MediaCoverUtils;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools_privacyspacy.animation.recyclerview.ScaleInAnimator;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;
import com.alsatec.tools_privacyspacy.widget.GridItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PrivacyPhotoFragment extends PrivacyMediaFragment implements MediaMvp.PhotoView,
        OnRvItemClickListener {
    private static final String TAG = "PrivacyPhotoFragment";

    private PrivacyPhotoAdapter mAdapter;

    private MediaMvp.PhotoPresenter mPresenter;

    /**
     * -1 means no view id was set. The value is passed on as "view_id" to the presenter,
     * SelectMediaActivity and PhotoPageActivity.
     */
    public int fromViewID = -1;

    /**
     * Holds the adapter positions collected by the latest getSelectedImages call. It is replaced
     * on every such call and emptied once notifyItemDeleted has used it.
     */
    private List<Integer> mDeletedPositions = new ArrayList<>();

    /**
     * onCreate reads these arguments back without a null check, so the fragment must be created
     * through this method.
     */
    public static PrivacyPhotoFragment newInstance(String albumPath, String albumName) {
        Bundle bundle = new Bundle();
        bundle.putString("album_name", albumName);
        bundle.putString("album_path", albumPath);
        PrivacyPhotoFragment fragment = new PrivacyPhotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is created here in onAttach, before onViewCreated needs it.
        mPresenter = new PhotoPresenter(getActivity(), this);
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
        // An empty album name means all-photos mode. There the presenter is called with or without
        // fromViewID, depending on whether it was set.
        if (TextUtils.isEmpty(mAlbumName)) {
            Log.v(TAG, "fromViewID :" + fromViewID);
            if (fromViewID == -1) {
                mPresenter.checkAndLoadPrivacyAlbum();
            } else {
                mPresenter.checkAndLoadPrivacyAlbum(fromViewID);
            }
        } else {
            mPresenter.loadPrivacyAlbumPhoto(mAlbumPath, mAlbumName);
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        if (TextUtils.isEmpty(mAlbumName))
            mTopBarBack.setText(R.string.photo_privacy_title);
        else
            mTopBarBack.setText(new File(mAlbumName).getName());

        mEmptyView.setText(R.string.photo_privacy_empty_tip);
        mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_media_photo_empty, 0, 0);

    }

    @Override
    protected void initRecyclerView(View rootView) {
        mAdapter = new PrivacyPhotoAdapter(getActivity());
        mAdapter.setItemClickListener(this);
        mAdapter.setSelectionManager(mSelectionManager);
        // The adapter and the selection manager are linked both ways, so changes to the selection
        // can reach the views of the adapter.
        mSelectionManager.setAdapter(mAdapter);
        RecyclerView.LayoutManager layoutManager = new FixGridLayoutManager(getActivity(), 4);
        int spacing = getResources().getDimensionPixelSize(R.dimen.image_item_spacing);
        mRvList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRvList.setLayoutManager(layoutManager);
        mRvList.addItemDecoration(new GridItemDecoration(spacing));
        mRvList.setAdapter(mAdapter);
        mRvList.setItemAnimator(new ScaleInAnimator(new DecelerateInterpolator()));
    }

    @Override
    public void onRvItemClick(View view, final int position) {
        // In selection mode a tap toggles the item. Otherwise it opens the full-screen viewer at
        // that position.
        if (mSelectionManager.isInSelectionMode()) {
            selectItem(position);
        } else {
            showPhoto(view, position);
        }
    }

    @Override
    public void onRvItemLongClick(View view, final int position) {
        // A long press starts selection mode with the pressed item selected and hides the add
        // button. After 500 ms the list scrolls back to the top if the position is below 24.
        mSelectionManager.enterSelectionMode(position);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position < 24)
                    mRvList.scrollToPosition(0);
            }
        }, 500);
        mBtnAdd.setVisibility(View.GONE);
    }

    @Override
    public void setPhotoData(List<String> paths) {

    }

    @Override
    protected void shareButtonClicked() {
        super.shareButtonClicked();
        boolean shouldTip = MediaUtils.checkShouldTipWhenShare(getActivity());
        if (shouldTip) {
            String msg = getString(R.string.media_share_dialog_tip_msg);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // getSelectedImages refills mDeletedPositions, so the list is emptied
                        // right after. More than 10 selected photos shows a toast instead of
                        // calling the presenter.
                        List<PrivacyPhoto> images = getSelectedImages();
                        // Sharing removes nothing, so no positions are kept for notifyItemDeleted.
                        mDeletedPositions.clear();
                        if (images.size() > 10) {
                            showToast(getString(R.string.msg_max_share_count_tip));
                        } else {
                            mPresenter.restoreSharePhoto(images);
                        }
                    }
                }
            };
            showConfirmDialog(null, msg, onClickListener);
        } else {
            // This is the same path without the dialog. There is no empty-selection check, so an
            // empty list passes the limit of 10 and goes to the presenter.
            List<PrivacyPhoto> images = getSelectedImages();
            mDeletedPositions.clear();
            if (images.size() > 10) {
                showToast(getString(R.string.msg_max_share_count_tip));
            } else {
                mPresenter.restoreSharePhoto(images);
            }
        }
    }

    @Override
    protected void selectMedia() {
        AppStatistics.countEvent(getContext(), "gallery_add_photo", "add_mode", "gallery_main_fragment");
        Map<String, String> map = new HashMap<>();
        map.put("add_mode", "gallery_main_fragment");
        Intent data = new Intent();
        data.putExtra("fragment_id", 1);
        data.putExtra("enter_from", "enter_photo");
        data.putExtra("view_id", fromViewID);
        data.setClass(getActivity(), SelectMediaActivity.class);
        // The result returns under MediaUtils.KEY_REQUEST_ADD_PHOTO. fromViewID travels along as
        // "view_id".
        startActivityForResult(data, MediaUtils.KEY_REQUEST_ADD_PHOTO);
    }

    @Override
    protected void deleteMedia() {
        // checkSelectedNotNull shows a toast and returns false when nothing is selected. As a side
        // effect it also refreshes mDeletedPositions.
        if (checkSelectedNotNull()) {
            String title = getString(R.string.title_confirm);
            String msg = getString(R.string.msg_confirm_delete);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener does not check which button was pressed, unlike the share
                    // dialog.
                    performDeletePhotos();
                }
            };
            showConfirmDialog(title, msg, onClickListener);
        }
    }

    @Override
    protected void restoreFromPrivacy() {
        // The photos are captured before the dialog opens, so the restore acts on the selection as
        // it was at that moment.
        final List<PrivacyPhoto> images = getSelectedImages();
        if (checkSelectedNotNull()) {
            String title = getString(R.string.title_confirm);
            String msg = getString(R.string.msg_confirm_decrypt);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performRestorePhotos(images);
                }
            };
            showConfirmDialog(title, msg, onClickListener);
        }
    }

    @NonNull
    private List<PrivacyPhoto> getSelectedImages() {
        mDeletedPositions.clear();
        List<PrivacyPhoto> images = new ArrayList<>();
        for (Integer position : mSelectionManager.getSelectedItems()) {
            PrivacyPhoto image = mAdapter.getImageAt(position);
            images.add(image);
            mDeletedPositions.add(position);
        }
        return images;
    }

    private boolean checkSelectedNotNull() {
        boolean flag = true;
        if (getSelectedImages().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.msg_empty_selected), Toast.LENGTH_SHORT).show();
            flag = false;
        }
        return flag;
    }

    @Override
    public void setPrivacyPhotoData(List<PrivacyPhoto> photoData) {
        // Both data callbacks close the loading dialog and the progress display. In all-photos
        // mode they also show the add button again, which a long press had hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        hideProgress();
        if (TextUtils.isEmpty(mAlbumName))
            mBtnAdd.setVisibility(View.VISIBLE);
        updateData(photoData);
    }

    @Override
    public void setPrivacyAlbumPhotoData(List<PrivacyAlbumPhoto> albumData) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        hideProgress();
        if (TextUtils.isEmpty(mAlbumName))
            mBtnAdd.setVisibility(View.VISIBLE);
        // An empty album result shows the tip directly, without going through updateData.
        if (albumData == null || albumData.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            // The albums are flattened into one list in album order before the grid is updated.
            ArrayList<PrivacyPhoto> photoData = new ArrayList<>();
            for (PrivacyAlbumPhoto albumPhoto : albumData) {
                photoData.addAll(albumPhoto.getPhotos());
            }
            updateData(photoData);
        }

    }

    /**
     * A null list only shows the tip and leaves the adapter unchanged. An empty list sets the
     * data, refreshes fully and hides the grid.
     */
    private void updateData(List<PrivacyPhoto> photoData) {
        if (photoData == null) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            // The old count is read before setMediaData replaces the data, so that the two sizes
            // can be compared.
            int oldsize = mAdapter.getItemCount();
            int currentSize = photoData.size();
            mAdapter.setMediaData(photoData);
            if (currentSize > 0) {
                mEmptyView.setVisibility(View.GONE);
                mRvList.setVisibility(View.VISIBLE);
                // Growth is announced as an insert at the top, for example 10 to 13 items inserts
                // 3 rows at positions 0 to 2. Shrinking goes to notifyItemDeleted, and an equal
                // size refreshes every row.
                if (oldsize < currentSize) {
                    mRvList.smoothScrollToPosition(0);
                    mAdapter.notifyItemRangeInserted(0, currentSize - oldsize);
                } else if (oldsize > currentSize) {
                    notifyItemDeleted();
                } else {
                    mAdapter.notifyItemRangeChanged(0, currentSize);
                }
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
                mRvList.setVisibility(View.GONE);
            }
        }
    }

    private void notifyItemDeleted() {
        // Without recorded positions, a shrink falls back to a full refresh.
        if (mDeletedPositions.isEmpty()) {
            mAdapter.notifyDataSetChanged();
        } else {
            // Positions are removed from the highest down so that lower indices stay valid. For
            // example, [2, 7, 4] is notified as 7, 4, 2. Clearing afterwards stops a later shrink
            // from reusing stale positions.
            Collections.sort(mDeletedPositions);
            Collections.reverse(mDeletedPositions);
            for (Integer position : mDeletedPositions) {
                mAdapter.notifyItemRemoved(position);
            }
            mDeletedPositions.clear();
        }
    }

    private void showPhoto(View view, int position) {
        Intent intent = new Intent(getActivity(), PhotoPageActivity.class);
        // Along with the position, the album name, path and view id are passed so the viewer can
        // locate the same photo list.
        intent.putExtra("position", position);
        intent.putExtra("album_name", mAlbumName);
        intent.putExtra("album_path", mAlbumPath);
        intent.putExtra("view_id", fromViewID);
        startActivity(intent);
    }

    protected void selectItem(int position) {
        if (mSelectionManager.isSelected(position)) {
            mSelectionManager.deleteFromSelection(position);
        } else {
            mSelectionManager.addToSelection(position);
        }
        // Emptying the selection does not leave selection mode. In all-photos mode it only brings
        // back the add button.
        if (mSelectionManager.getSelectedItems().isEmpty() && TextUtils.isEmpty(mAlbumName)) {
            mBtnAdd.setVisibility(View.VISIBLE);
        }
    }

    private void performDeletePhotos() {
        if (mSelectionManager.isInSelectionMode()) {
            // The selection is collected before cancelSelectionMode, so the photos and
            // mDeletedPositions match what was chosen.
            List<PrivacyPhoto> images = getSelectedImages();
            mSelectionManager.cancelSelectionMode();
            mPresenter.deletePhoto(images);
        }
    }

    private void performRestorePhotos(List<PrivacyPhoto> photos) {
        if (mSelectionManager.isInSelectionMode()) {
            // This uses the photos captured when the dialog was built. mDeletedPositions still
            // holds the positions from checkSelectedNotNull.
            mSelectionManager.cancelSelectionMode();
            mPresenter.restorePhoto(photos);
        }
    }

    /**
     * The parameter shadows the field, so the caller's value is logged and sent. The first item in
     * the grid supplies "media_id" when it exists.
     */
    public void changeCover(int fromViewID) {

        Log.v(TAG, "changeCover,fromViewID :" + fromViewID);
        PrivacyPhoto privacyPhoto = mAdapter.getImageAt(0);
        Intent intent = new Intent(getActivity(), SelectCoverActivity.class);
        intent.putExtra("media_type", MediaCoverUtils.TYPE_PHOTO);
        intent.putExtra("view_id", fromViewID);
        if (privacyPhoto != null)
            intent.putExtra("media_id", privacyPhoto.getId());
        startActivity(intent);
    }

    @Override
    public void sharePhoto(List<Uri> uriList) {
        // A null or empty list starts nothing. Any failure while building or starting the share
        // intent is printed and swallowed.
        if (uriList == null || uriList.isEmpty()) return;
        try {
            Intent intent = MediaUtils.createShareIntent(getActivity(), "image/*", uriList);
            startActivity(intent);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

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
            hideProgress();
            showComplete(event.msg);
        } else if (TextUtils.equals(action, "show_error")) {
            showError(event.msg);
        }

    }

    private void release() {
        // The progress display is hidden first, then the presenter, the positions list and the
        // adapter are released and dropped.
        hideProgress();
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
    public void onDetach() {
        super.onDetach();
        release();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // onResume can run many times. Checking first avoids registering twice, which EventBus
            // rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so events posted while paused are not
        // delivered here.
        EventBus.getDefault().unregister(this);
    }
}
