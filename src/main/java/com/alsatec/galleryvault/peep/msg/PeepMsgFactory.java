/*
 * Supplies the home screen with a peep-photo message of type 1011 and default level 200.
 * hasHomeMsg loads photos through a new presenter and keeps them. getHomeMsg wraps that kept list
 * into the message, and createHomeMsgLayout builds the card that shows it. hasHomeMsg must run
 * first, or getHomeMsg returns the initial empty list.
 */
package com.alsatec.galleryvault.peep.msg;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoPresenterImpl;
import com.alsatec.tools.home.IHomeMsgFactory;
import com.alsatec.tools.home.msg.HomeMsg;
import com.alsatec.tools.home.msg.HomeMsgLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * PeepMsg Factory
 */

public class PeepMsgFactory implements IHomeMsgFactory<HomeMsg<List<PeepPhoto>>> {

    private static final String TAG = "PeepMsgFactory";
    private PeepPhotoPresenterImpl mPeepPhotoPresenterImpl;
    /**
     * Replaced on each hasHomeMsg call. It is null if the presenter returns null.
     */
    private List<PeepPhoto> mPeepPhotos = new ArrayList<>();

    @Override
    public HomeMsgLayout createHomeMsgLayout(Context context, ViewGroup viewGroup) {
        Log.d(TAG, "createHomeMsgLayout: ");
        // viewGroup is unused. The context must be an Activity for the layout's setup to succeed.
        return new PeepHomeMsgLayout(context);
    }

    @Override
    public HomeMsg getHomeMsg() {
        Log.d(TAG, "getHomeMsg: mPeepPhotos=" + mPeepPhotos);
        HomeMsg<List<PeepPhoto>> homeMsg = new HomeMsg<>(getHomeMsgType());
        // Passes the factory's current list without copying it here.
        homeMsg.setMsgData(mPeepPhotos);
        return homeMsg;
    }

    @Override
    public boolean hasHomeMsg(Context context) {
        mPeepPhotoPresenterImpl = new PeepPhotoPresenterImpl(context.getApplicationContext());
        // The argument 0 is passed to the presenter unchanged.
        mPeepPhotos = mPeepPhotoPresenterImpl.loadMsgPhotos(0);
        Log.d(TAG, "hasHomeMsg: mPeepPhotos=" + mPeepPhotos);
        Log.d(TAG, "hasHomeMsg: boolean=" + (mPeepPhotos != null && !mPeepPhotos.isEmpty()));
        // Both a null and an empty result mean no message is shown.
        return (mPeepPhotos != null && !mPeepPhotos.isEmpty()) ? true : false;
    }

    @Override
    public int getHomeMsgType() {
        return 1011;
    }

    @Override
    public int getDefaultHomeMsgLevel() {
        return 200;
    }
}
