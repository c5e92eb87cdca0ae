/*
 * Shows the photo vault screen as a pager with the PrivacyPhotoFragment tab and, only for
 * fromViewID -1, a second album tab. initView sets the title, inflates the toolbar menu, builds
 * the pager and sets which menu items are visible, all from fromViewID, so setFromViewID has to
 * come before initView to take effect. Toolbar clicks go to one of three actions. Delete album
 * asks for confirmation, then posts a ProcessEvent on the default EventBus and finishes the
 * activity. Add shortcut goes through ShortCutUtils, and change cover is passed on to the photo
 * tab. The photo tab reports selection changes back here to lock paging, and onDetach drops the
 * adapter and the tab list.
 */
package com.alsatec.galleryvault.media.Photo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.adapter.PrivacyPhotoMainAdapter;
import com.alsatec.galleryvault.media.PrivacyMediaMainFragment;
import com.alsatec.galleryvault.media.interfaces.OnSelectChangeListener;
import com.alsatec.galleryvault.media.view.PrivacyViewPager;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.galleryvault.util.ShortCutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts a pager with the PrivacyPhotoFragment tab and, in the main photo vault (-1), the imported
 * albums tab (PrivPhotoAlbumSetFragment). The toolbar items depend on
 * fromViewID. -1 shows add-shortcut and hides delete-album. Any value of 0 or more shows
 * delete-album and hides add-shortcut. Values below -1 hide both.
 */
