/*
 * Shows the first-launch splash with a start button and an underlined privacy policy link. Start
 * opens the home screen once storage permission is granted and otherwise only asks for it;
 * launchHomeActivity records that the first run is done before opening HomeActivity and finishing
 * the host activity. The policy link opens NavSettingActivity with a fragment_id extra.
 */
package com.alsatec.galleryvault.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.setting.NavSettingActivity;
import com.alsatec.galleryvault.util.StringUtil;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;

/**
 * Fragment Showing the splash screen, used for introducing the app when launching
 * it for the first time
 */
public class SplashFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SplashFragment";
    private Context mContext;


    /**
     * Creates a new Instance of SplashFragment Class
     * @return a instance of splash fragment
     */
    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();


        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_splash, container, false);
        // Set here and cast to Activity later, so the click handlers depend on onCreateView having
        // run.
        mContext = getActivity();
        Log.d(TAG,"onCreateView: ");
        View startView = mRootView.findViewById(R.id.splash_start);
        startView.setBackgroundResource(R.drawable.ic_green_btn);
        startView.setOnClickListener(this);

        TextView privacyTxt = (TextView) mRootView.findViewById(R.id.privacy_policy);
        // OR keeps the existing paint flags and adds the underline.
        privacyTxt.setPaintFlags(privacyTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyTxt.setOnClickListener(this);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        UnLockModeManager.getInstance().getUnLockMode(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_start:
                // Without permission, this tap only sends the request with code 2 and does not
                // open the home screen.
                if(StringUtil.hasStoragePermission(mContext)){
                    launchHomeActivity();
                }else {
                    StringUtil.requestStoragePermission(mContext, 2);
                }
                break;
            case R.id.privacy_policy:
                Intent intent = new Intent();
                intent.setClass(getActivity(),NavSettingActivity.class);
                intent.putExtra("fragment_id",9);
                startActivity(intent);
                break;

            default:
                break;
        }

    }


    /**
     * Marks the first run as done and opens the home screen.
     */
    public void launchHomeActivity() {
        Log.d(TAG,"launchHomeActivity: ");
        SharedPreferences sharePref = mContext.getSharedPreferences("AppLockPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean("first_run", false);
        // commit writes synchronously, so first_run is already false before the home screen
        // starts.
        editor.commit();
        final Intent intent = new Intent(mContext, HomeActivity.class);
        startActivity(intent);
        ((Activity)mContext).finish();
        ActivityCollector.removeSpecificActivity();
    }

}
