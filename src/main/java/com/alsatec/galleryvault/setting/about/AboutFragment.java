/*
 * Shows the About screen: a toolbar title that closes the host activity, the installed version
 * name, two social page links, a privacy policy link and a button that starts an update check.
 * Every view given a listener here uses this fragment, and onClick dispatches on the view id. The
 * update flow starts in updateApk, which asks PackageUpdate to check and registers this fragment
 * as its listener. The result returns through onApkUpdate or onNoUpdate, and each of them restores
 * the button and clears mbCheckUpdate. onDestroy detaches the listener.
 */
package com.alsatec.galleryvault.setting.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.center.update.PackageUpdate;
import com.alsatec.center.update.UpgradeAPKInfo;
import com.alsatec.galleryvault.FineApplication;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.setting.NavSettingActivity;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;

public class AboutFragment extends Fragment implements View.OnClickListener, PackageUpdate.UpdateListener {

    private TextView mPrivacyPolicy;
    private TextView mUpdate;
    private TextView mTopTitle;

    /**
     * True from a check() that returned true until one of the two update callbacks runs; while it
     * is set, updateApk logs an error and refuses to start another check.
     */
    private boolean mbCheckUpdate;
    /**
     * Obtained through PackageUpdate.getIns on the first update tap and reused afterwards; it
     * stays null until then, which onDestroy and the dialog's OK handler test for.
     */
    private PackageUpdate mPackageUpdate;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_about_layout, container,false);
        mTopTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        mTopTitle.setText(R.string.setting_about);
        mTopTitle.setOnClickListener(this);
        mPrivacyPolicy = (TextView) rootView.findViewById(R.id.about_privacy_policy);
        // ORs in the underline flag, so the paint flags the view already has are kept and the
        // privacy link is drawn underlined.
        mPrivacyPolicy.setPaintFlags(mPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyPolicy.setOnClickListener(this);

        mUpdate = (TextView) rootView.findViewById(R.id.check_update_button);
        mUpdate.setOnClickListener(this);
        TextView versionText = (TextView) rootView.findViewById(R.id.about_version_name);
        ImageView facebook = (ImageView) rootView.findViewById(R.id.about_connect_facebook);
        ImageView twitter = (ImageView) rootView.findViewById(R.id.about_connect_twitter);

        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);

        // When FineApplication reports no Google Play support, the view with id follow_line is
        // hidden.
        if(!FineApplication.isSupportGooglePlay()){
            rootView.findViewById(R.id.follow_line).setVisibility(View.GONE);
        }
        // A failed package lookup is swallowed, and the version text keeps whatever the layout
        // gives it.
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionName;
            versionText.setText(versionName);
        } catch (Exception e) {
        }
        // Tints the status bar with the same toolbar colour resource so the two match.
        StatusBarCompat.compat(getActivity(), getResources().getColor(R.color.theme_base_toolbar_color));
        return rootView;
    }

    /**
     * Above API level 10 it hides the status bar through system UI visibility flags with sticky
     * immersive mode and a stable, fullscreen layout. Older levels fall back to the window's
     * FLAG_FULLSCREEN.
     */
    public void setFullscreen(Activity activity){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        } else {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.about_connect_twitter:
                // If no activity can handle the first profile address, a second address is tried,
                // and a failure there is only printed. The statistics event is counted in both
                // cases.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleaccount/".replace("@","%40"))));
                }catch (ActivityNotFoundException e){
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleaccount2/".replace("@","%40"))));
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
                }
                AppStatistics.countEvent(getContext(), "flank_about", "chanel_choice", "open_twitter");
                break;
            case R.id.about_connect_facebook:
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/examplepage/")));
                AppStatistics.countEvent(getContext(), "flank_about", "chanel_choice", "open_facebook");
                break;
            case R.id.about_privacy_policy:
                // Opens NavSettingActivity and passes the privacy policy fragment id under
                // KEY_FRAGMENT_ID to select the page it shows.
                Intent intent = new Intent();
                intent.setClass(getActivity(), NavSettingActivity.class);
                intent.putExtra(NavSettingActivity.KEY_FRAGMENT_ID, NavSettingActivity.FRAGMENT_ID_PRIVACY_POLICY);
                startActivity(intent);
                break;
            case R.id.check_update_button:
                updateApk();
                break;
            case R.id.toolbar_title:
                getActivity().finish();
                break;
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
     * The order matters. The in-progress guard runs first, then the network test, which shows an
     * OK-only dialog and starts no check, and then check(). Only when check returns true are the
     * listener set, the button greyed with the checking text and the flag raised. If it returns
     * false nothing changes, and a later tap can try again.
     */
    public void updateApk() {
        if(mbCheckUpdate){
            Log.e("update","Update state error! ");
            return;
        }

        // Lazy fetch: only the first call reaches getIns, and later taps reuse the stored
        // instance.
        if(mPackageUpdate == null)
            mPackageUpdate = PackageUpdate.getIns(getContext());

        if(mPackageUpdate.isNetworkAvailable(getActivity()) == false){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Non-cancelable, so the user has to press OK. The OK handler adds nothing beyond the
            // default dismissal.
            builder.setCancelable(false)
                    .setMessage(R.string.setting_feedback_network_error)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        if(mPackageUpdate.check(getActivity()) == true){
            mPackageUpdate.setUpdateListener(this);
            mUpdate.setText(R.string.setting_check_upgrade);
            mUpdate.setTextColor(ContextCompat.getColor(getContext(), R.color.base_grey));
            mbCheckUpdate  = true;
        }
    }

    @Override
    public void onApkUpdate(final UpgradeAPKInfo upgradeAPKInfo, String version) {
        String resStr = getResources().getString(R.string.setting_upgrade_new_version, version);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(resStr);
        String updateContent = upgradeAPKInfo.getUpgradeContent();
        if (updateContent != null && !updateContent.equals("")) {
            alertDialog.setMessage(updateContent);
        }

        alertDialog.setPositiveButton(R.string.setting_upgrade_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked at the time the button is pressed, not when the dialog was built,
                // because the field is read only inside the handler.
                if (mPackageUpdate != null) {
                    mPackageUpdate.update(upgradeAPKInfo);
                }
            }
        });
        alertDialog.setNegativeButton(R.string.setting_upgrade_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d("update", "onApkUpdate, user select not update.");
            }
        });
        alertDialog.show();
        mUpdate.setText(R.string.setting_upgrade);
        mUpdate.setTextColor(ContextCompat.getColor(getContext(), R.color.base_dark));
        mbCheckUpdate  = false;
    }

    @Override
    public void onNoUpdate() {
        Toast.makeText(getActivity(),getResources().getString(R.string.setting_upgrade_already_lasted),Toast.LENGTH_SHORT).show();
        mUpdate.setText(R.string.setting_upgrade);
        mUpdate.setTextColor(ContextCompat.getColor(getContext(), R.color.base_dark));
        mbCheckUpdate  = false;
    }

    @Override
    public void onDestroy() {
        // Clears the listener so the PackageUpdate instance no longer refers to this fragment. The
        // call is skipped when no update was ever requested.
        if(mPackageUpdate != null)
            mPackageUpdate.setUpdateListener(null);
        super.onDestroy();
    }
}
