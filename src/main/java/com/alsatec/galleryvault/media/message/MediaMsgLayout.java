package com.alsatec.galleryvault.media.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.tools.home.msg.HomeMsgLayout;

/**
 * Card of the media tip: open hides the matched folder (album screen), ignore lowers the tip's
 * level, never stops it for that folder. Each button removes the card.
 */
public class MediaMsgLayout extends HomeMsgLayout implements View.OnClickListener {
    private TextView mContent;

    public MediaMsgLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.home_msg_media_layout, this, true);
        mContent = (TextView) findViewById(R.id.media_msg_content);
        findViewById(R.id.media_msg_open).setOnClickListener(this);
        findViewById(R.id.media_msg_ignore).setOnClickListener(this);
        findViewById(R.id.media_msg_never).setOnClickListener(this);
    }

    @Override
    public void updateLayoutUI() {
        if (homeMsg != null && homeMsg.getMsgData() instanceof String) {
            mContent.setText((String) homeMsg.getMsgData());
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (v.getId()) {
            case R.id.media_msg_open:
                MediaMsgUtil.updateMatchedMsgLevel(context, true);
                context.startActivity(MediaMsgUtil.buildEnterIntent(context));
                homeAdapterCallBack.openHomeMsg(context, homeMsg);
                break;
            case R.id.media_msg_ignore:
                MediaMsgUtil.updateMatchedMsgLevel(context, false);
                homeAdapterCallBack.ignoreHomeMsg(context, homeMsg);
                break;
            case R.id.media_msg_never:
                MediaMsgUtil.resetMatchedMsgLevel(context, true);
                homeAdapterCallBack.ignoreHomeMsg(context, homeMsg);
                break;
        }
        homeAdapterCallBack.requreRemoveItem(homeItem, position);
    }
}
