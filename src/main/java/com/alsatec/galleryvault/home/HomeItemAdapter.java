/*
 * Drives the home screen list: a RecyclerView adapter over HomeItem rows whose view type picks
 * both the layout and the holder. The list starts with a blank row, then rows of type 5 and 11. A
 * message row of type 1 can be put in or taken out at position 1, so the same constant serves as
 * that position and as that view type. Row layouts that implement IHomeItemLayout get this adapter
 * as their callback, so they can ask it to refresh or remove their row and to open or ignore a
 * message. HomeDecoration sets the spacing between rows.
 */
package com.alsatec.galleryvault.home;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.home.msg.HomeMsgTool;
import com.alsatec.galleryvault.home.msg.HomeMsgViewGroup;
import com.alsatec.tools.home.IHomeItemFactory;
import com.alsatec.tools.home.IHomeMsgFactory;
import com.alsatec.tools.home.item.HomeAdapterCallBack;
import com.alsatec.tools.home.item.HomeItem;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.alsatec.tools.home.item.IHomeItemLayout;
import com.alsatec.tools.home.msg.HomeMsg;

import java.util.ArrayList;
import java.util.List;

public class HomeItemAdapter extends RecyclerView.Adapter<HomeItemAdapter.BaseHolder> implements HomeAdapterCallBack {
    private static final String TAG = "HomeItemAdapter";
    /**
     * Only rows of type 1 are ever removed, and besides the constructor only addHomeMsg inserts,
     * so the three fixed rows stay and the list always has at least three items. removeHomeMsg and
     * HomeMsgHolder rely on that when they read index 1 without a bounds check.
     */
    private List<HomeItem> homeItemList = new ArrayList<>();
    private FragmentManager fragmentManager;
    private static final int HOME_MSG_INDEX = 1;
    public static final int HOME_NEW_ALBUM_INDEX = 2;

