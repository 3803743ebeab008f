/*
 * Handles taps on a pushed notification body and on its action buttons. onReceive reads the
 * serialized PushMessage and an optional button id from the broadcast, then resolves the tapped
 * ActionButton. A background button only stores a PushOpen metric for MetricsSender; any other tap
 * launches the app's launch activity with the message, the button id and any deep link. Either way
 * it then cancels the notification by the message's system id and asks the system to close the
 * notification drawer.
 */
package com.eltenix.push.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;

import com.eltenix.push.PushClient;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.data.metrics.PushOpen;
import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.logic.notification.ActionType;
import com.eltenix.push.utils.MetricsSender;

public class PushClickReceiver extends BroadcastReceiver {

    public static final String TAG = "ActionButtonService";
    public static final String ACTION_CLICK = "com.eltenix.android.push.CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without this extra is ignored entirely, so nothing is opened, recorded or
        // cancelled.
        PushMessage pushMessage = (PushMessage) intent.getSerializableExtra(PushClient.MESSAGE_BUNDLE);

        if(pushMessage != null) {
            int systemId = pushMessage.getSystemId();
            String btnId = intent.getStringExtra(PushClient.BUTTON_ID_BUNDLE);

            // A null btnId (a body tap, which NotificationMaker sends with no button id) or an id
            // matching no button gives null here. The else branch then opens the app using the
            // message's own action.
            ActionButton clickedButton = getClickedButton(pushMessage, btnId);

            if (clickedButton != null) {
                if (clickedButton.isBackground()) {
                    // Only the background path records a metric here; foreground taps hand the
                    // message to the activity instead.
                    MetricsSender.saveMetricToStorage(context, new PushOpen(systemId, btnId));
                } else {
                    startMainActivity(context, pushMessage, clickedButton);
                }
            } else {
                startMainActivity(context, pushMessage, clickedButton);
            }


            // systemId is the same id NotificationMaker passed to notify, so exactly this
            // notification is removed.
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.cancel(systemId);


            // close the Notification Drawer
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    private void startMainActivity(Context context, PushMessage message, ActionButton btn) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the launch activity when it is
        // on top rather than stacking a new one.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.putExtra(PushClient.MESSAGE_BUNDLE, message);
        if (btn != null) {
            launchIntent.putExtra(PushClient.BUTTON_ID_BUNDLE, btn.getId());
        }

        // The deep link becomes the intent data, so the activity can read it with getData
        // alongside the message extra.
        String dl = getDeepLink(message, btn);
        if (dl != null) {
            launchIntent.setData(Uri.parse(dl));
        }

        context.startActivity(launchIntent);
    }

    /**
     * A tapped button's action always wins. When a button is present, the message-level action is
     * never consulted, even if the button is a URL or SHARE action. For example, a SHARE button on
     * a DEEPLINK message yields null.
     */
    private String getDeepLink(PushMessage message, ActionButton btn) {
        if (btn != null) {
            if (btn.getActionType() == ActionType.DEEPLINK) {
                return btn.getActionString();
            }
        } else {
            if (message.getActionType() == ActionType.DEEPLINK) {
                return message.getActionString();
            }
        }

        return null;
    }

    /**
     * Linear scan comparing ids with equals; if two buttons share an id, the first one in the list
     * is returned.
     */
    private ActionButton getClickedButton(PushMessage pushMessage, String btnId) {
        if (btnId != null) {
            for (ActionButton btn : pushMessage.getActions()) {
                if (btn.getId().equals(btnId)) {
                    return btn;
                }
            }
        }

        return null;
    }
}
