/*
 * Feeds a RecyclerView with album entries held as HomeItem objects of view type 11. The list
 * starts with two fixed default albums, view ids -2 and -3, and callers add albums by id or from a
 * PrivacyAlbum and remove them by id, each change notifying the affected position. Every holder's
 * view comes from the album detail factory; binding either hands the HomeItem to an
 * IHomeItemLayout or copies its id, name and default flag into a MediaViewImpl and resets its
 * cover.
 */
package com.alsatec.galleryvault.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.galleryvault.media.mvp.MediaViewImpl;
import com.alsatec.tools.home.IHomeItemFactory;
import com.alsatec.tools.home.item.HomeItem;
import com.alsatec.tools.home.item.IHomeItemLayout;

import java.util.ArrayList;
import java.util.List;

public class AlbumItemAdapter extends RecyclerView.Adapter<AlbumItemAdapter.BaseHolder> {
    private static final String TAG = "AlbumItemAdapter";

    private Context mContext;
    /**
     * Index in this list is the adapter position used in the notifyItem calls.
     */
    private List<HomeItem> albumList = new ArrayList<>();


    public AlbumItemAdapter(Context context) {
        this.mContext = context;
        addFixedItemData();
    }

    /**
     * Labels come from string resources, so mContext must be set first, as the constructor does.
     */
    private void addFixedItemData() {
        String idcardName = mContext.getString(R.string.default_mediaview_name_idcard);
        String collectionName = mContext.getString(R.string.default_mediaview_name_collect);
        HomeItem idcard = new HomeItem(11);
        HomeItem collection = new HomeItem(11);
        idcard.setViewId(-2);
        idcard.setIsDefault(true);
        idcard.setViewName(idcardName);
        collection.setViewId(-3);
        collection.setIsDefault(true);
        collection.setViewName(collectionName);
        albumList.add(idcard);
        albumList.add(collection);
    }

    /**
     * Adds an entry with only an id; its name and default flag stay as HomeItem leaves them.
     */
    public void addNewAlbum(int id) {
        HomeItem newAlbum = new HomeItem(11);
        newAlbum.setViewId(id);
        albumList.add(newAlbum);
        notifyItemInserted(albumList.size() - 1);
    }

    public void addNewAlbum(PrivacyAlbum album) {
        HomeItem newAlbum = new HomeItem(11);

        // A null album still adds an entry, with id -1, an empty name and not default.
        int id = -1;
        String name = "";
        boolean isDefault = false;
        if (album != null) {
            id = album.getAlbumId();
            name = album.getAlbumName();
            // Only an albumDefault of exactly 1 marks the album as default.
            if (album.getAlbumDefault() == 1) {
                isDefault = true;
            } else {
                isDefault = false;
            }
        }

        newAlbum.setViewId(id);
        newAlbum.setViewName(name);
        newAlbum.setIsDefault(isDefault);
        albumList.add(newAlbum);
        notifyItemInserted(albumList.size() - 1);
    }

    public void delAlbum(int id) {
        Log.v(TAG, "id1 :" + id + "albumList size :" + albumList.size());

        // Entries with a matching id are removed, each reported at the index it had when found.
        for (int i = 0; i < albumList.size(); i++) {
            HomeItem item = albumList.get(i);
            if (id == item.getViewId()) {
                albumList.remove(item);
                notifyItemRemoved(i);
            }
        }

        Log.v(TAG, "id2 :" + id + "albumList size :" + albumList.size());
    }

    @Override
    public int getItemViewType(int position) {
        return albumList.get(position).getViewType();
    }

    @Override
    public AlbumItemAdapter.BaseHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        AlbumHolder holder;
        // A new factory per call; the view is always album_layout_detail, whatever the view type.
        IHomeItemFactory albumItemFactory = new AlbumDetailLayoutFactory();
        View itemView = albumItemFactory.createHomeItemLayout(parent.getContext(), parent);
        Log.v(TAG, "viewType1 :" + viewType+",itemView :"+itemView);
        // Only type 11, the type every entry here is created with, gets a holder; any other type
        // returns null.
        switch (viewType) {
            case 11:
                holder = new AlbumHolder(itemView);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, int position) {
        holder.bindData(albumList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }


    class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }

        public void bindData(HomeItem albumItem, int position) {
            // The first matching branch wins, so a view that is both an IHomeItemLayout and a
            // MediaViewImpl takes the first path.
            if (itemView instanceof IHomeItemLayout) {
                ((IHomeItemLayout) itemView).bindAdapterData(albumItem, position);
                ((IHomeItemLayout) itemView).updateLayoutUI();
            }else if (itemView instanceof MediaViewImpl) {
                // resetCover is called last, after the id, name and default flag have been copied
                // into the view.
                Log.v(TAG,"reset cover ....");
                ((MediaViewImpl)itemView).setViewID(albumItem.getViewId());
                ((MediaViewImpl)itemView).setViewName(albumItem.getViewName());
                ((MediaViewImpl)itemView).setCanDel(albumItem.getIsDefault());
                ((MediaViewImpl)itemView).resetCover();
            }
        }
    }

    /**
     * Holder made for view type 11; it adds nothing to BaseHolder.
     */
    class AlbumHolder extends BaseHolder {

        public AlbumHolder(View itemView) {
            super(itemView);
        }
    }
}
