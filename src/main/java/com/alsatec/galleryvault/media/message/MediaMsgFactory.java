package com.alsatec.galleryvault.media.message;

import android.content.Context;
import android.view.ViewGroup;

import com.alsatec.tools.home.IHomeMsgFactory;
import com.alsatec.tools.home.msg.HomeMsg;
import com.alsatec.tools.home.msg.HomeMsgLayout;

/**
 * Home tip (type 1003) offering to hide the photos or videos a messaging app saved in its folder.
 * hasHomeMsg runs on the scan service's thread and blocks on the media store counts.
 */
public class MediaMsgFactory implements IHomeMsgFactory<HomeMsg<String>> {
    private String mContent = "";

    @Override
    public HomeMsgLayout createHomeMsgLayout(Context context, ViewGroup parent) {
        return new MediaMsgLayout(context);
    }

    @Override
    public HomeMsg<String> getHomeMsg() {
        HomeMsg<String> homeMsg = new HomeMsg<>(getHomeMsgType());
        homeMsg.setMsgData(mContent);
        return homeMsg;
    }

    @Override
    public boolean hasHomeMsg(Context context) {
        boolean hasMsg = MediaMsgUtil.checkShouldShowMsg(context.getApplicationContext());
        if (hasMsg) {
            mContent = MediaMsgUtil.getMsgContent(context);
        }
        return hasMsg;
    }

    @Override
    public int getHomeMsgType() {
        return 1003;
    }

    @Override
    public int getDefaultHomeMsgLevel() {
        return 150;
    }
}
