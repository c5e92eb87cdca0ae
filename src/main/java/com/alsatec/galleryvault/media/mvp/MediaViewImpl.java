/*
 * A LinearLayout tile for one photo or video album: a square cover image, a coloured bottom bar
 * with type icon, item count and name, and two add buttons. The constructor reads the media type
 * and icons from XML attributes and inflates the layout. startInitCover then picks a
 * PhotoCoverImpl or VideoCoverImpl and gives it to a MediaPresenter, which draws back through the
 * IMediaView setters. Clicking the cover opens PrivacyMediaActivity, the add button opens
 * SelectMediaActivity, and quick-add asks the hosting IMediaCamera to capture. resetCover,
 * setMediaViewName() and the click handlers read viewId and viewName, so set those first.
 */
package com.alsatec.galleryvault.media.mvp;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.PhotoCoverImpl;
import com.alsatec.galleryvault.media.PrivacyMediaActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.interfaces.ICover;
import com.alsatec.galleryvault.media.interfaces.IMediaCamera;
import com.alsatec.galleryvault.media.interfaces.IMediaView;
import com.alsatec.galleryvault.media.util.MediaCoverUtils;
import com.alsatec.galleryvault.media.video.VideoCoverImpl;
import com.alsatec.galleryvault.ui.SquareImageView;
import com.alsatec.galleryvault.util.AppStatistics;

import java.util.HashMap;
import java.util.Map;

public class MediaViewImpl extends LinearLayout implements IMediaView, View.OnClickListener {
    private final String TAG = "MediaViewImpl";
    /**
     * -1 means no type. startInitCover, the click actions and setEmptyState act only for
     * TYPE_PHOTO (0) or TYPE_VIDEO (1).
     */
    private int mediaType = -1;
    /**
     * Album id passed to the launched activities and to capturePrivatePhoto. The values -1, -2 and
     * -3 also choose special default covers in setDefaultCover, and -1 chooses the default names.
     */
    private int viewId = -1;
    /**
     * Shown by setMediaViewName() unless viewId is -1 and the type is photo or video.
     */
    private String viewName = "Photos";
    private boolean canDel = true;
    private int position = -1;
    private RelativeLayout bottomLayout;
    private ImageView typeIcon;
    private TextView itemCount;
    private TextView itemName;
    private EditText itemName2;
    private ImageView addMedia;
    private ImageView quickAdd;
    private ImageView emptyIcon;
    private SquareImageView coverImageView;
    /**
     * Cover strategy shared with presenter. It is replaced, after reset(), only when the media
     * type changes.
     */
    private ICover iCover;
    private MediaPresenter presenter;

    public MediaViewImpl(Context context) {
        this(context, null);
    }

