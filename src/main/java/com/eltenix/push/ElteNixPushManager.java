/*
 * Bridges the push client to Unity. A lazily created singleton owns one PushClient and registers
 * itself as its listener. Each listener callback is forwarded as a string payload to the Unity
 * object named by LISTENER_NAME through UnitySendMessage. The icon setters persist their value
 * with a load-modify-save round trip on PushStorage. init must run before any callback can reach
 * Unity, because it attaches the listener.
 */
package com.eltenix.push;

import android.content.Context;
import android.content.Intent;

import com.eltenix.core.utils.IOUtils;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.utils.MetricsSender;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

public final class ElteNixPushManager implements PushListener {

    private static final String LISTENER_NAME = "[eltenix_AsyncOperationDispatcher]";
    private static ElteNixPushManager Instance = null;
    private PushClient client = null;

    /**
     * Created on the first call. The constructor reads UnityPlayer.currentActivity, so that first
     * call needs a current activity.
     */
    public static ElteNixPushManager getInstance() {
        if (Instance == null) {
        	Instance = new ElteNixPushManager();
        }
        return Instance;
    }

    private ElteNixPushManager() {
        this.client = new PushClient(UnityPlayer.currentActivity);
    }

    /**
     * The listener is attached first so that registration results, and any message held before
     * attachment, reach Unity. The launch intent is processed last, once the listener is in place,
     * so a push that opened the app is reported rather than held.
     */
    public void init(String pSenderId) {
        client.setPushListener(this);
        client.initialize(pSenderId);
        client.setIntent(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getIntent());
    }

    public void setIntent(Intent pIntent) {
        client.setIntent(UnityPlayer.currentActivity, pIntent);
    }

    public String getPushData(){
    	return MetricsSender.getPushDataToSend(UnityPlayer.currentActivity);
    }
    
    /**
     * Loads the whole stored PushStorage, changes one field and writes it back, so the other
     * stored fields are preserved.
     */
    public void setCustomSmallIcon(String customSmallIcon){
    	PushStorage pushStorage = IOUtils.loadStorage(UnityPlayer.currentActivity, PushStorage.class, PushStorage.NAME);
    	pushStorage.setSmallIcon(customSmallIcon);
    	IOUtils.saveStorage(UnityPlayer.currentActivity, pushStorage, PushStorage.NAME);
    }
    
    public void setCustomLargeIcon(String customLargeIcon){
    	PushStorage pushStorage = IOUtils.loadStorage(UnityPlayer.currentActivity, PushStorage.class, PushStorage.NAME);
    	pushStorage.setLargeIcon(customLargeIcon);
    	IOUtils.saveStorage(UnityPlayer.currentActivity, pushStorage, PushStorage.NAME);
    }

    public PushListener getListener() {
        return this;
    }
    
    @Override
    public void onRegisteredForPushNotifications(String deviceId) {
		try {
			UnityPlayer.UnitySendMessage(LISTENER_NAME, "onRegisteredForPushNotifications", deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	public void onFailedToRegisteredForPushNotifications(String error) {
		try {
			UnityPlayer.UnitySendMessage(LISTENER_NAME, "onFailedToRegisteredForPushNotifications", error);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Copies every entry into a flat JSON object. If data is null or a put throws, the object
     * built so far is still sent, for example "{}". The empty-string fallback applies only when
     * the object could not be created at all.
     */
    @Override
    public void onPushNotificationsReceived(Map<String, String> data) {
    	JSONObject result = null;
		try {
			result = new JSONObject();
			for(Map.Entry<String, String> el : data.entrySet()){
				result.put(el.getKey(),el.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	try {
			UnityPlayer.UnitySendMessage(LISTENER_NAME, "onPushNotificationsReceived", (result != null)?result.toString():"");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Sends an object with a "message" key and, only when a button was tapped, an "action" key. If
     * serialization throws, the callback is dropped and only the stack trace is printed.
     */
    @Override
	public void onPushNotificationOpened(PushMessage message, ActionButton button){
    	try{
    		JSONObject messageJs = message.ToJSON();
    		JSONObject actionButtonJs = null;
    		if(button != null){
    			actionButtonJs = button.ToJSON();
    		}
    		JSONObject resultJs = new JSONObject();
    		resultJs.put("message", messageJs);
    		if(button != null){
    			resultJs.put("action", actionButtonJs);
    		}
    		
    		UnityPlayer.UnitySendMessage(LISTENER_NAME, "onPushNotificationOpened", resultJs.toString());
    		
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }

    /**
     * Hands a received message to the client, which stores it and, when a listener is attached,
     * reports it and may run its action.
     */
    public void onPushReceived(Context context, PushMessage pushMessage, boolean isNeedRunAction) {
        this.client.onPushReceived(context, pushMessage, isNeedRunAction);
    }

}