    public HomeItemAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        addFixedItemData();
    }

    @Override
    public void requreUpdateAdapter() {

    }

    @Override
    public void requreUpdateItem(HomeItem homeItem, int pos) {
        this.notifyItemChanged(pos);
    }

    @Override
    public void requreRemoveItem(HomeItem homeItem, int pos) {
        // Removes the row only when pos is in range and holds a message row, so a stale position
        // or a call from any other row leaves the list untouched.
        if (homeItemList.size() > pos && homeItemList.get(pos).getViewType() == HOME_MSG_INDEX) {
            homeItemList.remove(pos);
            this.notifyItemRemoved(pos);
        }
    }

    @Override
    public void ignoreHomeMsg(Context context, HomeMsg homeMsg) {
        HomeMsgTool.ignoreHomeMsg(context, homeMsg);
    }

    @Override
    public void openHomeMsg(Context context, HomeMsg homeMsg) {
        HomeMsgTool.openHomeMsg(context, homeMsg);
    }

    private void addFixedItemData() {
        // Blank first row of type 0, which onCreateViewHolder sizes to 1×1 pixel. The type-5 and
        // type-11 rows follow at positions 1 and 2 until a message row is inserted ahead of them.
        HomeItem emputy = new HomeItem(0);
        this.homeItemList.add(emputy);
        HomeItem mediaItem = new HomeItem(5);
        HomeItem mediaItemPhoto = new HomeItem(11);
        homeItemList.add(mediaItem);
        homeItemList.add(mediaItemPhoto);
    }

    public void addHomeMsg(HomeMsg homeMsg) {
        // Locks the adapter so two concurrent addHomeMsg calls cannot both find no message row and
        // insert two.
        synchronized (this) {
            // A message row already at index 1 gets the new message in place; otherwise one is
            // inserted there. Example: types [0, 5, 11] become [0, 1, 5, 11], and
            // notifyItemInserted(1) shifts the media rows down by one.
            if (homeItemList.get(HOME_MSG_INDEX).getViewType() == HOME_MSG_INDEX) {
                HomeItem<HomeMsg> homeItem = homeItemList.get(HOME_MSG_INDEX);
                homeItem.setViewData(homeMsg);
                this.notifyItemChanged(HOME_MSG_INDEX);
                Log.d(TAG, "addHomeMsg notifyItemChanged");
            } else {
                HomeItem<HomeMsg> homeItem = new HomeItem<>(HOME_MSG_INDEX);
                homeItem.setViewType(HOME_MSG_INDEX);
                homeItem.setViewData(homeMsg);
                homeItemList.add(HOME_MSG_INDEX, homeItem);
                this.notifyItemInserted(HOME_MSG_INDEX);
                Log.d(TAG, "addHomeMsg notifyItemInserted");
            }
        }

    }

    public void removeHomeMsg() {
        // Reads index 1 without a size check, which holds because the list never drops below three
        // rows. Nothing happens when no message row is present.
        HomeItem homeItem = homeItemList.get(HOME_MSG_INDEX);
        if (HOME_MSG_INDEX == homeItem.getViewType()) {
            homeItemList.remove(HOME_MSG_INDEX);
            this.notifyItemRemoved(HOME_MSG_INDEX);
        }
    }

    /**
     * Refreshes only type-5 rows. Type 11 also uses MediaHolder but is not refreshed here.
     */
    public void updateMediaItem() {
        int size = homeItemList.size();
        for (int i = 0; i < size; i++) {
            HomeItem homeItem = homeItemList.get(i);
            if (homeItem.getViewType() == 5) {
                this.notifyItemChanged(i);
            }

        }
    }

    /**
     * Rebinds every row of type 2; when the list holds none, this does nothing.
     */
    public void updateAppLockItem() {
        int size = homeItemList.size();
        for (int i = 0; i < size; i++) {
            HomeItem homeItem = homeItemList.get(i);
            if (homeItem.getViewType() == 2) {
                this.notifyItemChanged(i);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own stored type is the view type, so onCreateViewHolder receives exactly the
        // numbers kept in HomeItem, e.g. 1 for the message row.
        return homeItemList.get(position).getViewType();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // Type 1 inflates the message container, whose content HomeMsgHolder fills for each
        // message. Type 0 is a bare 1×1 layout so the blank row takes no visible space. Every
        // other type asks the factory registered for it.
        if (HOME_MSG_INDEX == viewType) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_msg_view_group, parent, false);
        } else if (viewType == 0) {
            itemView = new HomeItemLayout(parent.getContext());  //空白item不显示
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
            itemView.setLayoutParams(params);

        } else {
            IHomeItemFactory homeItemFactory = HomeMsgTool.getHomeItemFactoty(viewType);
            itemView = homeItemFactory.createHomeItemLayout(parent.getContext(), parent);
        }
        // Lets the row call back into this adapter through HomeAdapterCallBack, e.g.
        // requreRemoveItem for its own position.
        if (itemView != null && itemView instanceof IHomeItemLayout) {
            ((IHomeItemLayout) itemView).bindAdapterCallBack(this);
        }
        Log.v(TAG, "viewType2:" + viewType + ",itemView:" + itemView.toString());
        BaseHolder baseHolder = null;
        // Types 5 and 11 share MediaHolder. A type not listed here gets a null holder.
        switch (viewType) {
            case 0:
                baseHolder = new BaseHolder(itemView);
                break;
            case 3:
                baseHolder = new AppLockSmallHolder(itemView);
                break;
            case 2:
                baseHolder = new AppLockHolder(itemView);
                break;
            case 5:
                baseHolder = new MediaHolder(itemView);
                break;
            case 11:
                baseHolder = new MediaHolder(itemView);
                break;
            case 7:
                baseHolder = new NoteHolder(itemView);
                break;

            case 8:
                baseHolder = new PluginHolder(itemView);
                break;
            case 6:
                baseHolder = new DocmentHolder(itemView);
                break;
            case 10:
                baseHolder = new DualSpaceHolder(itemView);
                break;

            case HOME_MSG_INDEX:
                baseHolder = new HomeMsgHolder(itemView);
                break;

        }

        return baseHolder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bindData(homeItemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return homeItemList.size();
    }

    class DualSpaceHolder extends BaseHolder {
        public DualSpaceHolder(View itemView) {
            super(itemView);
        }
    }

    class AppLockHolder extends BaseHolder {
        public AppLockHolder(View itemView) {
            super(itemView);
        }
    }

    class AppLockSmallHolder extends BaseHolder {
        public AppLockSmallHolder(View itemView) {
            super(itemView);
        }
    }

    class MediaHolder extends BaseHolder {
        public MediaHolder(View itemView) {
            super(itemView);
        }
    }

    class DocmentHolder extends BaseHolder {
        public DocmentHolder(View itemView) {
            super(itemView);
        }
    }

    class NoteHolder extends BaseHolder {
        public NoteHolder(View itemView) {
            super(itemView);
        }
    }

    class PluginHolder extends BaseHolder {
        public PluginHolder(View itemView) {
            super(itemView);
        }
    }

    class HomeMsgHolder extends BaseHolder {
        private HomeMsgViewGroup homeMsgViewGroup;
        /**
         * Message whose type the current content was built for.
         */
        private HomeMsg homeMsg;
        /**
         * Content view built for the current message type; null until the first bind, which forces
         * a build.
         */
        private IHomeItemLayout iHomeItemLayout;

        public HomeMsgHolder(View itemView) {
            super(itemView);
            if (itemView instanceof HomeMsgViewGroup) {
                homeMsgViewGroup = (HomeMsgViewGroup) itemView;
            }
        }

        @Override
        public void bindData(HomeItem homeItem, int pos) {
            super.bindData(homeItem, pos);
            if (homeMsgViewGroup != null) {
                // Reads the message from list index 1 rather than from homeItem; the two are the
                // same item while the message row sits at position 1.
                HomeItem _homeMsgItem = homeItemList.get(HOME_MSG_INDEX);
                HomeMsg _homeMsg = (HomeMsg) _homeMsgItem.getViewData();
                // Rebuilds the content on the first bind or when the message type differs from the
                // one built last. A new message of the same type reuses the existing layout and is
                // only rebound.
                if ((homeMsg != null && homeMsg.getMsgType() != _homeMsg.getMsgType()) || iHomeItemLayout == null) {
                    homeMsgViewGroup.removeAllViews();
                    homeMsg = _homeMsg;
                    int _viewType = homeMsg.getMsgType();
                    IHomeMsgFactory homeMsgFactoty = HomeMsgTool.getHomeMsgFactoty(_viewType);
                    View layout_v = homeMsgFactoty.createHomeMsgLayout(homeMsgViewGroup.getContext(), homeMsgViewGroup);
                    // The factory may return a view that already has a parent, so it is added only
                    // when detached, since addView on an attached view throws.
                    if (layout_v.getParent() == null) {
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        homeMsgViewGroup.addView(layout_v, params);
                    }
                    if (layout_v != null && layout_v instanceof IHomeItemLayout) {
                        ((IHomeItemLayout) layout_v).bindAdapterCallBack(HomeItemAdapter.this);
                        iHomeItemLayout = (IHomeItemLayout) layout_v;
                    }
                }

                iHomeItemLayout.bindAdapterData(homeItem, pos);
                iHomeItemLayout.updateLayoutUI();
            }
        }


    }

    class BaseHolder extends RecyclerView.ViewHolder {


        public BaseHolder(View itemView) {
            super(itemView);
        }

        public void bindData(HomeItem homeItem, int pos) {
            // Rows whose view does not implement IHomeItemLayout receive no data.
            if (itemView instanceof IHomeItemLayout) {
                ((IHomeItemLayout) itemView).bindAdapterData(homeItem, pos);
                ((IHomeItemLayout) itemView).updateLayoutUI();
            }

        }
    }

    public static class HomeDecoration extends RecyclerView.ItemDecoration {
        int size = 20;

        public HomeDecoration(int size) {
            this.size = size;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            // Last row: half the gap above and a full gap below. First (blank) row: no offset. Any
            // other row: a full gap above. With size 20, a middle row gets 20 px on top and the
            // last row gets 10 on top and 20 below. A list of one row takes the last-row case.
            if (pos == parent.getAdapter().getItemCount() - 1) {
                outRect.set(0, size / 2, 0, size);
            } else if (pos == 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, size, 0, 0);
            }
        }
    }
}