    public MediaViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initLayout must run before the icon resources are applied and before startInitCover, because
     * quickAdd, typeIcon and emptyIcon are null until the layout is inflated and looked up.
     */
    public MediaViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A missing media type keeps -1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MediaViewImpl);
        mediaType = a.getInteger(R.styleable.MediaViewImpl_mediaType, mediaType);
        // 0 means the attribute is absent, and then the image from the layout XML is kept.
        int quickResource = a.getResourceId(R.styleable.MediaViewImpl_mediaQuickAdd, 0);// default value is 0
        int typeResource = a.getResourceId(R.styleable.MediaViewImpl_mediaIcon, 0);
        a.recycle();

        initLayout();
        initPresenter();
        if (quickAdd != null && quickResource != 0)
            quickAdd.setImageResource(quickResource);
        if (typeIcon != null && typeResource != 0)
            typeIcon.setImageResource(typeResource);

        startInitCover(mediaType);
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        // With attachToRoot set, the inflated children become children of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.mediaview_impl, this, true);
        coverImageView = (SquareImageView) findViewById(R.id.media_view_cover);
        coverImageView.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.media_view_bottom_layout);
        typeIcon = (ImageView) findViewById(R.id.media_view_type_icon);
        itemCount = (TextView) findViewById(R.id.media_view_item_count);
        itemName = (TextView) findViewById(R.id.media_view_item_name);
        itemName2 = (EditText) findViewById(R.id.media_view_item_name2);
        quickAdd = (ImageView) findViewById(R.id.media_view_type_quick_add);
        quickAdd.setOnClickListener(this);
        addMedia = (ImageView) findViewById(R.id.media_view_add_media);
        addMedia.setOnClickListener(this);
        emptyIcon = (ImageView) findViewById(R.id.media_view_empty_icon);
    }

    private void initPresenter() {
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getViewID() {
        return viewId;
    }

    public void setViewID(int viewId) {
        this.viewId = viewId;
        Log.v(TAG, "setViewID,viewId :" + this.viewId);
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
        Log.v(TAG, "setViewName, viewName:" + this.viewName);
    }

    public void setCanDel(boolean delete) {
        this.canDel = !delete;
        Log.v(TAG, "setCanDel, canDel:" + this.canDel);
    }

    public void setViewPos(int viewPos) {
        this.position = viewPos;
    }

    /**
     * Types other than photo or video are ignored, and even the empty tip is left alone. A call
     * with the stored type, once a cover exists, keeps the cover and the presenter and only
     * refreshes the empty tip. For example, a photo tile given TYPE_VIDEO resets its
     * PhotoCoverImpl, gets a VideoCoverImpl, and the existing presenter is pointed at it.
     */
    public void startInitCover(int mediaType) {
        if (mediaType == MediaCoverUtils.TYPE_PHOTO || mediaType == MediaCoverUtils.TYPE_VIDEO) {
            // The parameter shadows the field, so this.mediaType is the value stored before this
            // call.
            if (!(this.mediaType == mediaType && iCover != null)) {
                setMediaType(mediaType);
                if (iCover != null)
                    iCover.reset();

                if (mediaType == MediaCoverUtils.TYPE_PHOTO) {
                    iCover = new PhotoCoverImpl();
                } else if (mediaType == MediaCoverUtils.TYPE_VIDEO) {
                    iCover = new VideoCoverImpl();
                }
                if (presenter == null) {
                    presenter = new MediaPresenter(iCover, this);
                } else {
                    presenter.setICover(iCover);
                }
            }
            initEmptyCover(mediaType);
        }
    }

    /**
     * Loads the type's tip image but keeps it hidden until setEmptyState(true) shows it.
     */
    private void initEmptyCover(int mediaType) {
        Drawable emptyCover = null;
        if (mediaType == MediaCoverUtils.TYPE_PHOTO) {
            emptyCover = getResources().getDrawable(R.drawable.ic_media_photo_empty_tip);
        } else if (mediaType == MediaCoverUtils.TYPE_VIDEO) {
            emptyCover = getResources().getDrawable(R.drawable.ic_media_video_empty_tip);
        }
        emptyIcon.setImageDrawable(emptyCover);
        emptyIcon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The id of the clicked child view, which shadows the album id field of the same name.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.media_view_add_media:
                addMediaFromGallery();
                break;
            case R.id.media_view_type_quick_add:
                addMediaFromCamera();
                break;
            case R.id.media_view_cover:
                priviewPrivateMedia();
                break;
        }
    }

    @Override
    public void resetCover() {
        Log.v(TAG, "resetCover() ...");
        setDefaultCover();
        if (iCover != null) {
            if (presenter == null) {
                presenter = new MediaPresenter(iCover, this);
            } else {
                presenter.setICover(iCover);
            }
            presenter.initCover(getContext());
        }
    }

    /**
     * The branches are checked in order: -1 with video, -1 with photo, -2, -3, then any other id.
     * For example, viewId 5 on a video tile, or viewId -1 with type -1, both get the new-album
     * photo cover and photo colour.
     */
    private void setDefaultCover() {
        Bitmap coverBitmap = null;
        int coverBgColor = -1;
        if (viewId == -1 && mediaType == MediaCoverUtils.TYPE_VIDEO) {
            coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_video_default);
            coverBgColor = getContext().getResources().getColor(R.color.mediaview_bottom_video_bg_default);
        } else if (viewId == -1 && mediaType == MediaCoverUtils.TYPE_PHOTO) {
            coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_photo_default);
            coverBgColor = getContext().getResources().getColor(R.color.mediaview_bottom_photo_bg_default);
        } else if (viewId == -2) {
            coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_idcard_default);
            coverBgColor = getContext().getResources().getColor(R.color.mediaview_bottom_photo_idcard_bg_default);
        } else if (viewId == -3) {
            coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_collect_default);
            coverBgColor = getContext().getResources().getColor(R.color.mediaview_bottom_photo_collection_bg_default);
        } else {
            coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_newalbum_photo_default);
            coverBgColor = getContext().getResources().getColor(R.color.mediaview_bottom_photo_bg_default);
        }
        // The colour is applied only together with a decoded bitmap, so a failed decode leaves the
        // old cover and colour in place.
        if (coverBitmap != null) {
            setCover(coverBitmap);
            setCoverColor(coverBgColor);
        }
    }

    @Override
    public void priviewPrivateMedia() {
        Intent intent = new Intent();
        if (mediaType == MediaCoverUtils.TYPE_PHOTO) {
            AppStatistics.countEvent(getContext(), "home_click", "module_name", "gallery");
            Map<String, String> map = new HashMap<>();
            map.put("module_name", "gallery");
            intent.setClass(getContext(), PrivacyMediaActivity.class);
            SelectMediaActivity.addTypeToIntent(intent, PrivacyMediaActivity.FRAGMENT_ID_PHOTO, viewId);
        } else if (mediaType == MediaCoverUtils.TYPE_VIDEO) {
            AppStatistics.countEvent(getContext(), "home_click", "module_name", "video");
            Map<String, String> map = new HashMap<>();
            map.put("module_name", "video");
            intent.setClass(getContext(), PrivacyMediaActivity.class);
            SelectMediaActivity.addTypeToIntent(intent, PrivacyMediaActivity.FRAGMENT_ID_VIDEO, viewId);
        } else {
            Toast.makeText(getContext(), "addMediaFromGallery error", Toast.LENGTH_SHORT).show();
            return;
        }
        getContext().startActivity(intent);
    }

    @Override
    public void addMediaFromGallery() {
        Intent intent = new Intent();
        if (mediaType == MediaCoverUtils.TYPE_PHOTO) {
            AppStatistics.countEvent(getContext(), "gallery_add_photo", "add_mode", "home_activity");
            Map<String, String> map = new HashMap<>();
            map.put("add_mode", "home_activity");
            intent.setClass(getContext(), SelectMediaActivity.class);
            SelectMediaActivity.addTypeToIntent(intent, 1, viewId);
        } else if (mediaType == MediaCoverUtils.TYPE_VIDEO) {
            AppStatistics.countEvent(getContext(), "video_add_video", "add_mode", "home_activity");
            Map<String, String> map = new HashMap<>();
            map.put("add_mode", "home_activity");
            intent.setClass(getContext(), SelectMediaActivity.class);
            SelectMediaActivity.addTypeToIntent(intent, 2, viewId);
        } else {
            Toast.makeText(getContext(), "addMediaFromGallery error", Toast.LENGTH_SHORT).show();
            return;
        }

        getContext().startActivity(intent);
    }

    @Override
    public void addMediaFromCamera() {
        Context context = getContext();
        if (context instanceof IMediaCamera) {
            IMediaCamera mediaActivity = (IMediaCamera) context;
            if (mediaType == MediaCoverUtils.TYPE_PHOTO) {
                mediaActivity.capturePrivatePhoto(viewId);
            } else if (mediaType == MediaCoverUtils.TYPE_VIDEO) {
                mediaActivity.capturePrivateVideo();
            } else {
                Toast.makeText(getContext(), "addMeidaFromCamera error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void setCover(Bitmap bitmap) {
        coverImageView.setImageBitmap(bitmap);
    }

    @Override
    public void setCoverSize(int size) {
        LayoutParams params = (LayoutParams) coverImageView.getLayoutParams();
        params.width = size;
        params.height = size;
        coverImageView.setLayoutParams(params);
    }

    @Override
    public void setCoverColor(int color) {
        bottomLayout.setBackgroundColor(color);
    }

    @Override
    public void setEmptyState(boolean isEmptyState) {

        if (isEmptyState) {
            if (mediaType == MediaCoverUtils.TYPE_PHOTO) {
                coverImageView.setImageResource(R.drawable.ic_media_photo_empty_bg);
                bottomLayout.setBackgroundColor(getResources().getColor(R.color.mediaview_bottom_photo_bg));
            } else if (mediaType == MediaCoverUtils.TYPE_VIDEO) {
                coverImageView.setImageResource(R.drawable.ic_media_video_empty_bg);
                bottomLayout.setBackgroundColor(getResources().getColor(R.color.mediaview_bottom_video_bg));
            }
            emptyIcon.setVisibility(View.VISIBLE);
        } else {
            emptyIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPrivatePhotoCount(int count) {
        itemCount.setText(String.valueOf(count));
    }

    @Override
    public void setMediaViewName(String name) {
        itemName.setText(String.valueOf(name));
        itemName2.setText(String.valueOf(name));
    }

    @Override
    public void setMediaViewName() {
        String systemCreateNamePhoto = getContext().getString(R.string.default_mediaview_name_photo);
        String systemCreateNameVideo = getContext().getString(R.string.default_mediaview_name_video);
        if (viewId == -1 && mediaType == MediaCoverUtils.TYPE_PHOTO) {
            setMediaViewName(systemCreateNamePhoto);
        } else if (viewId == -1 && mediaType == MediaCoverUtils.TYPE_VIDEO) {
            setMediaViewName(systemCreateNameVideo);
        } else {
            setMediaViewName(viewName);
        }
    }

}
