/*
 * Shows the lock-screen wallpaper choices in a two-column grid and keeps the current one marked.
 * onCreate builds seven LockThemeData entries from the "theme_drawable_name" preference, hands
 * that list to LockThemeAdapter and registers mRecerver for LOCK_THEME_CHANGE. Every path that
 * writes the preference (setDefaultIcon, onActivityResult and the preview screen's apply button)
 * then broadcasts that action, so the receiver re-marks the list and redraws it. The adapter calls
 * setDefaultIcon and startMediaStore back on this activity, and the picked image's path comes back
 * through onActivityResult. The receiver is registered in onCreate and unregistered in onDestroy,
 * so those two calls must stay paired.
 */
package com.alsatec.galleryvault.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class LockThemeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared with the adapter by reference: the receiver changes flags in place and then calls
     * notifyDataSetChanged, so the list object must not be replaced after the adapter is built.
     */
    private List<LockThemeData> mList;
    private Toolbar mToolbar;
    private TextView mTopTitle;
    private RecyclerView mRecyclerView;
    private LockThemeAdapter mAdapter;


    /**
     * Both the receiver's filter and every sender in these files use this one constant, so
     * changing it keeps all of them matched.
     */
    public static final String LOCK_THEME_CHANGE = "android.intent.action.LOCK_THEME_CHANGED";
    /**
     * Only the last, picker entry gets this as its drawableId; the adapter sends taps on that cell
     * to startMediaStore, so in the shown code it never reaches setBackgroundResource in the
     * preview.
     */
    public static final int customizeId = 233333;

    /**
     * Passed to startActivityForResult and matched in onActivityResult; both sides read this same
     * static field.
     */
    public static int RESULT_LOAD_IMAGE = 1;

    //启用矢量图资源兼容
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme);
        mToolbar = (Toolbar) findViewById(R.id.top_bar);
        mTopTitle = (TextView) findViewById(R.id.toolbar_title);
        mTopTitle.setText(R.string.title_lock_theme);
        mTopTitle.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Must run before the adapter is built, because the adapter keeps whatever list reference
        // it receives and a null list would fail in getItemCount.
        getThemeData();
        mAdapter = new LockThemeAdapter(this, mList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // With space 6, each cell gets 6 px on top, 6 px on its outer side and 3 px on its inner
        // side, so the gap between the columns is 3 + 3 = 6 and matches the outer margins.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(6));

        //注册广播用于接收主题改变信息
        IntentFilter intentFilter = new IntentFilter(LOCK_THEME_CHANGE);
        registerReceiver(mRecerver, intentFilter);

        //进入程序时应该加锁
        isEnterUnlock = true;
        appEdgeEffectColor();
    }

    /**
     * The theme is read once here and captured by the listener, so every later scroll reuses the
     * same ThemeData object.
     */
    private void appEdgeEffectColor() {
        final ThemeData themeData = ThemeUtils.getTheme(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reapplied on each scroll-state change, so the glow color is set again before
                // each new scroll starts.
                EdgeEffectHelper.setEdgeGlowColor(mRecyclerView,themeData.getEdgeEffectColor());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mRecerver);
    }

    /**
     * Runs on the main thread for every LOCK_THEME_CHANGE broadcast, including the ones this
     * activity sends itself from setDefaultIcon and onActivityResult.
     */
    private BroadcastReceiver mRecerver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(LOCK_THEME_CHANGE)){
                cleanThemeFlag();
                // updateThemeData sets every flag again from the stored name, and
                // notifyDataSetChanged then rebinds all cells so the check mark moves to the new
                // choice.
                updateThemeData();
                mAdapter.notifyDataSetChanged();
            }
        }

    };

    //初始化主题数据
    private void getThemeData(){

        mList = new ArrayList<LockThemeData>();

        SharedPreferences sharedPreferences = getSharedPreferences("theme", Activity.MODE_PRIVATE);
        // With no stored value, the default "wallpaper_default" marks entry 0 on first run.
        String drawableName = sharedPreferences.getString("theme_drawable_name", "wallpaper_default");

        // The order matters: the adapter treats index 0 as the reset-to-default cell and the last
        // index as the image picker, so "wallpaper_default" must stay first and "bg_customize"
        // last.
        for(int i = 0; i<7; i++){
            LockThemeData tmp = new LockThemeData();
            switch (i){
                case 0:
                    tmp.iconId = R.drawable.preview_wallpaper_default;
                    // Entry 0 never opens the preview, because tapping it calls setDefaultIcon, so
                    // this drawableId of 0 is never used as a background.
                    tmp.drawableId = 0;
                    tmp.drawableName = "wallpaper_default";
                    if(drawableName.equals(tmp.drawableName)){
                        tmp.flag= true;
                    }else {
                        tmp.flag = false;
                    }
                    break;
                case 1:
                    tmp.iconId = R.drawable.preview_wallpaper1;
                    tmp.drawableId = R.drawable.wallpaper1;
                    tmp.drawableName = "wallpaper1";
                    if(drawableName.equals(tmp.drawableName)){
                        tmp.flag= true;
                    }else {
                        tmp.flag = false;
                    }
                    break;
                case 2:
                    tmp.iconId = R.drawable.preview_wallpaper2;
                    tmp.drawableId = R.drawable.wallpaper2;
                    tmp.drawableName = "wallpaper2";
                    if(drawableName.equals(tmp.drawableName)){
                        tmp.flag= true;
                    }else {
                        tmp.flag = false;
                    }
                    break;
                case 3:
                    tmp.iconId = R.drawable.preview_wallpaper3;
                    tmp.drawableId = R.drawable.wallpaper3;
                    tmp.drawableName = "wallpaper3";
                    if(drawableName.equals(tmp.drawableName)){
                        tmp.flag= true;
                    }else {
                        tmp.flag = false;
                    }
                    break;
                case 4:
                    tmp.iconId = R.drawable.preview_wallpaper4;
                    tmp.drawableId = R.drawable.wallpaper4;
                    tmp.drawableName = "wallpaper4";
                    if(drawableName.equals(tmp.drawableName)){
                        tmp.flag= true;
                    }else {
                        tmp.flag = false;
                    }
                    break;
                case 5:
                    tmp.iconId = R.drawable.preview_wallpaper5;
                    tmp.drawableId = R.drawable.wallpaper5;
                    tmp.drawableName = "wallpaper5";
                    if(drawableName.equals(tmp.drawableName)){
                        tmp.flag= true;
                    }else {
                        tmp.flag = false;
                    }
                    break;
                case 6:
                    tmp.iconId = R.drawable.bg_customize;
                    tmp.drawableId = customizeId;
                    tmp.drawableName = "bg_customize";
                    // The picker cell never starts flagged, even when "bg_customize" is the stored
                    // name, so after a custom image is chosen no cell shows the check mark.
                    tmp.flag = false;
                    break;
                // Never reached, because i only runs from 0 to 6.
                default:

            }
            mList.add(tmp);
        }
    }

    /**
     * Re-reads the stored name and sets each flag in place without rebuilding the list, so the
     * adapter's reference stays valid. Example: a stored "wallpaper3" leaves only index 3 true.
     */
    private void updateThemeData(){
        SharedPreferences sharedPreferences = getSharedPreferences("theme", Activity.MODE_PRIVATE);
        String drawableName = sharedPreferences.getString("theme_drawable_name", "wallpaper_default");
        for(int i = 0; i < mList.size(); i++){
            if(mList.get(i).drawableName.equals(drawableName)){
                mList.get(i).flag = true;
            }else {
                mList.get(i).flag = false;
            }
            // Runs after the name match, so it overrides a match on "bg_customize" and keeps the
            // picker cell unmarked, the same as in getThemeData.
            if(mList.get(i).drawableName.equals("bg_customize")){
                mList.get(i).flag = false;
            }
        }

    }

    //置空选中标志位
    private void cleanThemeFlag(){
        // Clears every flag; updateThemeData, which the receiver calls next, sets the chosen one
        // again.
        int size = mList.size();
        for(int i = 0; i<size; i++){
            mList.get(i).flag = false;
        }
    }

    /**
     * Assumes two equal columns: an even adapter position is the left cell and an odd one is the
     * right cell.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space){

            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.top = space;
            // Example with space 6: position 3 is odd, so it is a right-column cell and gets left
            // 3, right 6; position 4 gets left 6, right 3.
            if(parent.getChildPosition(view) % 2 == 0){
                outRect.left = space;
                outRect.right = space/2;
            }else{
                outRect.left = space / 2;
                outRect.right = space;
            }

        }
    }

    /**
     * The adapter calls this for the last cell; the picker's answer comes back to onActivityResult
     * under RESULT_LOAD_IMAGE.
     */
    public void startMediaStore() {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * The adapter calls this for the first cell. It writes the default name, commits before
     * broadcasting so the receiver re-reads the new value, then opens UnlockActivity and finishes
     * so this screen is not left on the back stack.
     */
    public void setDefaultIcon(){
        SharedPreferences sharedPreferences =  getSharedPreferences("theme", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("theme_drawable_name", "wallpaper_default");
        editor.commit();
        Intent intent = new Intent();
        intent.setAction(LockThemeActivity.LOCK_THEME_CHANGE);
        sendBroadcast(intent);

        Intent unlockIntent = new Intent(LockThemeActivity.this, UnlockActivity.class);
        unlockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        unlockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(unlockIntent);
        finish();
    }

    /**
     * True only for an exact ARGB match with this one toolbar colour; any other value, alpha
     * included, returns false.
     */
    private boolean checkColor(int color) {
        if (0xff2b2c2d == color) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Colours are reapplied on every resume, so a theme changed on another screen shows when
        // the user returns here.
        ThemeData theme = ThemeUtils.getTheme(this);
        int templateBgColor;
        if (theme == null) {
            // Fallback toolbar colour, used when no theme is available.
            templateBgColor = 0xff4949b2;
        } else {
            templateBgColor = theme.getToolBarBgColor();
        }
        StatusBarCompat.compat(this, templateBgColor);

        mToolbar.setBackgroundColor(templateBgColor);
        // When the toolbar colour matches the value checkColor tests, the grid uses
        // black_layout_background; any other colour uses fineos_private_sys_bg.
        if (checkColor(templateBgColor)) {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.black_layout_background));
        } else {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.fineos_private_sys_bg));
        }
    }

    /**
     * Acts only on a successful picker result. A cancelled pick, null data, or a picture whose
     * provider gives no file path leaves the preferences unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            // Get the Image from data

            Uri selectedImage = data.getData();
            // The query asks only for the DATA column, which holds the image's file path; that
            // path is what gets stored.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // Move to first row; without a row or the path column there is no picture to use
            if (!cursor.moveToFirst() || columnIndex < 0) {
                cursor.close();
                return;
            }
            String picturePath = cursor.getString(columnIndex);
            SharedPreferences sharedPreferences = getSharedPreferences("theme", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Both keys go into one commit, so a reader never sees the "bg_customize" name without
            // its matching "theme_drawable_path".
            editor.putString("theme_drawable_name", "bg_customize");
            editor.putString("theme_drawable_path", picturePath);
            editor.commit();
            cursor.close();
            Intent intent = new Intent();
            intent.setAction(LockThemeActivity.LOCK_THEME_CHANGE);
            sendBroadcast(intent);
            // Unlike setDefaultIcon, this path does not start UnlockActivity; it only finishes
            // this screen.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // The toolbar title doubles as a back control and closes this screen.
            case R.id.toolbar_title:
                finish();
                break;
            default:

        }
    }

}
