/*
 * Base class for album-set screens. onCreateView inflates the shared layout, then initView binds
 * the list, empty text and add button to fields. applyTheme then colours those views, so it
 * depends on initView having run first. Subclasses provide selectMedia, which runs when the add
 * button is tapped.
 */
package com.alsatec.galleryvault.media;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.tools_privacyspacy.widget.GridItemDecoration;

public abstract class PrivMediaAlbumSetFragment extends Fragment implements View.OnClickListener {


    protected RecyclerView mRvList;
    protected TextView mEmptyView;
    protected FloatingActionButton mBtnAdd;
    protected View mRootView;


    public PrivMediaAlbumSetFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_priv_media_album_set, container, false);
        initView(root);
        applyTheme();
        return root;
    }

    /**
     * Subclasses that override this must call super, since applyTheme reads every field assigned
     * here.
     */
    protected void initView(View root) {
        mRootView = root;
        mRvList = (RecyclerView) root.findViewById(R.id.rv_list);
        // Runs on every onCreateView with a freshly inflated list, so decorations do not pile up
        // on one view.
        mRvList.addItemDecoration(new GridItemDecoration(10));
        mEmptyView=(TextView) root.findViewById(R.id.empty_view);
        mBtnAdd = (FloatingActionButton) root.findViewById(R.id.fab_add);
        mBtnAdd.setOnClickListener(this);


    }


    /**
     * Only the add button is registered with this listener; other ids fall through the switch
     * unhandled.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fab_add:
                selectMedia();
                break;
        }
    }

    protected abstract void selectMedia();


    protected void applyTheme() {

        ThemeData theme = ThemeUtils.getTheme(getActivity());
        mRootView.setBackgroundColor(theme.getActivityBgColor());
        mRvList.setBackgroundColor(theme.getActivityBgColor());
        mBtnAdd.setBackgroundTintList(ColorStateList.valueOf(theme.getWidgetColor()));
        mEmptyView.setTextColor(theme.getEmputyTextColor());
        // Index 1 of the relative compound drawables is the top drawable; it is tinted only when
        // the layout sets one.
        Drawable drawable=mEmptyView.getCompoundDrawablesRelative()[1];
        if(drawable!=null)
        {
            drawable.setColorFilter(theme.getEmputyIconColor(), PorterDuff.Mode.SRC_IN);
        }

    }
}
