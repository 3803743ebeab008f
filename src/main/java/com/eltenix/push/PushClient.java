/*
 * Handles push registration and the delivery of received or opened messages. Registration uses a
 * stored token, or fetches one from Firebase, initializing a FirebaseApp from loaded options if
 * the first attempt throws. Messages arrive through onPushReceived or an activity intent, and
 * checkSavedData reports each one, runs its URL or share action, records an open metric and stores
 * its id. A message not from the API source is therefore handled once. Events arriving before a
 * listener exists are held in deviceId, savedMessage and savedButton, and setPushListener replays
 * them.
 */
package com.eltenix.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.Logger;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.data.metrics.PushOpen;
import com.eltenix.push.data.metrics.TokenSend;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.logic.notification.ActionType;
import com.eltenix.push.utils.FirebaseOptionsLoader;
import com.eltenix.push.utils.MetricsSender;
import com.eltenix.push.utils.PushStorageUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

public class PushClient {

    /**
     * Intent extra keys: one carries the serialized PushMessage, the other the id of the tapped
     * action button.
     */
    public static final String MESSAGE_BUNDLE = "com.eltenix.android.MESSAGE_BUNDLE";
    public static final String BUTTON_ID_BUNDLE = "com.eltenix.android.BUTTON_ID";

    private PushStorage pushStorage;
    private PushListener pushListener;
    /**
     * Holds a stored token until a listener can be told about it, and is cleared once it has been
     * delivered.
     */
    private String deviceId;
    private Context context;

    /**
     * The last message and button seen while no listener was attached. setPushListener replays and
     * clears them.
     */
    private PushMessage savedMessage;
    private ActionButton savedButton;

    PushClient(Context c) {
        context = c;
    }

    /**
     * Stores the message, then reads it back from storage before checking it. Without a listener
     * nothing is reported or run here. The stored message can still be picked up later by
     * checkIntent as a fallback.
     */
    public void onPushReceived(Context c, PushMessage pushMessage, boolean isNeedRunAction) {
        context = c;
        loadStorage();
        pushStorage.saveMessage(pushMessage);
        if (pushListener != null) {
            checkSavedData(context, null, pushStorage.loadMessage(), isNeedRunAction);
        }
        saveStorage();
    }

    void initialize(String senderId) {
        Logger.d("initialize with senderid: " + senderId);
        if (context != null) {
            obtainDeviceId(senderId);
        }
    }

    /**
     * Replaces the context used for storage and for starting activities, then processes the
     * intent.
     */
    void setIntent(Context context, Intent pIntent) {
        this.context = context;
        checkIntent(pIntent);
    }

    /**
     * A null listener is ignored, so an existing one is never cleared. A pending token is reported
     * and then cleared. A pending message is reported as received, and as opened with its button
     * only when it is not hidden. Calling this again with the same listener, as obtainDeviceId
     * does, replays only what is still pending.
     */
    void setPushListener(PushListener pushListener) {
        if (pushListener != null) {
            this.pushListener = pushListener;

            if (deviceId != null && deviceId.length() > 0) {
                this.pushListener.onRegisteredForPushNotifications(deviceId);
                this.deviceId = null;
            }

            if (savedMessage != null) {
                this.pushListener.onPushNotificationsReceived(savedMessage.getData());
                if (!savedMessage.isHidden()) {
                    pushListener.onPushNotificationOpened(savedMessage, savedButton);
                    savedButton = null;
                }
                savedMessage = null;
            }
        }
    }

    /**
     * Prefers the message in the intent extra. It falls back to the stored message only when
     * storage has already been loaded, which is not yet the case on the first call from init. An
     * intent-delivered message always passes isNeedRunAction as true.
     */
    private void checkIntent(Intent pIntent) {
        PushMessage pushMessage = (PushMessage) pIntent.getSerializableExtra(MESSAGE_BUNDLE);
        if (pushMessage == null && pushStorage != null) {
            pushMessage = pushStorage.loadMessage();
        }
        if (pushMessage != null) {
            String buttonId = pIntent.getStringExtra(BUTTON_ID_BUNDLE);
            checkSavedData(context, buttonId, pushMessage, true);
        }
    }