public class PrivacyPhotoMainFragment extends PrivacyMediaMainFragment
        implements OnSelectChangeListener {

    /**
     * Holds the delete_album menu item, looked up in initView; it stays null before then or if the
     * menu has no such ID.
     */
    private MenuItem mDelCoverItem;
    private MenuItem mAddShortcutItem;
    private EventBus mEventBus;
    private ArrayList<Fragment> mTabFragments;
    private PrivacyPhotoMainAdapter mAdapter;
    /**
     * Defaults to -1, the main vault; besides menu visibility it picks the tab count, is copied
     * into the photo tab and is sent as the album value on delete and cover change.
     */
    private int fromViewID = -1;
    /**
     * Every click returns true, including IDs not in the switch, so the toolbar treats each click
     * as consumed.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.delete_album:
                    deleteAlbum();
                    break;
                case R.id.add_shortcut:
                    addPhotoShortcut();
                    break;
                case R.id.change_cover:
                    changeCover();
                    break;
            }
            return true;

        }
    };

    public PrivacyPhotoMainFragment() {
        // Required empty public constructor
    }

    public static PrivacyPhotoMainFragment newInstance() {
        return new PrivacyPhotoMainFragment();
    }

    public void setFromViewID(int fromViewID) {
        this.fromViewID = fromViewID;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mTopBarBack.setText(R.string.photo_privacy_title);
        // The menu must be inflated before the findItem lookups below, which return null for IDs
        // the menu lacks; hence the null checks.
        mToolBar.inflateMenu(R.menu.privacy_media_pop);
        mToolBar.setOnMenuItemClickListener(onMenuItemClickListener);
        initViewPager(rootView);
        mEventBus = EventBus.getDefault();

        mDelCoverItem = mToolBar.getMenu().findItem(R.id.delete_album);
        mAddShortcutItem = mToolBar.getMenu().findItem(R.id.add_shortcut);

        // Tints each direct TextView child of the toolbar, such as its title, with the navigation
        // menu color.
        for (int i = 0; i < mToolBar.getChildCount(); i++) {
            Log.v("GifHeaderParser", "child i:" + mToolBar.getChildAt(i));
            if (mToolBar.getChildAt(i) instanceof TextView) {
                ((TextView) mToolBar.getChildAt(i)).setTextColor(getResources().getColor(R.color.theme_galleryvault_navigation_menu_color));
            }
        }

        Log.v("GifHeaderParser", "initView,fromViewID:" + fromViewID + ",mDelCoverItem:" + mDelCoverItem);
        if (mDelCoverItem != null) {
            if (fromViewID < 0) {
                mDelCoverItem.setVisible(false);
            } else {
                mDelCoverItem.setVisible(true);
            }
        }

        if (mAddShortcutItem != null) {
            if (fromViewID == -1) {
                mAddShortcutItem.setVisible(true);
            } else {
                mAddShortcutItem.setVisible(false);
            }
        }
    }

    private void initViewPager(View rootView) {
        // The tab list must be filled before the adapter is built from it.
        initTabFragments();
        mTabLayout = (TabLayout) rootView.findViewById(R.id.media_tablayout);
        mAdapter = new PrivacyPhotoMainAdapter(getChildFragmentManager(), getActivity(), mTabFragments);
        mViewPager = (PrivacyViewPager) rootView.findViewById(R.id.media_viewpager);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initTabFragments() {
        if (mTabFragments == null) {
            mTabFragments = new ArrayList<>();
        }
        // Clearing first means a repeated initView cannot stack the tabs again.
        mTabFragments.clear();
        PrivacyPhotoFragment photoFragment = PrivacyPhotoFragment.newInstance(null, null);
        // The photo tab shares the base class's select bar and reports selection back through this
        // fragment's onSelectChange.
        photoFragment.setSelectTopView(mSelectTop);
        photoFragment.setOnSelectChangeListener(this);
        // Gives the tab the same fromViewID as this screen, so both work on the same album value.
        photoFragment.fromViewID = fromViewID;
        mTabFragments.add(photoFragment);
        // The pager has two pages for -1 and one page for any other value.
        if (fromViewID == -1) {
            mTabFragments.add(PrivPhotoAlbumSetFragment.newInstance());
        }
    }

    @Override
    public void onSelectChange(boolean selected) {
        // While the photo tab has a selection, swiping between tabs is turned off; clearing the
        // selection turns it back on.
        mViewPager.setPagingEnabled(!selected);
    }

    private void deleteAlbum() {
        // The event is counted before the dialog is shown, so deletes the user cancels are counted
        // too.
        AppStatistics.countEvent(this.getContext(), "gallery_del_album", "mode", "gallery_album");
        Map<String, String> eventContent = new HashMap<>();
        eventContent.put("mode", "gallery_album");
        String title = getString(R.string.title_confirm);
        String msg = getString(R.string.msg_confirm_delete_album);
        // Only OK runs the delete; Cancel has no listener and just closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                performDeleteAlbum();
            }
        };
        showConfirmDialog(title, msg, listener);
    }

    private void performDeleteAlbum() {
        // The delete itself is left to subscribers of the default bus: action "delete_album_msg"
        // with fromViewID as a decimal string, for example 7 becomes "7", after which the host
        // activity is closed.
        ProcessEvent event = new ProcessEvent();
        event.action = "delete_album_msg";
        event.msg = String.valueOf(fromViewID);
        mEventBus.post(event);
        getActivity().finish();
    }

    protected void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // user must pick OK or Cancel.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    private void addPhotoShortcut() {
        // Any exception while building or adding the shortcut is logged and swallowed, so the menu
        // click still completes.
        try {
            AppStatistics.countEvent(this.getContext(), "gallery_add_shotcut", "mode", "gallery_shotcut");
            Map<String, String> eventContent = new HashMap<>();
            eventContent.put("mode", "gallery_shotcut");
            String shortCutName = getString(R.string.photo_shortcut_name);
            int shortCutIcon = R.mipmap.ic_photo_launcher;
            // The action string marks the intent as the photo shortcut when ShortCutUtils builds
            // it.
            Intent intent = ShortCutUtils.getShortCutIntent(getActivity(), "com.alsatec.galleryvault.SHORTCUT_PHOTO");

            ShortCutUtils.addShortCut(getActivity(), shortCutName, shortCutIcon, intent);
        } catch (Exception e) {
            Log.d("xxx", "addPhotoShortcut Exception " + e);
            e.printStackTrace();
        }
    }

    private void changeCover() {
        if (mAdapter != null) {
            // Index 0 is the photo tab.
            Fragment fragment = mAdapter.getItem(0);
            // The instanceof test also rejects null, so nothing happens unless tab 0 is a
            // PrivacyPhotoFragment; fromViewID tells it which album to change.
            if(fragment != null && fragment instanceof PrivacyPhotoFragment) {
                ((PrivacyPhotoFragment)fragment).changeCover(fromViewID);
            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        if (mAdapter != null) {
            Fragment fragment = mAdapter.getItem(0);
            if(fragment != null) {
                // The back result comes from the photo tab's own onBackPressed; with no adapter
                // the method returns true.
                return ((PrivacyPhotoFragment)fragment).onBackPressed();
            }
        }

        return true;
    }

    /**
     * After this, initTabFragments creates the list again because it is null, so a later initView
     * rebuilds the tabs and adapter.
     */
    private void release(){
        if(mAdapter != null){
            mAdapter.release();
            mAdapter = null;
        }

        if(mTabFragments != null){
            mTabFragments.clear();
            mTabFragments = null;
        }

    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach, while the child fragment manager used by the adapter is
        // still tied to this fragment.
        release();
        super.onDetach();
    }
}
