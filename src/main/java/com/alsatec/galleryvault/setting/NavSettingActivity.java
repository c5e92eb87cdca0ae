/*
 * Hosts one settings fragment, chosen by an int extra under KEY_FRAGMENT_ID that callers set
 * through addTypeToIntent. onCreate sets the layout, and initView then fills a container with the
 * fragment that createFragment returns. The container is R.id.fragment_content if the layout has
 * it, otherwise android.R.id.content. A missing extra defaults to FRAGMENT_ID_MAGIC. Ids with no
 * fragment (theme, password, share, comment, upgrade and unknown values) leave the container
 * empty. The activity also handles the phone-state permission flow: after a permanent denial it
 * offers the app settings screen, and on return it asks again if the permission is still missing.
 */
package com.alsatec.galleryvault.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.setting.PrivacyPolicy.PrivacyPolicyFragment;
import com.alsatec.galleryvault.setting.about.AboutFragment;
import com.alsatec.galleryvault.setting.feedback.FeedBackFragment;
import com.alsatec.galleryvault.setting.help.HelpFragment;
import com.alsatec.galleryvault.util.StringUtil;
import com.alsatec.tools_privacyspacy.BaseActivity;

public class NavSettingActivity extends BaseActivity {

    public static final String KEY_FRAGMENT_ID = "fragment_id";

    public static final int FRAGMENT_ID_THEME = 0;
    public static final int FRAGMENT_ID_MAGIC = 1;
    public static final int FRAGMENT_ID_PASSWORD = 2;
    public static final int FRAGMENT_ID_SHARE = 3;
    public static final int FRAGMENT_ID_FEEDBACK = 4;
    public static final int FRAGMENT_ID_COMMENT = 5;
    public static final int FRAGMENT_ID_UPGRADE = 6;
    public static final int FRAGMENT_ID_ABOUT = 7;
    public static final int FRAGMENT_ID_HELP = 8;
    public static final int FRAGMENT_ID_PRIVACY_POLICY = 9;


    private int fragContentID;

    private Context mContext;

    /**
     * Callers pass one of the FRAGMENT_ID_ constants; for example, 7 opens the about screen.
     */
    public static void addTypeToIntent(Intent intent, int type) {
        intent.putExtra(KEY_FRAGMENT_ID, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_setting);

        initView();

        // mContext is only read later, inside the permission dialog's click handler, so setting it
        // after initView is enough.
        mContext = this;
    }

    private void initView(){
        // The content root is the fallback for layouts that have no dedicated fragment container.
        fragContentID = android.R.id.content;
        if(findViewById(R.id.fragment_content) != null){
            fragContentID = R.id.fragment_content;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // initView runs on every onCreate, including recreation, so a fresh fragment replaces
        // whatever the fragment manager restored.
        Fragment fragment = createFragment();

        // A null fragment means no transaction is made and the screen shows only the layout.
        if(fragment != null){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(fragContentID, fragment);
            transaction.commit();
        }
    }

    private Fragment createFragment(){
        Fragment fragment = null;
        int fragmentId = getFragmentId();
        switch (fragmentId){
            case FRAGMENT_ID_THEME:
                break;

            case FRAGMENT_ID_MAGIC:
                fragment = MagicFragment.newInstance();
                break;

            case FRAGMENT_ID_PASSWORD:
                break;

            case FRAGMENT_ID_SHARE:
                break;

            case FRAGMENT_ID_FEEDBACK:
                fragment = FeedBackFragment.newInstance();
                break;

            case FRAGMENT_ID_COMMENT:
                break;

            case FRAGMENT_ID_UPGRADE:
                break;

            case FRAGMENT_ID_ABOUT:
                fragment = AboutFragment.newInstance();
                break;

            case FRAGMENT_ID_HELP:
                fragment = HelpFragment.newInstance();
                break;

            case FRAGMENT_ID_PRIVACY_POLICY:
                fragment = PrivacyPolicyFragment.newInstance();
                break;

            default:
                break;
        }

        return fragment;
    }

    private int getFragmentId(){
        // Without the extra, the id is 1, so the magic settings screen opens.
        return getIntent().getIntExtra(KEY_FRAGMENT_ID, FRAGMENT_ID_MAGIC);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case StringUtil.PHONE_PERMISSION_REQ_CODE:
                // After a denial, shouldShowRequestPermissionRationale returns false only when the
                // user chose not to be asked again, so the dialog appears only when the system
                // will no longer show the request itself.
                if ((grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this,
                                android.Manifest.permission.READ_PHONE_STATE)) {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setMessage(R.string.alert_phone_permission)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The request code lets onActivityResult recognise the return
                                    // from the settings screen.
                                    startActivityForResult(StringUtil.getAppSettingsIntent(mContext), StringUtil.REQUEST_APP_SETTINGS);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                // Cancel only dismisses the dialog and takes no further action.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .create();
                    dialog.show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; the permission is checked directly instead.
        if (requestCode == StringUtil.REQUEST_APP_SETTINGS) {
            if (!StringUtil.hasPhonePermission(this)) {
                // Asking again leads back into onRequestPermissionsResult, which can offer the
                // settings dialog once more if the answer is still a permanent denial.
                StringUtil.requestPermission(this, StringUtil.PHONE_PERMISSION_REQ_CODE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
