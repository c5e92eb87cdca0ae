package com.alsatec.galleryvault.peep.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.galleryvault.peep.interfaces.OnErrorTimesListener;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoPresenterImpl;
import com.alsatec.galleryvault.peep.utils.MarkUtil;
import com.alsatec.galleryvault.peep.utils.PeepSetting;
import com.alsatec.galleryvault.util.StringUtil;
import com.alsatec.tools.storage.StorageUtils;

import java.io.File;

/**
 * Sits invisibly in the lock screens. After {2,3,5}[peep_times] wrong tries (or at once when told
 * the count was reached elsewhere) it takes a photo with the front camera, watermarks it and
 * stores it as a new intruder photo.
 */
public class SecretCameraFragment extends Fragment implements OnErrorTimesListener {
    private static final String TAG = "SecretCameraFragment";
    private static final int[] PEEP_TIMES = {2, 3, 5};

    private Context mContext;
    private int mErrorTimes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // The photo goes to external storage, so the camera is asked for once storage is granted.
        if (getActivity() instanceof UnlockActivity && PeepSetting.getAutoTakeSetting(mContext)
                && StringUtil.hasStoragePermission(mContext)) {
            ((UnlockActivity) getActivity()).checkCameraPermission();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    @Override
    public void onErrorTimes(boolean limitReached, int errorCount) {
        if (!PeepSetting.getAutoTakeSetting(mContext)) {
            return;
        }
        mErrorTimes += errorCount;
        Log.d(TAG, "onErrorTimes: " + limitReached + " errors=" + mErrorTimes);
        if (limitReached || mErrorTimes == PEEP_TIMES[PeepSetting.getTimesSetting(mContext)]) {
            takePicture();
        }
    }

    private void takePicture() {
        int frontId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontId = i;
            }
        }
        if (frontId < 0 || !StringUtil.hasCameraPermission(mContext)) {
            return;
        }
        Camera camera = null;
        try {
            camera = Camera.open(frontId);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    camera.release();
                    savePhoto(BitmapFactory.decodeByteArray(data, 0, data.length));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "takePicture: " + e);
            if (camera != null) {
                camera.release();
            }
        }
    }

    private void savePhoto(Bitmap photo) {
        if (photo == null) {
            return;
        }
        MarkUtil markUtil = new MarkUtil(mContext);
        Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
        long now = System.currentTimeMillis();
        String name = "peep_" + now + ".png";
        File dir = new File(StorageUtils.getPeepPhotoDir());
        dir.mkdirs();
        File file = new File(dir, name);
        markUtil.saveBitmapPhoto(markUtil.addWatermark(photo, logo), file);

        PeepPhoto peepPhoto = new PeepPhoto();
        peepPhoto.setDisplayName(name);
        peepPhoto.setOriginPath(file.getAbsolutePath());
        peepPhoto.setDateAdded(now);
        peepPhoto.setState(0);
        new PeepPhotoPresenterImpl(mContext).addPeepPhoto(peepPhoto);
    }
}
