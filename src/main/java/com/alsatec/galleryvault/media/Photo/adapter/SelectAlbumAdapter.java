/*
 * Lists albums to choose from. Each row shows a bitmap cover loaded by Glide from the album's
 * cover path, plus its title and total count. Text colors come from the theme, read once when each
 * holder is created. Whole rows forward clicks and long clicks, with their layout position, to one
 * listener. The caller sets the list with setmAlbumDatas, and getAlbumDatas returns that same
 * list. release() clears the list, stops Glide and drops the listener.
 */
package com.alsatec.galleryvault.media.Photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbumData;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;

import java.util.ArrayList;

public class SelectAlbumAdapter extends RecyclerView.Adapter<SelectAlbumAdapter.PhotoAlbumViewHolder> {
    private Context mContext;
    private RequestManager mGlideManager;
    /**
     * Null until setmAlbumDatas is called; getItemCount treats null as an empty list.
     */
    private ArrayList<PhotoAlbumData> mAlbumDatas;

    private OnRvItemClickListener mItemClickListener;

    public SelectAlbumAdapter(Context context) {
        this.mGlideManager = Glide.with(context);
        this.mContext = context;
    }

    @Override
    public PhotoAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_select_album_list_item, parent, false);
        return new PhotoAlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoAlbumViewHolder holder, int position) {
        // Indexes the list directly by adapter position.
        holder.updateAlbumData(mAlbumDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mAlbumDatas == null ? 0 : mAlbumDatas.size();
    }

    public void setItemClickListener(OnRvItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public ArrayList<PhotoAlbumData> getAlbumDatas() {
        // Returns the live list rather than a copy, so caller edits change what the adapter shows
        // once it is notified.
        return mAlbumDatas;
    }

    public void setmAlbumDatas(ArrayList<PhotoAlbumData> mAlbumDatas) {
        // Kept by reference, so release() later clears the caller's list as well.
        this.mAlbumDatas = mAlbumDatas;
    }

    public void release() {
        if (mAlbumDatas != null) {
            mAlbumDatas.clear();
            mAlbumDatas = null;
        }

        if (mGlideManager != null) {
            // mGlideManager becomes null here, so binding a row after release() would fail in
            // updateAlbumData.
            mGlideManager.onStop();
            mGlideManager = null;
        }

        mItemClickListener = null;
    }

    class PhotoAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumCover;
        TextView albumTitle;
        TextView albumCount;

        public PhotoAlbumViewHolder(View itemView) {
            super(itemView);

            albumCover = (ImageView) itemView.findViewById(R.id.album_cover);
            albumTitle = (TextView) itemView.findViewById(R.id.album_title);
            albumCount = (TextView) itemView.findViewById(R.id.album_count);

            // Colors are applied only at creation, so a theme change does not reach holders that
            // already exist.
            setTheme();

            // The whole row view, not just the cover, takes both click kinds.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void setTheme() {
            ThemeData themeData = ThemeUtils.getTheme(mContext);
            albumTitle.setTextColor(themeData.getItemTitleColor());
            albumCount.setTextColor(themeData.getItemSubTitleColor());
        }

        public void updateAlbumData(PhotoAlbumData albumData) {
            mGlideManager.load(albumData.getCoverPath()).asBitmap().into(albumCover);
            albumTitle.setText(albumData.getTitle());
            albumCount.setText(String.valueOf(albumData.getTotalCount()));
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onRvItemClick(view, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onRvItemLongClick(view, getLayoutPosition());
            }
            // Because the long click is not consumed, Android also delivers the ordinary click
            // when the finger lifts, so the listener can see both calls.
            return false;
        }
    }
}
