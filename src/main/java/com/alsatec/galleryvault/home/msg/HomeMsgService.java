/*
 * Runs a home-message scan on the IntentService background thread when started with the scan
 * action. For each registered message factory it marks the matching HomeMsgItem row as pending or
 * not through HomeMsgTool. It then posts an update_home_msg ProcessEvent on the default EventBus
 * so listeners can refresh.
 */
package com.alsatec.galleryvault.home.msg;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools.home.IHomeMsgFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeMsgService extends IntentService {
    private static final String NAME = "HomeMsgService";

    public HomeMsgService() {
        super(NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Intents carrying any other action do nothing.
        if (HomeMsgTool.HOME_MSG_SCAN.equals(action)) {
            scanAllHomeMsg();
        }

    }

    private void scanAllHomeMsg() {
        List<IHomeMsgFactory> homeMsgFactoryList = HomeMsgTool.getAllHomeMsgFactorys();
        int count = homeMsgFactoryList.size();
        HomeMsgTool msgTool = HomeMsgTool.getIns(getApplicationContext());

        for (int i = 0; i < count; i++) {

            IHomeMsgFactory msgFactory = homeMsgFactoryList.get(i);
            int msgType = msgFactory.getHomeMsgType();
            HomeMsgItem item = msgTool.getHomeMsgItem(msgType);

            // A row is created only when a message exists, so a type with no message and no stored
            // row stays without one.
            if (msgFactory.hasHomeMsg(getApplicationContext())) {
                if (item == null) {
                    item = new HomeMsgItem();
                    item.setMsgType(msgType);
                }

                item.setHasHomeMsg(true);
                // New or unset items get their default level and level from the registered factory
                // before they are saved.
                HomeMsgTool.fixHomeMsgItemLevel(item);
                Log.d("wxy", "hasHomeMsg updateHomeMsgItem" + item);
                msgTool.updateHomeMsgItem(item);
            } else {
                if (item != null) {
                    item.setHasHomeMsg(false);
                    Log.d("wxy", "updateHomeMsgItem" + item);
                    msgTool.updateHomeMsgItem(item);
                }
            }

        }

        //send event to notify update
        ProcessEvent event = new ProcessEvent();
        event.action = "update_home_msg";
        // Posted after every scan, even when no factory is registered and the loop did nothing.
        EventBus.getDefault().post(event);
    }

}