    /**
     * A message is processed when its system id is not yet stored, or always when it comes from
     * the API source. Processing reports it, or holds it for replay if there is no listener. For a
     * visible message with isNeedRunAction, it then runs the tapped button's action, or the
     * message's own action when no button matched. Finally it records an open metric and stores
     * the id. Example: id 42 seen first is processed and stored; the same intent delivered again
     * is skipped. Storage is saved even when the message is skipped, and nothing happens when
     * context is null.
     */
    private void checkSavedData(Context context, String buttonId, PushMessage pushMessage, boolean isNeedRunAction) {

        Logger.d("buttonId: " + buttonId + " actionString: " + pushMessage.getActionString() + " isNeedRunActions: " + isNeedRunAction);

        if (context != null) {
            if (pushStorage == null) {
                pushStorage = IOUtils.loadStorage(context, PushStorage.class, PushStorage.NAME);
            }

            int pushId = pushMessage.getSystemId();
            ActionButton button = getClickedButton(pushMessage, buttonId);

            Logger.d("isPushIdExist: " + pushStorage.isPushIdExist(pushId) + " isApiSource: " + pushMessage.isApiSource());

            if (!pushStorage.isPushIdExist(pushId) || pushMessage.isApiSource()) {
                if (pushListener != null) {
                    pushListener.onPushNotificationsReceived(pushMessage.getData());
                    if (!pushMessage.isHidden()) {
                        pushListener.onPushNotificationOpened(pushMessage, button);
                    }
                } else {
                    this.savedMessage = pushMessage;
                    this.savedButton = button;
                }

                if (!pushMessage.isHidden() && isNeedRunAction) {
                    if (button != null) {
                        executeAction(button.getActionType(), button.getActionString());
                    } else {
                        executeAction(pushMessage.getActionType(), pushMessage.getActionString());
                    }
                }
                sendPushOpen(pushId, buttonId);
                pushStorage.addPushId(pushId);
            }
            IOUtils.saveStorage(context, pushStorage, PushStorage.NAME);
        }
    }

    private void sendPushOpen(int pushId, String buttonId) {
        MetricsSender.saveMetricToStorage(context, new PushOpen(pushId, buttonId));
    }

    /**
     * An empty stored registration id triggers a new token fetch. Otherwise the stored token is
     * recorded as a TokenSend metric and reported through setPushListener, which also clears
     * deviceId.
     */
    private void obtainDeviceId(String senderId) {
        deviceId = PushStorageUtils.getRegistrationId(context);
        if (deviceId.isEmpty()) {
            registerInBackground(senderId);
        } else {
            MetricsSender.saveMetricToStorage(context, new TokenSend(deviceId));
            setPushListener(pushListener);
        }
    }

    /**
     * With no senderId given, falls back to the PUSH_SENDER_ID manifest metadata. The first
     * getToken uses the default FirebaseApp, and options for senderId are loaded only if that call
     * throws. A null token ends silently. A non-null token is reported, stored and recorded as a
     * metric.
     */
    private void registerInBackground(String senderId) {
        if (senderId == null) {
            senderId = tryGetGCMSenderId();
        }
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseOptions firebaseOptions = new FirebaseOptionsLoader(context).load(senderId);
            if (firebaseOptions == null) {
                Logger.e("SenderId don't found. Push notification can't work.");
                if (pushListener != null) {
                    pushListener.onFailedToRegisteredForPushNotifications("SenderId don't found. Push notification can't work.");
                }
                return;
            } else {
                FirebaseApp.initializeApp(this.context, firebaseOptions);
                token = FirebaseInstanceId.getInstance().getToken();
            }
        }
        if (token != null) {
            if(pushListener != null){
            	pushListener.onRegisteredForPushNotifications(token);
            }
        	PushStorageUtils.storeRegistrationId(context, token);
            MetricsSender.saveMetricToStorage(context, new TokenSend(token));
        }
    }

    /**
     * The NullPointerException case covers an app with no metadata bundle; both failure cases
     * return null.
     */
    private String tryGetGCMSenderId() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            Logger.d("META DATA: " + bundle);
            return bundle.getString("PUSH_SENDER_ID");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }

    private void saveStorage() {
        IOUtils.saveStorage(context, pushStorage, PushStorage.NAME);
    }

    private void loadStorage() {
        pushStorage = IOUtils.loadStorage(context, PushStorage.class, PushStorage.NAME);
    }

    /**
     * A null id means the message body was tapped rather than a button. An id that matches no
     * button also yields null, so the message's own action is used.
     */
    private ActionButton getClickedButton(PushMessage message, String id) {
        ActionButton result = null;
        if (id != null) {
            for (ActionButton button : message.getActions()) {
                if (button.getId().equals(id)) {
                    result = button;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Only URL and SHARE do anything; other types and a null type are ignored. Any exception from
     * starting an activity is caught and printed.
     */
    private void executeAction(ActionType actionType, String actionString) {

        try {

            Logger.d("actionType: " + actionType + " actionString: " + actionString);

            if (actionType != null) {
                switch (actionType) {
                    case URL:
                        openUrl(actionString);
                        break;
                    case SHARE:
                        openShare(actionString);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUrl(String url) {
        if (url != null) {
            String newUrl = (url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Sends the text as a plain-text ACTION_SEND with the same task flags as openUrl; null text
     * does nothing.
     */
    private void openShare(String shareText) {
        if (shareText != null) {
            Intent sendIntent = new Intent();
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            context.startActivity(sendIntent);
        }
    }

}
