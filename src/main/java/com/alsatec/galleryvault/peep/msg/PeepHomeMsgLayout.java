/*
 * Home-screen message card that shows stored peep photos in a horizontal strip, with the date and
 * time of the first photo. Each constructor creates its own presenter and inflates the layout, and
 * the context must be an Activity because the screen width is read from its window. updateLayoutUI
 * copies the message's photo list into the adapter. Tapping the close icon removes the card and
 * marks the message ignored. Tapping any photo opens PeepHomeActivity, removes the card and marks
 * the message opened.
 */
package com.alsatec.galleryvault.peep.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.peep.PeepHomeActivity;
import com.alsatec.galleryvault.peep.adapter.SpaceItemDecoration;
import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.galleryvault.peep.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoPresenterImpl;
import com.alsatec.tools.home.msg.HomeMsgLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeepHomeMsgLayout extends HomeMsgLayout implements View.OnClickListener, OnRvItemClickListener {
    private static final String TAG = "PeepHomeMsgLayout";
    private Context mContext;
    private RelativeLayout mMsgWarningLayout;
    private ImageView mMsgWarningClose;
    private TextView mPeepMsgTime;
    private PeepMsgAdapter mPeepMsgAdapter;
    /**
     * Holds a copy of the bound photos; it is cleared and refilled on each update.
     */
    private List<PeepPhoto> mPeepPhotos = new ArrayList<>();
    private RecyclerView mMsgRecyclerview;
    private PeepPhotoPresenterImpl mPeepPhotoPresenterImpl;

    public PeepHomeMsgLayout(Context context) {
        super(context);
        mContext = context;
        mPeepPhotoPresenterImpl = new PeepPhotoPresenterImpl(context);
        initUI(context);
    }

    public PeepHomeMsgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPeepPhotoPresenterImpl = new PeepPhotoPresenterImpl(context);
        initUI(context);
    }

    public PeepHomeMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPeepPhotoPresenterImpl = new PeepPhotoPresenterImpl(context);
        initUI(context);
    }


    private void initUI(Context context) {
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // this view's new children.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.peep_msg_layout, this, true);
        mMsgWarningLayout = (RelativeLayout) layoutView.findViewById(R.id.msg_warning_layout);
        mMsgWarningClose = (ImageView) layoutView.findViewById(R.id.msg_warning_close);
        mMsgWarningClose.setOnClickListener(this);
        mPeepMsgTime = (TextView) layoutView.findViewById(R.id.msg_warning_time);
        initRecyclerView(layoutView);
    }

    private void initRecyclerView(View layoutView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The next line casts mContext to Activity, so a non-Activity context throws
        // ClassCastException here.
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Log.d(TAG, "initRecyclerView: metrics.widthPixels=" + outMetrics.widthPixels);
        // The adapter divides this full screen width among up to three photo columns.
        mPeepMsgAdapter = new PeepMsgAdapter(mContext, outMetrics.widthPixels);
        mPeepMsgAdapter.setOnRvItemOnClickListener(this);

        mMsgRecyclerview = (RecyclerView) layoutView.findViewById(R.id.msg_recyclerview);
        mMsgRecyclerview.setLayoutManager(linearLayoutManager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.peep_msg_layout_item_space);
        mMsgRecyclerview.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        mMsgRecyclerview.setAdapter(mPeepMsgAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon uses this listener, so every call dismisses the card. The value 1 is
        // passed to the presenter unchanged.
        mPeepPhotoPresenterImpl.updatePeepPhotos(1);
        // The card is removed whether or not a message is bound; only the ignore callback needs
        // homeMsg.
        homeAdapterCallBack.requreRemoveItem(homeItem, position);
        if (homeMsg != null) {
            homeAdapterCallBack.ignoreHomeMsg(getContext(), homeMsg);

        }
    }

    @Override
    public void updateLayoutUI() {
        Log.d(TAG, "updateLayoutUI: ");
        // The unchecked cast below assumes every element is a PeepPhoto. Data of any other type
        // leaves the card unchanged.
        if (homeMsg != null && homeMsg.getMsgData() instanceof List) {
            mPeepPhotos.clear();
            mPeepPhotos.addAll((List<PeepPhoto>) homeMsg.getMsgData());
            int size = mPeepPhotos.size();
            Log.d(TAG, "updateLayoutUI: size=" + size);
            // An empty list returns early, so the adapter keeps its previous photos and the
            // warning stays hidden. This guard also keeps the adapter's column count above zero.
            if (size > 0) {
                // The time shown comes from the first element, so the list order decides which
                // photo is dated.
                long dateAdded = mPeepPhotos.get(0).getDateAdded();
                mPeepMsgAdapter.setPeepMsgDatas(mPeepPhotos);
                mMsgWarningLayout.setVisibility(VISIBLE);
                mPeepMsgTime.setText(formatDateString(mContext, dateAdded));
            }

        }

    }

    /**
     * Builds the text from the user's short date format and time format, joined by one space.
     */
    public String formatDateString(Context context, long time) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        // java.util.Date reads the value as milliseconds since the epoch.
        Date date = new Date(time);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }


    @Override
    public void onRvItemClick(View view, int photoPosition) {
        // photoPosition is ignored, so every photo opens the same screen.
        mContext.startActivity(new Intent(mContext,PeepHomeActivity.class));
        // position is this card's inherited slot in the home list, not the tapped photo's index.
        homeAdapterCallBack.requreRemoveItem(homeItem, position);
        if (homeMsg != null) {
            homeAdapterCallBack.openHomeMsg(getContext(), homeMsg);
        }
    }

    /**
     * Long presses do nothing here.
     */
    @Override
    public void onRvItemLongClick(View view, int position) {

    }
}
