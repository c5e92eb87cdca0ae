/*
 * Lets the user choose a cover image for a media category or album, then saves the choice through
 * MediaCoverUtils.writeSharedPreferences and closes. The list mixes one optional thumbnail blob
 * read from the photo or video database on the IO scheduler, a default cover name picked from
 * view_id and media_type, four built-in names, and "bg_customize" last. Picking the last item
 * opens a gallery picker and then a square crop, and the cropped file's path is stored. The list
 * is given to the adapter after a short delay, and the blob may be added at index 0 before or
 * after that.
 */
package com.alsatec.galleryvault.media;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.data.PrivacyImageDBHelper;
import com.alsatec.galleryvault.media.Photo.util.UriPathHelper;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.util.MediaCoverUtils;
import com.alsatec.galleryvault.media.video.data.PrivacyVideoDBHelper;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.animation.recyclerview.ScaleInAnimator;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;
import com.alsatec.tools_privacyspacy.widget.GridItemDecoration;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SelectCoverActivity extends BaseActivity implements OnRvItemClickListener {
    /**
     * Request codes that let onActivityResult tell the gallery pick apart from the crop.
     */
    private static final int KEY_REQUEST_GET_PHOTO = 0X01;
    private static final int KEY_REQUEST_CROP_PHOTO = 0X02;
    private RecyclerView mRvList;
    private SelectCoverAdapter mAdapter;
    /**
     * Holds byte[] for the database thumbnail and String names for everything else, in the order
     * [blob if any], default, ic_cover1 to ic_cover4, bg_customize.
     */
    private ArrayList<Object> mCoverData;
    private View mRootView;
    private TextView mTopTitle;
    private ProgressDialog mProgressDialog;
    private View mToolbar;
    /**
     * -1 means the category default for the media type, -2 and -3 pick fixed defaults, and any
     * other value picks the new-album default. It is also passed to every preference write.
     */
    public int fromViewID = -1;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cover);

        // handleIntent must run before initCoverData because it creates mCoverData and sets type
        // and fromViewID; initView must run before applyTheme, which uses mToolbar and mRootView.
        handleIntent();

        initView();

        applyTheme();

        initCoverData();
    }

    private void applyTheme() {
        ThemeData themeData = ThemeUtils.getTheme(this);
        StatusBarCompat.compat(SelectCoverActivity.this, themeData.getToolBarBgColor());

        mToolbar.setBackgroundColor(themeData.getToolBarBgColor());

        mRootView.setBackgroundColor(themeData.getActivityBgColor());
    }


    private void handleIntent() {
        mCoverData = new ArrayList<>();

        Intent intent = getIntent();
        fromViewID = intent.getIntExtra("view_id", -1);
        type = intent.getIntExtra("media_type", MediaCoverUtils.TYPE_PHOTO);
        // A missing media_id queries for _id 0.
        int mediaId = intent.getIntExtra("media_id", 0);

        if (type == MediaCoverUtils.TYPE_PHOTO) {
            // Photo and video lookups differ only in the database helper and table; both read the
            // "thumbnail_data" column by _id.
            loadCoverData(PrivacyImageDBHelper.getInstance(this), "images", "thumbnail_data", "_id = ?", mediaId);

        } else {
            loadCoverData(PrivacyVideoDBHelper.getInstance(this), "videos", "thumbnail_data", "_id = ?", mediaId);
        }

    }

    /**
     * Reads the blob from the first matching row on the IO scheduler and emits null when no row
     * matches. onError is empty, so a failed query simply leaves the list without a thumbnail.
     */
    private void loadCoverData(final SQLiteOpenHelper openHelper, final String table, final String column, final String where, final int id) {
        Observable.just("getThumb")
                .subscribeOn(Schedulers.io())// 指定 subscribe() 发生在 IO 线程
                .map(new Func1<String, byte[]>() {
                    @Override
                    public byte[] call(String s) {
                        byte[] data = null;
                        // A new StorIOSQLite wrapper is built over the given helper on each call.
                        StorIOSQLite storIOSQLite = DefaultStorIOSQLite.builder().sqliteOpenHelper(openHelper).build();

                        Cursor cursor = storIOSQLite.get()
                                .cursor()
                                .withQuery(Query.builder().table(table)
                                        .columns(column).where(where).whereArgs(id).build())
                                .prepare()
                                .executeAsBlocking();
                        if (cursor.moveToFirst()) {
                            data = cursor.getBlob(cursor.getColumnIndex(column));
                        }
                        cursor.close();
                        return data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())// 指定 Subscriber 的回调发生在主线程
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        // The mCoverData null check drops a result that arrives after onDestroy
                        // has cleared the list and released the adapter.
                        if (bytes != null && bytes.length > 0 && mCoverData != null) {
                            // Prepending shifts every item by one. Example: the list [default,
                            // ic_cover1, ...] becomes [blob, default, ic_cover1, ...], so
                            // ic_cover1 moves from position 1 to position 2.
                            mCoverData.add(0, bytes);
                            // Before the list reaches the adapter, its range insert covers this.
                            if (mAdapter.getItemCount() > 0) {
                                mAdapter.notifyItemInserted(0);
                            }
                        }
                    }
                });
    }

    private void initView() {
        mRootView = findViewById(R.id.activity_select_cover);

        mToolbar = findViewById(R.id.toolbar);
        mTopTitle = (TextView) findViewById(R.id.toolbar_title);
        mTopTitle.setText(R.string.media_change_cover);
        mTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Two columns per row, with spacing from the select_cover_item_spacing dimension.
        int spanCount = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        int spacingInPixels = getResources().getDimensionPixelOffset(R.dimen.select_cover_item_spacing);
        mAdapter = new SelectCoverAdapter(this);
        mAdapter.setItemClickListener(this);

        mRvList = (RecyclerView) findViewById(R.id.rv_list);
        mRvList.setLayoutManager(layoutManager);
        mRvList.addItemDecoration(new GridItemDecoration(spacingInPixels));
        mRvList.setAdapter(mAdapter);
        mRvList.setItemAnimator(new ScaleInAnimator(new DecelerateInterpolator()));
    }

    private void initCoverData() {
        // Example: view_id absent and media_type TYPE_VIDEO gives "cover_video_default". A view_id
        // of -1 with any other media type falls to the new-album default.
        if (fromViewID == -1 && type == MediaCoverUtils.TYPE_PHOTO) {
            mCoverData.add("cover_photo_default");
        } else if (fromViewID == -1 && type == MediaCoverUtils.TYPE_VIDEO) {
            mCoverData.add("cover_video_default");
        } else if (fromViewID == -2) {
            mCoverData.add("cover_idcard_default");
        } else if (fromViewID == -3) {
            mCoverData.add("cover_collect_default");
        } else {
            mCoverData.add("cover_newalbum_photo_default");
        }
        mCoverData.add("ic_cover1");
        mCoverData.add("ic_cover2");
        mCoverData.add("ic_cover3");
        mCoverData.add("ic_cover4");
        mCoverData.add("bg_customize");

        // After 100 ms on the main thread, the adapter gets the list and one range insert, so
        // ScaleInAnimator animates every item in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.setCoverData(mCoverData);
                mAdapter.notifyItemRangeInserted(0, mCoverData.size());
            }
        }, 100);

    }

    @Override
    public void onRvItemClick(View view, final int position) {

        if (mCoverData == null || mCoverData.isEmpty()) {
            Log.d("xxx", "onRvItemClick: mCoverData is empty ");
            return;
        }

        // Keeps the reported cover_id independent of the blob. For example, ic_cover1 sits at
        // position 2 with a blob, and at position 1 + 1 = 2 without one. The blob reports 0, and
        // the default reports 1 in both cases.
        Object pic = mCoverData.get(0);
        if (pic instanceof byte[]) {
            AppStatistics.countEvent(getApplicationContext(), "change_cover", "cover_id", String.valueOf(position));
            Map<String, String> map = new HashMap<>();
            map.put("cover_id", String.valueOf(position));
        } else {
            AppStatistics.countEvent(getApplicationContext(), "change_cover", "cover_id", String.valueOf(position + 1));
            Map<String, String> map = new HashMap<>();
            map.put("cover_id", String.valueOf(position + 1));
        }

        // Position 0 is stored as DATA_TYPE_BYTE for a blob and DATA_TYPE_RES for a named default.
        // Built-in covers use DATA_TYPE_RES, and the cropped photo in onActivityResult uses
        // DATA_TYPE_PATH.
        if (position == 0) {
            Object data = mCoverData.get(position);
            if (data instanceof byte[]) {
                // The byte array itself is handed to writeSharedPreferences with the BYTE tag.
                MediaCoverUtils.writeSharedPreferences(this, type, MediaCoverUtils.DATA_TYPE_BYTE, mCoverData.get(position), fromViewID);
            } else {
                MediaCoverUtils.writeSharedPreferences(this, type, MediaCoverUtils.DATA_TYPE_RES, mCoverData.get(position), fromViewID);
            }

            finish();

        } else if (position == mCoverData.size() - 1) {
            getPhotoFromGallery();
        } else {
            MediaCoverUtils.writeSharedPreferences(this, type, MediaCoverUtils.DATA_TYPE_RES, mCoverData.get(position), fromViewID);
            finish();
        }

    }

    private void getPhotoFromGallery() {

        Intent intent = new Intent();

        // Before KitKat the generic content picker is used; from KitKat on the document picker is
        // used, limited to openable images.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, KEY_REQUEST_GET_PHOTO);
    }

    @Override
    public void onRvItemLongClick(View view, int position) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or crop leaves the screen open with no cover written.
        if (resultCode == RESULT_OK) {
            if (requestCode == KEY_REQUEST_GET_PHOTO) {
                try {
                    // A null result intent throws here, and the catch below swallows it.
                    Uri uri = data.getData();

                    if (uri != null) {
                        String path = UriPathHelper.getPathFromUri(SelectCoverActivity.this, uri);

                        // If the picked Uri cannot be resolved to a file path, no crop starts and
                        // the screen stays on the list.
                        if (!TextUtils.isEmpty(path)) {
                            Intent intent = new Intent("com.android.camera.action.CROP");
                            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                            // Equal aspect values request a square crop, and the scale extras let
                            // small images be enlarged to fill it.
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("scale", true);
                            intent.putExtra("scaleUpIfNeeded", true);
                            startActivityForResult(intent, KEY_REQUEST_CROP_PHOTO);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == KEY_REQUEST_CROP_PHOTO) {

                try {
                    // The dialog is dismissed by hideProgressDialog in onDestroy after finish().
                    // An exception from the path lookup or the write skips both the write and
                    // finish().
                    showProgressDialog();
                    Uri uri = data.getData();
                    String photoPath = UriPathHelper.getPathFromUri(SelectCoverActivity.this, uri);
                    MediaCoverUtils.writeSharedPreferences(SelectCoverActivity.this, type, MediaCoverUtils.DATA_TYPE_PATH, photoPath, fromViewID);

                    finish();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    private void showProgressDialog() {

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        mProgressDialog.show();

    }

    private void hideProgressDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here avoids a leaked window. Clearing and nulling the list is what the null
        // checks in onNext and onRvItemClick rely on.
        hideProgressDialog();
        mProgressDialog = null;

        if (mCoverData != null) {
            mCoverData.clear();
            mCoverData = null;
        }
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }

    }


}
