/*
 * Takes media shared in from another app, or captured by the camera when launched from a shortcut,
 * and hands it to FileProcesseService with the "action_encrypt" action. The service reports back
 * through ProcessEvent objects on EventBus, which drive a progress dialog, a success or error
 * toast, and finally finish(). Photo capture keeps the target file in photoUri between
 * startCapturePhoto and handleCapPhotoResult, and the field survives recreation through the
 * saved-state bundle. The screen is immersive fullscreen and closes when the home key is pressed.
 */
package com.alsatec.galleryvault.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;
import com.alsatec.tools_privacyspacy.widget.PrivacyProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PrivacySaveActivity extends BaseActivity {

    private static final String TAG = "PrivacySaveActivity";
    /**
     * Media kind taken from a share intent, set from the MIME prefix in handleShareIntent; camera
     * launches leave it at TYPE_NONE.
     */
    private static int TYPE_NONE = 0;
    private static int TYPE_IMAGE = 1;
    private static int TYPE_VIDEO = 2;
    private PrivacyProgressDialog mProgressDialog;
    /**
     * File Uri the camera is asked to write to; used only when the camera result carries no data
     * Uri.
     */
    private Uri photoUri;
    private int mType = TYPE_NONE;
    /**
     * Closes the screen when the close-system-dialogs broadcast carries reason "homekey";
     * screen-off broadcasts match no branch here and are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                //监听按下Home键
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    Log.d(TAG, "onReceive: " + action);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_save);
        // Registered before handleIntent starts the service, so progress events posted early still
        // reach this screen; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setTheme();
        Intent intent = getIntent();
        // A recreated screen (e.g. after a rotation) handled its intent before; it only takes
        // back the file the camera writes to.
        if (savedInstanceState == null) {
            handleIntent(intent);
        } else {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }

        isEnterUnlock = true;
        registerReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back when the activity is recreated.
        outState.putParcelable("photo_uri", photoUri);
    }

    private void registerReceiver() {
        if (mReceiver != null) {
            final IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mFilter.addAction(Intent.ACTION_SCREEN_OFF);
            // Paired with the unregister in onDestroy; mReceiver is set at field initialisation,
            // so both calls run.
            registerReceiver(mReceiver, mFilter);
        }
    }

    private void setTheme() {
        Window window = getWindow();
        // Drops translucent bars and hides both status and navigation bars; IMMERSIVE_STICKY lets
        // a swipe show them briefly without leaving fullscreen.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    /**
     * Send actions go to the share path; any other action, including a plain launch, is treated as
     * a camera shortcut.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finishWithErrorTip();
        } else {
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                handleShareIntent(intent);
            } else {
                handleCameraIntent(intent);
            }

        }
    }

    private void handleShareIntent(Intent mIntent) {
        if (mIntent == null) {
            finishWithErrorTip();
        } else {
            String action = mIntent.getAction();
            String type = mIntent.getType();
            if (type == null || action == null) {
                finishWithErrorTip();
                return;
            }
            List<Uri> dataUris = new ArrayList<Uri>();
            if (Intent.ACTION_SEND.equals(action)) {
                if (type.startsWith("image/") || type.startsWith("video/")) {
                    Uri imageUri = (Uri) mIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    // A missing EXTRA_STREAM adds null here; savePrivacyImage turns that into the
                    // error toast.
                    dataUris.add(imageUri);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                if (type.startsWith("image/") || type.startsWith("video/")) {
                    // May return null when the extra is absent; the check below sends that case to
                    // the error toast.
                    dataUris = mIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                }
            }
            //保存私密空间
            Log.d(TAG, "dataUris = " + dataUris);
            if (dataUris != null && !dataUris.isEmpty()) {
                if (type.startsWith("image/")) {
                    mType = TYPE_IMAGE;
                    savePrivacyImage(dataUris);

                } else if (type.startsWith("video/")) {
                    mType = TYPE_VIDEO;
                    Log.d(TAG, "dataUris = " + dataUris);
                    savePrivacyVideo(dataUris);
                }
            } else {
                finishWithErrorTip();
            }
        }
    }

    private void handleCameraIntent(Intent mIntent) {
        // Only "shortcut_video" and "shortcut_photo" start a capture; any other value, or no
        // extra, starts none.
        String action = mIntent.getStringExtra("shortcut");

        if (TextUtils.equals(action, "shortcut_video")) {
            startCaptureVideo();
        } else if (TextUtils.equals(action, "shortcut_photo")) {
            startCapturePhoto();
        }
    }

    private void startCapturePhoto() {
        // Example: a photo taken on 5 March at 14:07:09 becomes "IMG_03_05_140709.jpg" inside
        // MediaUtils.CAMERA_DIR.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_HHmmss", Locale.US);

        String fileName = "IMG_" + dateFormat.format(date);

        fileName += ".jpg";
        String photoPath = MediaUtils.CAMERA_DIR + File.separator + fileName;
        // Kept in the field so handleCapPhotoResult can fall back to it.
        photoUri = Uri.fromFile(new File(photoPath));

        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The grant flags let the camera app write to the EXTRA_OUTPUT location.
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // A specific camera package is targeted when installed; otherwise the system picks any
        // handler for the capture action.
        if (MediaUtils.hasInstallApp(this, "com.fineos.camera")) {
            mIntent.setPackage("com.fineos.camera");
        }
        try {
            AppLockUtil.setAppNotLock(this);
            // The request code is matched in onActivityResult to handleCapPhotoResult.
            startActivityForResult(mIntent, MediaUtils.KEY_REQUEST_CAPTURE_IMAGE);
        } catch (Exception e) {
            // For example, no app that can take photos; the screen closes without a toast.
            e.printStackTrace();
            finish();
        }
    }

    private void startCaptureVideo() {
        try {
            AppLockUtil.setAppNotLock(this);
            // No EXTRA_OUTPUT is given, so handleCapVideoResult depends on the Uri returned in the
            // result intent.
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // The request code is matched in onActivityResult to handleCapVideoResult.
            startActivityForResult(intent, MediaUtils.KEY_REQUEST_CAPTURE_VIDEO);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 保存图片下来
     */
    private void savePrivacyImage(List<Uri> dataUris) {
        // Each Uri becomes its string form; one null entry aborts the whole batch with the error
        // toast, so nothing is sent. An empty list finishes without a toast.
        if (dataUris != null && !dataUris.isEmpty()) {
            ArrayList<String> photos = new ArrayList<String>();
            for (Uri uri : dataUris) {
                if (uri != null) {
                    photos.add(uri.toString());
                } else {
                    finishWithErrorTip();
                    return;
                }
            }
            AppStatistics.countEvent(getApplicationContext(), "gallery_add_photo_ex", "add_mode", "outside");
            Map<String, String> map = new HashMap<>();
            map.put("add_mode", "outside");
            if (photos.size() > 0) {
                Intent mIntent = new Intent(this, FileProcesseService.class);
                mIntent.putExtra("process_type", FileProcesseService.PROCES_TYPE_PHOTO);
                // The raw cast lets a list of Strings pass through the Parcelable-typed extra
                // method; its entries are Uri strings, not Uri objects.
                mIntent.putParcelableArrayListExtra("data_list", (ArrayList) photos);
                mIntent.setAction("action_encrypt");

                // The screen stays open; the service's "show_complete" or "show_error" event
                // closes it.
                startService(mIntent);
            }
        } else {
            finish();
        }

    }

    /**
     * PrivacyVideo objects are built off the main thread, then the service is started on the main
     * thread with PROCES_TYPE_VIDEO. Any exception while building finishes without a toast.
     */
    private void savePrivacyVideo(final List<Uri> dataUris) {
        if (dataUris != null && !dataUris.isEmpty()) {
            // The emitted string is ignored; it only starts a chain that moves the video building
            // onto the IO scheduler.
            Observable observable = Observable.just("savePrivacyVideo");
            observable.subscribeOn(Schedulers.io())//进行转换的线程
                    .map(new Func1<Object, ArrayList<PrivacyVideo>>() {
                        @Override
                        public ArrayList<PrivacyVideo> call(Object o) {
                            ArrayList<PrivacyVideo> videos = new ArrayList<PrivacyVideo>();

                            for (Uri uri : dataUris) {
                                // Called for each Uri on the IO thread; an exception thrown here
                                // is delivered to onError instead of onNext.
                                videos.add(MediaUtils.buildVideoFromUri(PrivacySaveActivity.this, uri));

                            }
                            Log.d(TAG, "savePrivacyVideo videos = " + videos);
                            return videos;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ArrayList<PrivacyVideo>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError = " + e);
                            finish();
                        }

                        @Override
                        public void onNext(ArrayList<PrivacyVideo> videos) {
                            Log.d(TAG, "savePrivacyVideo onNext videos = " + videos);
                            AppStatistics.countEvent(getApplicationContext(), "video_add_video_ex", "add_mode", "outside");
                            Map<String, String> map = new HashMap<>();
                            map.put("add_mode", "outside");
                            // The service start and statistics call run on the main thread because
                            // of observeOn above.
                            Intent mIntent = new Intent(PrivacySaveActivity.this, FileProcesseService.class);
                            mIntent.putExtra("process_type", FileProcesseService.PROCES_TYPE_VIDEO);
                            mIntent.putParcelableArrayListExtra("data_list", videos);
                            mIntent.setAction("action_encrypt");

                            startService(mIntent);

                        }

                    });


        } else {
            Log.e(TAG, "savePrivacyVideo: data is null ");
            finish();
        }

    }

    /**
     * Any visible dialog is dismissed first, so the reused dialog always passes the isShowing
     * check and takes the new size and message. The dialog object is created once and kept until
     * finish() clears it.
     */
    public void showProgress(int size, String message) {

        hideProgress();

        if (mProgressDialog == null) {
            mProgressDialog = new PrivacyProgressDialog(this, size);
        }

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.setSize(size);
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    /**
     * Progress updates that arrive while no dialog is showing are dropped.
     */
    public void updateProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.updateProgress();
        }
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + "  " + resultCode);

        // A cancelled capture, or any other non-OK result, closes the screen. An OK result with an
        // unknown request code does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MediaUtils.KEY_REQUEST_CAPTURE_VIDEO:
                    handleCapVideoResult(data);
                    break;
                case MediaUtils.KEY_REQUEST_CAPTURE_IMAGE:
                    handleCapPhotoResult(data);
                    break;
            }
        } else {
            finish();
        }

    }

    @Override
    public void finish() {
        // The dialog is dismissed before the activity finishes. Nulling the field makes a later
        // showProgress build a fresh dialog, and the zero transition removes the exit animation.
        hideProgress();
        mProgressDialog = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * Uses the data Uri from the camera when one is returned, or else the photoUri set in
     * startCapturePhoto or restored from saved state. The list always holds exactly one entry, so
     * the size check passes.
     */
    private void handleCapPhotoResult(Intent data) {

        Uri uri;
        if (data != null && data.getData() != null) {
            uri = data.getData();

        } else {
            uri = photoUri;
        }
        List<String> paths = new ArrayList<String>();
        paths.add(uri.toString());
        Log.d(TAG, "handleCapPhotoResult " + uri);

        if (paths.size() > 0) {

            Intent mIntent = new Intent(this, FileProcesseService.class);
            mIntent.putExtra("process_type", FileProcesseService.PROCES_TYPE_PHOTO);
            mIntent.putParcelableArrayListExtra("data_list", (ArrayList) paths);
            mIntent.setAction("action_encrypt");

            startService(mIntent);
        }
    }

    private void handleCapVideoResult(Intent data) {
        // Without a data Uri in the result, no service request is made.
        if (data != null && data.getData() != null) {

            Uri uri = data.getData();

            // Built on the main thread here, while savePrivacyVideo builds on the IO scheduler.
            PrivacyVideo video = MediaUtils.buildVideoFromUri(this, uri);

            ArrayList<PrivacyVideo> videos = new ArrayList<PrivacyVideo>();
            videos.add(video);

            Intent mIntent = new Intent(this, FileProcesseService.class);
            mIntent.putExtra("process_type", FileProcesseService.PROCES_TYPE_VIDEO);
            mIntent.putParcelableArrayListExtra("data_list", videos);
            mIntent.setAction("action_encrypt");

            startService(mIntent);

        }
    }

    @Subscribe
    public void onEventMainThread(final ProcessEvent event) {
        // Dispatches on the action string; an unrecognised action has no effect.
        final String action = event.action;

        if (TextUtils.equals(action, "show_progress")) {
            showProgress(event.progressSize, event.msg);
        } else if (TextUtils.equals(action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(action, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            hideProgress();
            // The toast shows a fixed success string; the event's msg text is not displayed.
            showComplete(event.msg);
        } else if (TextUtils.equals(action, "show_error")) {
            showError(event.msg);
        }
    }

    private void showToastTip(final int msgRid) {

        Toast.makeText(this, msgRid, Toast.LENGTH_SHORT).show();
    }

    public void showComplete(String complete_msg) {
        Toast.makeText(this, R.string.msg_encrypt_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void finishWithErrorTip() {
        showToastTip(R.string.msg_unsupport_file_type);
        finish();
    }

    /**
     * Only a message containing the SD card permission text produces a toast; every other error
     * closes the screen silently after the dialog is hidden.
     */
    public void showError(String errorMsg) {
        hideProgress();
        if (errorMsg != null && errorMsg.contains(
                "Error access SD card, permission denied")) {
            Toast.makeText(this, R.string.msg_sdcard_no_permission, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
