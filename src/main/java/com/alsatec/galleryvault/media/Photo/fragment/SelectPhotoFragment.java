package com.alsatec.galleryvault.media.Photo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.bumptech.glide.Glide;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.SelectAlbumActivity;
import com.alsatec.galleryvault.media.Photo.adapter.SelectPhotoListAdapter;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbumPhoto;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.presenter.PhotoPresenter;
import com.alsatec.galleryvault.media.SelectMediaFragment;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.ui.ItemSeperator;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools_privacyspacy.animation.recyclerview.ScaleInAnimator;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectPhotoFragment extends SelectMediaFragment
        implements MediaMvp.PhotoView, OnRvItemClickListener{

    /**
     * Created once in onAttach and set to null in onDestroy.
     */
    private MediaMvp.PhotoPresenter mPresenter;
    private SelectPhotoListAdapter mAdapter;

    public SelectPhotoFragment() {
        // Required empty public constructor
    }

    /**
     * enterFrom travels in the arguments so it survives fragment re-creation; addToPrivacy acts
     * only on "enter_photo" or "enter_album".
     */
    public static SelectPhotoFragment newInstance(String enterFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("enter_from", enterFrom);

        SelectPhotoFragment fragment = new SelectPhotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The null check keeps one presenter when the fragment is attached again.
        if (mPresenter == null) {
            mPresenter = new PhotoPresenter(getActivity(), this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the value newInstance stored, so the fragment is expected to be created through
        // newInstance.
        enterFrom = getArguments().getString("enter_from");
        // Paired with unregister in onDestroy; between the two, progress events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mTopBarTitle.setText(R.string.photo_select_title);
        mTopBarTake.setVisibility(View.VISIBLE);
        mTopBarTake.setImageResource(R.drawable.ic_media_album);
        mEmptyView.setText(R.string.photo_select_empty_tip);
        Drawable empty = getResources().getDrawable(R.drawable.ic_media_photo_empty);
        mEmptyView.setCompoundDrawablesWithIntrinsicBounds(null, empty, null, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, because setPhotoData writes to the adapter,
        // list and empty view.
        mPresenter.loadPhoto();
    }

    @Override
    protected void initRecyclerView(View rootView) {
        RecyclerView.LayoutManager layoutManager = new FixGridLayoutManager(getActivity(), 4);
        RecyclerView.ItemDecoration itemSeperator = new ItemSeperator();
        mAdapter = new SelectPhotoListAdapter(getActivity());
        mAdapter.setItemClickListener(this);
        mRvList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRvList.setLayoutManager(layoutManager);
        mRvList.addItemDecoration(itemSeperator);
        mRvList.setAdapter(mAdapter);
        mRvList.setItemAnimator(new ScaleInAnimator(new AccelerateInterpolator()));
        // New items scale in over 100 ms.
        mRvList.getItemAnimator().setAddDuration(100);
    }

    @Override
    protected void addToPrivacy() {
        if (mAdapter == null || mAdapter.getSelectImgs() == null ){
            return;
        }
        selectImgs.clear();
        List<String> seleted = mAdapter.getSelectImgs();
        for (String path : seleted) {
            selectImgs.add("file://" + path);
        }
        addToPrivacy(selectImgs);
    }

    @Override
    protected void addToPrivacy(List<String> paths) {
        // An empty list or a missing enterFrom returns before anything is counted or sent.
        if (paths == null || paths.isEmpty() || TextUtils.isEmpty(enterFrom) ){
            return;
        }
        AppStatistics.valueEvent(this.getContext(), "gallery_item_count", "encrypt", "encrypt_count", paths.size());
        Map<String, String> eventContent = new HashMap<>();
        eventContent.put("encrypt_count", String.valueOf(paths.size()));
        // "enter_photo" with viewFrom -1 uses the plain call, and any other viewFrom is passed as
        // the target; "enter_album" uses the album call; any other value is counted but sends
        // nothing.
        if (TextUtils.equals(enterFrom, "enter_photo")) {
            if(viewFrom == -1) {
                mPresenter.addPhotoToPrivacy(paths);
            } else {
                mPresenter.addPhotoToPrivacy(paths, viewFrom);
            }
        } else if (TextUtils.equals(enterFrom, "enter_album")) {
            mPresenter.addPhotoToPrivacyAlbum(paths);
        }
    }

    @Override
    public void setPhotoData(List<String> paths) {
        // Both the loading dialog and the progress view are closed before the data is shown.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        hideProgress();
        // A null list shows the empty view and leaves the adapter unchanged.
        if (paths == null) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            // The old count is read before setMediaData replaces the data, so the difference
            // compares the old list with the new one.
            int oldsize = mAdapter.getItemCount();
            int currentSize = paths.size();
            mAdapter.setMediaData(paths);
            if(currentSize > 0) {
                mEmptyView.setVisibility(View.GONE);
                mRvList.setVisibility(View.VISIBLE);
                // Only growth is animated as inserts at the top. For example, 10 to 14 items
                // reports 4 inserted at position 0. The next branch is reached only when the sizes
                // are equal; a shrink refreshes the whole list.
                if (oldsize < currentSize) {
                    mAdapter.notifyItemRangeInserted(0, currentSize - oldsize);
                } else if (oldsize <= currentSize) {
                    mAdapter.notifyItemRangeChanged(0, currentSize);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
                mRvList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void clearSelected() {
        // Clearing can uncheck any cell, so the whole list is refreshed.
        mAdapter.clearSelected();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRvItemClick(View view, int position) {
        // The first tap on any item enters select mode, and that tap also selects the item.
        if (!mBottomNavi.isInSelectMode()) {
            enterSelectMode();
        }
        if (!mAdapter.isSelected(position)) {
            mAdapter.addToSelected(position);
        } else {
            mAdapter.removeFromSelected(position);
        }
        mAdapter.notifyItemChanged(position);
        // Unselecting the last selected item leaves select mode, for example a second tap on a
        // single picked photo.
        if (mAdapter.getSelectImgs().isEmpty()) {
            exitSelectMode();
        }
    }

    @Override
    public void onRvItemLongClick(View view, int position) {
    }

    /**
     * 从第三方导入照片
     */
    @Override
    protected void addToPrivacyFromThird(){
        selectPhotoFromGallery();
    }

    private void selectPhotoFromGallery(){
        // Launched from the fragment, so the result returns to this fragment's onActivityResult.
        Intent intent = new Intent(getActivity(), SelectAlbumActivity.class);
        // This request code is the one onActivityResult matches.
        startActivityForResult(intent, REQUEST_GET_FROM_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理从第三方导入照片
        if(requestCode == REQUEST_GET_FROM_GALLERY) {
            // The result code is not checked; only a non-empty "gallery_select_result" list from
            // the returned intent is acted on.
            if (data != null) {
                ArrayList<String> photoData = data.getStringArrayListExtra("gallery_select_result");
                if(photoData != null && !photoData.isEmpty()) {
                    addToPrivacy(photoData);
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(ProcessEvent event) {
        String action = event.action;
        if (TextUtils.equals(action, "show_progress")) {
            // The event carries the total count in progressSize and the label in msg.
            showProgress(event.progressSize, event.msg);
        } else if (TextUtils.equals(action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(action, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            // The flag is set before hiding, so the progress dialog finishes the activity once its
            // animation ends. A completion this screen showed no progress for only hides progress.
            if (mProgressDialog != null) {
                mProgressDialog.setFinishActivityAfterAnim(true);
            }
            hideProgress();
        } else if (TextUtils.equals(action, "show_error")) {
            String errorMsg = event.msg;
            showError(errorMsg);
            // The error text is matched by substring; on that match a permission dialog is shown
            // on top of the usual error handling.
            if (errorMsg != null && errorMsg.contains("Error access SD card, permission denied")) {
                showDialog("", getString(R.string.msg_sdcard_no_permission), null);
            }
        }
    }

    @Override
    public void setPrivacyAlbumPhotoData(List<PrivacyAlbumPhoto> albumData) {
    }

    @Override
    public void setPrivacyPhotoData(List<PrivacyPhoto> photoData) {
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void sharePhoto(List<Uri> uris) {

    }

    @Override
    public void showComplete(String msg) {
        // Calling onDestroy here unregisters from the bus and releases the presenter and adapter
        // before the activity finishes.
        onDestroy();
        getActivity().finish();
    }

    @Override
    public void showError(String errorMsg) {
        // An error only closes the progress view; nothing else is shown here.
        hideProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no more progress events arrive during the teardown below.
        EventBus.getDefault().unregister(this);
        hideProgress();
        if (mPresenter != null) {
            mPresenter.onDestory();
            mPresenter = null;
        }

        if(mAdapter != null){
            mAdapter.release();
            mAdapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Glide image requests are resumed here and paused in onPause, so loading stops while the
        // screen is not in front.
        Glide.with(getActivity()).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(getActivity()).pauseRequests();
    }
}
