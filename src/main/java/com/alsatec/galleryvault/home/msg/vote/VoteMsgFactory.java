/*
 * Supplies the home vote message: it inflates the vote layout, builds a message holding a fixed
 * demo string, and reports message type 1007 with default level 100.
 */
package com.alsatec.galleryvault.home.msg.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alsatec.galleryvault.R;
import com.alsatec.tools.home.IHomeMsgFactory;
import com.alsatec.tools.home.msg.HomeMsg;
import com.alsatec.tools.home.msg.HomeMsgLayout;

public class VoteMsgFactory implements IHomeMsgFactory<HomeMsg<String>> {
    @Override
    public HomeMsgLayout createHomeMsgLayout(Context context, ViewGroup parent) {
        // The cast needs the inflated root to be a HomeMsgLayout; false leaves attaching to the
        // caller.
        return (HomeMsgLayout) LayoutInflater.from(context).inflate(R.layout.home_msg_vote_layout, parent, false);
    }

    @Override
    public HomeMsg<String> getHomeMsg() {
        HomeMsg<String> homeMsg = new HomeMsg<>(getHomeMsgType());
        homeMsg.setMsgData("this is a demo vote");
        return homeMsg;
    }

    @Override
    public boolean hasHomeMsg(Context context) {
        // Always false, so a caller that checks this first never shows the vote message.
        return false;
    }

    @Override
    public int getHomeMsgType() {
        return 1007;
    }

    @Override
    public int getDefaultHomeMsgLevel() {
        return 100;
    }
}
