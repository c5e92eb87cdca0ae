/*
 * Provides a settings screen with an on/off switch stored as "enable_app_magic" and a three-column
 * grid of six choices supplied by MagicAppListAdapter. onCreateView reads the stored flag before
 * initView, because initView sets the switch and the grid's visibility from it. It calls
 * applyTheme afterwards, because applyTheme colors the views that initView found. Picking an entry
 * applies it through MagicUtil, shows a toast naming it, and counts an analytics event. Turning
 * the switch off hides the grid, applies entry 0, and clears the stored selection. A guide dialog
 * is shown while the "first_run" flag in the "magic_guide" preferences stays true.
 */
package com.alsatec.galleryvault.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.setting.data.MagicAppInfo;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.galleryvault.util.MagicUtil;
import com.alsatec.galleryvault.widget.GuidePage;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;

public class MagicFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MagicAppListAdapter.OnMagicAppListListener {

    private static final String TAG = "MagicFragment";

    private boolean mMagicEnable;
    private PackageManager mPm;
    private Context mContext;
    private MagicAppListAdapter mAdapter;
    private RecyclerView mAppList;

    private View mTopbar;

    private LinearLayout magicRootlayout;
    private LinearLayout magicAppListTitle;
    private TextView magicAppTitle;
    private TextView magicAppName;


    public static MagicFragment newInstance() {
        return new MagicFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_magic, container, false);
        mContext = getActivity();
        mPm = mContext.getPackageManager();
        // The feature is off until the user has turned it on, since the default is false.
        mMagicEnable = getActivity().getSharedPreferences("GalleryVaultPrefs", Context.MODE_PRIVATE).getBoolean("enable_app_magic", false);
        initView(rootView);
        applyTheme();

        showMagicGuide();
        return rootView;
    }

    public void showMagicGuide(){
        // A missing flag counts as true, so the guide appears on the first visit.
        boolean needMagicGuide = getActivity().getSharedPreferences("magic_guide", Context.MODE_PRIVATE).getBoolean("first_run", true);
        if(needMagicGuide){
            GuidePage magicGuide = GuidePage.getMagicGuideInstance();
            magicGuide.setShowsDialog(true);
            magicGuide.setCancelable(false);    //设置点空白不取消
            magicGuide.show(getFragmentManager(),"magicGuide" );
        }
    }

    private void initView(View rootView) {
        magicRootlayout = (LinearLayout)rootView.findViewById(R.id.magic_rootlayout);
        magicAppListTitle = (LinearLayout)rootView.findViewById(R.id.magic_app_list_title);
        magicAppTitle = (TextView)rootView.findViewById(R.id.magic_app_title);
        magicAppName = (TextView)rootView.findViewById(R.id.magic_app_name);


        TextView topTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        topTitle.setText(R.string.setting_magic);
        topTitle.setOnClickListener(this);

        // Three columns lay the six entries out as two rows.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mAdapter = new MagicAppListAdapter(getActivity());
        mAdapter.setItemClickListener(this);

        mAppList = (RecyclerView) rootView.findViewById(R.id.magic_app_list);
        mAppList.setAdapter(mAdapter);
        mAppList.setLayoutManager(layoutManager);

        Switch magicSwitch = (Switch) rootView.findViewById(R.id.magic_app_switch);
        // The listener is attached before setChecked, so restoring a stored true runs
        // onCheckedChanged(true), which writes true again and shows the list.
        magicSwitch.setOnCheckedChangeListener(this);
        // The switch starts from the stored state; turning it on fires onCheckedChanged.
        magicSwitch.setChecked(mMagicEnable);
        // When the stored value is false, setChecked changes nothing and fires no callback, so the
        // list has to be hidden here directly.
        if (!mMagicEnable) mAppList.setVisibility(View.INVISIBLE);

        mTopbar = rootView.findViewById(R.id.top_bar);
    }

    private void applyTheme() {

        // Declared final so the scroll listener below can capture it.
        final ThemeData themeData = ThemeUtils.getTheme(mContext);
        final int color = themeData.getToolBarBgColor();
        // top bar
        StatusBarCompat.compat(getActivity(), color);
        mTopbar.setBackgroundColor(color);

        magicRootlayout.setBackgroundColor(themeData.getCardActivityBgColor());
        magicAppListTitle.setBackgroundColor(themeData.getBodyBgColor());
        mAppList.setBackgroundColor(themeData.getBodyBgColor());

        magicAppTitle.setTextColor(themeData.getItemTitleColor());
        magicAppName.setTextColor(themeData.getItemSubTitleColor());

        // 根据主题动态设置app list 拉到尽头的颜色
        mAppList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The glow color is applied again on every scroll state change, so each overscroll
                // uses the theme color.
                EdgeEffectHelper.setEdgeGlowColor(mAppList, themeData.getEdgeEffectColor());
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.toolbar_title:
                // Tapping the toolbar title closes the hosting activity.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean value) {
        Log.d(TAG, "onCheckedChanged: value:" + value);

        SharedPreferences sharePref = getActivity().getSharedPreferences("GalleryVaultPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean("enable_app_magic", value);
        // commit writes synchronously, so the new state is stored before the views are updated.
        editor.commit();

        if (value) {
            mAppList.setVisibility(View.VISIBLE);
        } else {
            mAppList.setVisibility(View.INVISIBLE);
            // Switching off applies entry 0, the default, and shows its toast.
            magicAppIconName(0);
            // The adapter is not notified here, so rows keep their old mark until the next rebind;
            // the list is invisible by then anyway.
            mAdapter.setAppSelected(mContext, -1);
        }
    }

    @Override
    public void OnClickMagicItemList(int position) {
        magicAppIconName(position);
    }

    private void magicAppIconName(int magicId) {
        Log.d(TAG, "magicAppIconName: magicId:" + magicId);

        MagicUtil.magicAppIconName(mContext, magicId);

        showSelectedMagic(magicId);

        // The id is sent as text, for example "3" for the fourth entry.
        AppStatistics.countEvent(getContext(), "flank_magic", "magic_id", String.valueOf(magicId));
    }

    private void showSelectedMagic(int magicId) {
        Resources res = getResources();
        String[] MagicNames = res.getStringArray(R.array.magic_selection_app_name);
        // Entry 0 uses the default-toast text and all others use the selection text; both index
        // the name array, which must therefore hold at least six names.
        if (magicId == 0) {
            String mToastTip = res.getString(R.string.magic_default_toast, MagicNames[magicId]);
            Toast.makeText(getActivity().getApplicationContext(), mToastTip, Toast.LENGTH_SHORT).show();
        } else {
            String mToastTip = res.getString(R.string.magic_selecttion_toast, MagicNames[magicId]);
            Toast.makeText(getActivity().getApplicationContext(), mToastTip, Toast.LENGTH_SHORT).show();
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

    /**
     * Loads MagicAppInfo data on a worker thread, then refreshes the adapter back on the main
     * thread.
     */
    class AsyncLoadTask extends AsyncTask {

        private Context context;

        public AsyncLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            MagicAppInfo.getInstance().startLoadData(context);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // onPostExecute runs on the main thread, so it is the place where the adapter can be
            // refreshed.
            mAdapter.notifyDataSetChanged();
        }
    }
}
