/*
 * A home-screen item view that inflates its own layout and shows albums in a two-column grid
 * backed by an AlbumItemAdapter. The add and delete methods pass a bucket id or an album object
 * straight to the adapter, which owns the list. updateLayoutUI refreshes the base item and then
 * rebinds every row.
 */
package com.alsatec.galleryvault.media.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.AlbumItemAdapter;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.alsatec.tools_privacyspacy.animation.recyclerview.ScaleInAnimator;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;

public class AlbumLayout extends HomeItemLayout {
    private RecyclerView albumList;
    private static final String TAG = "AlbumLayout";
    /**
     * Created in init, so it is non-null once any constructor has returned, and the add, delete
     * and update methods can use it without a null check.
     */
    private AlbumItemAdapter adapter;

    public AlbumLayout(Context context) {
        super(context);

        init();
    }

    public AlbumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AlbumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Every constructor ends here, so the layout is always inflated and the list wired the same
     * way, however the view is created.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.album_layout_list
                , this, true);
        // The RecyclerView comes from the layout just attached with attachToRoot true, so it can
        // be looked up on this view.
        albumList = (RecyclerView) findViewById(R.id.album_list);
        adapter = new AlbumItemAdapter(getContext());
        // The grid has two columns, so albums fill rows left to right, two per row.
        GridLayoutManager layout = new FixGridLayoutManager(getContext(), 2);
        getResources().getDimensionPixelSize(R.dimen.home_item_spacing);
        albumList.setLayoutManager(layout);
        albumList.setAdapter(adapter);
        // Albums that are added or removed animate with a scale effect that slows toward its end.
        albumList.setItemAnimator(new ScaleInAnimator(new DecelerateInterpolator()));
    }

    public void delNewAlbum(int bucketId) {
        adapter.delAlbum(bucketId);
    }

    public void addNewAlbum(int bucketId) {
        adapter.addNewAlbum(bucketId);
    }

    public void addNewAlbum(PrivacyAlbum album) {
        adapter.addNewAlbum(album);
    }

    @Override
    public void updateLayoutUI() {
        super.updateLayoutUI();
        // notifyDataSetChanged rebinds every visible album, not just the ones that changed.
        adapter.notifyDataSetChanged();
    }
}
