/*
 * Shows the home screen as a vertical RecyclerView fed by HomeItemAdapter, with a floating button
 * that opens an add-album dialog. HomePresenter loads data and calls back through the IHomeView
 * methods. Album rows go into an AlbumLayout child, found by scanning the list's attached
 * children, and display retries briefly when that child has not been laid out yet. Progress
 * dialogs, error toasts, home-message refreshes and album deletions are driven by ProcessEvent
 * messages from EventBus, registered in onResume and unregistered in onDetach.
 */
package com.alsatec.galleryvault.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.galleryvault.media.view.AlbumLayout;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools.home.msg.HomeMsg;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeTools;
import com.alsatec.tools.theme.ThemeType;
import com.alsatec.tools_privacyspacy.animation.overscroll.OverScrollDecoratorHelper;
import com.alsatec.tools_privacyspacy.widget.PrivacyProgressDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment implements HomeMVP.IHomeView {

    public static final String TAG = "HomeFragment";

    private HomeItemAdapter homeItemAdapter;
    private RecyclerView homeRecycleView;
    private FloatingActionButton mBtnAdd;
    private ThemeItem toolbarBgColor;
    private ThemeItem edgeEffectColor;
    private ThemeItem widgetColor;

    private HomePresenter homePresenter;

    private LinearLayoutManager linearLayoutManager;

    private List<PrivacyAlbum> allAlbum;

    /**
     * Set after the first album load, so onResume reloads only while no album layout has been
     * found.
     */
    private boolean mLoaded = false;
    /**
     * Posts the delayed retries in displayAllAlbumset; created with the fragment, so it uses the
     * looper of the thread that constructs it.
     */
    private Handler mHandler = new Handler();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Last AlbumLayout found among the list's children; FindAlbumLayout updates it but never
     * clears it.
     */
    private AlbumLayout mAlbumList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView because onCreateView, onResume and onDestroy
        // all call into it.
        homePresenter = new HomePresenter(this, HomeModeImpl.getInstance(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        mBtnAdd = (FloatingActionButton) rootView.findViewById(R.id.add_album);
        mBtnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAddAlbumDialog();
            }
        });

        homeRecycleView = (RecyclerView) rootView.findViewById(R.id.rclist);
        homeItemAdapter = new HomeItemAdapter(getChildFragmentManager());
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        homeRecycleView.setLayoutManager(linearLayoutManager);
        homeRecycleView.setAdapter(homeItemAdapter);

        int size = (int) getResources().getDimension(R.dimen.item_divid);
        homeRecycleView.addItemDecoration(new HomeItemAdapter.HomeDecoration(size));

        // Runs after the adapter is attached, since presenter callbacks such as setHomeMsgItem and
        // updateUI go to homeItemAdapter.
        homePresenter.initData();

        // vertical over-scroll
        OverScrollDecoratorHelper.setUpOverScroll(homeRecycleView, 0);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homePresenter != null) {
            homePresenter.resume();
        }

        // onResume runs on every return to the screen, so registration is guarded against a second
        // register call; failures are only printed.
        registerEventBus();
        hideProgress();

        ThemeUtils.applyTheme(getContext(), 8);
        applyThemeChange();

        // Example: on first resume mLoaded is false and albums load; on later resumes they reload
        // only while mAlbumList is still null.
        if (!mLoaded || (mAlbumList == null)) {
            loadAlbumset();

            mLoaded = true;
        }

        // Refreshes the adapter on every resume, whether or not albums were reloaded.
        updateUI();
    }

    private void registerEventBus() {
        try{
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        hideProgress();
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void setHomeMsgItem(HomeMsg homeMsg) {
        // A null message removes the message row instead of leaving a stale one.
        if (homeMsg != null) {
            homeItemAdapter.addHomeMsg(homeMsg);
        } else {
            homeItemAdapter.removeHomeMsg();
        }
    }

    @Override
    public void setAllAlbumData(List<PrivacyAlbum> allAlbum) {
        // Only stores the list; displayAllAlbumset reads it when adding albums to the layout.
        this.allAlbum = allAlbum;
        Log.v(TAG, "allAlbum :" + allAlbum);
    }

    /**
     * Replaced by each dialog opening; addNewAlbum reads the name from whichever field the latest
     * dialog set.
     */
    private EditText mAlbumName;

    private void showAddAlbumDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.add_new_album_dialog, null);
        mAlbumName = (EditText) view.findViewById(R.id.album_name_input);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setView(view);
        final AlertDialog tip = mBuilder.create();
        // Gravity is set before show, and the full width and wrapped height after it, then written
        // back so the dialog sits at the bottom across the screen.
        WindowManager.LayoutParams mParams = tip.getWindow().getAttributes();
        mParams.gravity = Gravity.BOTTOM;
        tip.show();
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tip.getWindow().setAttributes(mParams);

        LinearLayout button = (LinearLayout) view.findViewById(R.id.button);
        final Button positiveButton = (Button) button.findViewById(R.id.positiveButton);
        Button negativeButton = (Button) button.findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mAlbumName.getText().toString();
                // Blank names are rejected by trimming only for this check: "  " gives length 0
                // and a toast, while " A " passes and is saved with its spaces.
                int len = text.trim().length();
                Log.v(TAG, "text :" + mAlbumName.getText().toString() + ",len :" + len);
                if (len > 0) {
                    addNewAlbum();
                    tip.dismiss();
                } else {
                    Toast.makeText(getContext(), R.string.empty_album_name_tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAlbumName.setFocusable(true);
        mAlbumName.requestFocus();
        mAlbumName.setFocusableInTouchMode(true);
        // The keyboard is requested 300 ms later from a Timer thread, after the dialog has been
        // shown. Each dialog opening creates a new Timer, whose thread ends after that request.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mAlbumName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mAlbumName, 0);
                timer.cancel();
            }
        }, 300);
    }

    @Override
    public void updateUI() {
        if (null != homeItemAdapter) {
            homeItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void applyThemeChange() {
        ThemeTools themeTools = ThemeTools.getIns(this.getContext());
        // Theme items are read once, then again only when tryClearCacheThemeItem reports the
        // cached toolbar item was cleared; otherwise the button keeps its tint.
        if (toolbarBgColor == null || themeTools.tryClearCacheThemeItem(toolbarBgColor)) {
            toolbarBgColor = themeTools.readThemeItem(ThemeType.TOOLBAR_BG_COLOR);
            edgeEffectColor = themeTools.readThemeItem(ThemeType.EDGE_EFFECT_COLOR);
            widgetColor = themeTools.readThemeItem(ThemeType.WIDGET_COLOR);

            //设置页面颜色
            mBtnAdd.setBackgroundTintList(ColorStateList.valueOf(widgetColor.getColor()));

            updateUI();
        }
    }

    @Override
    public void loadAlbumset() {
        homePresenter.loadAlbumset();
    }

    @Override
    public void addNewAlbum() {

        AppStatistics.countEvent(getContext(), "gallery_add_album", "mode", "gallery_album");
        String albumName = "";
        if (mAlbumName != null) {
            albumName = mAlbumName.getText().toString();
        }
        Log.v(TAG, "mAlbumName:" + mAlbumName + ",albumName:" + albumName);
        mAlbumList = FindAlbumLayout();

        PrivacyAlbum album = new PrivacyAlbum();
        // Example: a name of "Trips" is kept, while an empty name or a missing input field gives
        // "Photos"; the dialog itself never passes an empty name.
        if (!"".equals(albumName)) {
            album.setAlbumName(albumName);
        } else {
            album.setAlbumName("Photos");
        }
        album.setAlbumDefault(0);
        album.setAlbumType("photo");
        // The id returned by the presenter is set on the album before it is shown, so later
        // deletes by id can refer to it.
        int insertId = homePresenter.insertAlbumset(album);
        album.setAlbumId(insertId);

        if (mAlbumList != null) {
            mAlbumList.addNewAlbum(album);
        }
        // Makes the list lay out its content from the bottom end.
        linearLayoutManager.setStackFromEnd(true);
    }

    /**
     * Scans only children currently attached to the RecyclerView, so an album row scrolled off
     * screen is not found. The last match wins, and with no match the previous mAlbumList is
     * returned unchanged.
     */
    private AlbumLayout FindAlbumLayout() {
        View view;
        int i = 0;
        for (i = 0; i < homeRecycleView.getChildCount(); i++) {
            view = homeRecycleView.getChildAt(i);

            if (view instanceof AlbumLayout) {
                mAlbumList = (AlbumLayout) view;
            }
            Log.v(TAG, "addNewAlbum,view :" + view);
        }
        return mAlbumList;
    }

    @Override
    public void displayAllAlbumset() {
        // Called after setAllAlbumData; when a layout is found, every album in allAlbum is added,
        // so allAlbum must not be null then.
        mAlbumList = FindAlbumLayout();
        Log.v(TAG, "mAlbumList1:" + mAlbumList + ",allAlbum:" + allAlbum);

        // Both checks see the same value, because posted runnables run later. The first retry
        // that finds the album layout adds the albums; a later one then finds it already set.
        if (mAlbumList == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAlbumList == null && FindAlbumLayout() != null) displayAllAlbumset();
                }
            }, 300);
        }
        if (mAlbumList == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAlbumList == null && FindAlbumLayout() != null) displayAllAlbumset();
                }
            }, 1000);
        }

        Log.v(TAG, "mAlbumList2:" + mAlbumList + ",allAlbum:" + allAlbum);

        if (mAlbumList != null) {
            for (PrivacyAlbum album : allAlbum) {
                mAlbumList.addNewAlbum(album);
            }
        }
    }

    @Override
    public void delAlbum(int del_albumId) {
        // The row is removed from the layout when found, but the presenter deletes the album in
        // every case, even for id -1 from an event without a message.
        mAlbumList = FindAlbumLayout();
        if (mAlbumList != null) {
            mAlbumList.delNewAlbum(del_albumId);
        }
        homePresenter.delAlbumset(del_albumId);
    }

    @Override
    public void renameAlbum(int mAlbumId) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        homePresenter.destory();

    }

    public void notifyApplockDataSetChanged() {
        if (homeItemAdapter != null) {
            homeItemAdapter.updateAppLockItem();
        }
    }

    /**
     * Created lazily by showProgress and reused; its size is updated on each show.
     */
    PrivacyProgressDialog mProgressDialog;

    private void showProgress(int size, String msg) {

        // Nothing is shown unless the fragment is resumed. Any showing dialog is hidden first so
        // the isShowing check below passes and the new size and message take effect.
        if (isResumed()) {
            hideProgress();

            if (mProgressDialog == null) {
                mProgressDialog = new PrivacyProgressDialog(getActivity(),
                        size);
            }

            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.setSize(size);
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
            }
        }
    }

    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void updateProgress() {
        // Updates only a visible dialog, so update events arriving before show_progress or after
        // hiding are dropped.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.updateProgress();
        }
    }

    @Subscribe()
    public void onEventMainThread(ProcessEvent event) {
        String action = event.action;
        String msg = event.msg;
        Log.v(TAG, "HomeFragment,onEventMainThread ," +
                "action :" + action + "msg:" + msg);

        // Dispatches on the action string; an unknown or null action is ignored.
        if (TextUtils.equals(action, "show_progress")) {
            showProgress(event.progressSize, event.msg);
        } else if (TextUtils.equals(action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(action, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            hideProgress();
            if (homeItemAdapter != null) {
                homeItemAdapter.updateMediaItem();
            }
        } else if (TextUtils.equals(action, "show_error")) {
            hideProgress();

            // Only this message text, matched as a substring, yields the permission toast; other
            // errors just hide the dialog.
            if (event.msg != null
                    && event.msg.contains("Error access SD card, permission denied")) {
                Toast.makeText(getActivity(), R.string.msg_sdcard_no_permission, Toast.LENGTH_LONG).show();
            }
        } else if (TextUtils.equals(action, "update_home_msg")) {
            if (homePresenter != null) {
                homePresenter.subscibHomeMsgObservable();
            }
        }else if(TextUtils.equals(action, "delete_album_msg")){
            // The message carries the album id as text: "12" deletes album 12, a null message
            // passes -1, and text that is not a number makes Integer.valueOf throw.
            int id= -1;
            if(msg != null){
                id=Integer.valueOf(msg).intValue();
            }
            delAlbum(id);
        }
    }
}
