/*
 * Follows a shown notification from tap to game: tap sends its PendingIntent and returns the
 * activity that started, which the test hands to setIntent as the game would. It checks that the
 * game hears of an opened push once, that opens are queued as "po" metrics next to the "pt" token
 * metric, and what each kind of button does.
 */
package com.eltenix;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.eltenix.push.ElteNixPushManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OpenPushTest extends PluginTestBase {

    private Intent tap(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        // Idling the main looper delivers the intent; the result is null when the tap started no
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aTappedNotificationOpensTheGameWhichGetsThePushOnceAndSendsItsMetrics() throws Exception {
        ElteNixPushManager plugin = ElteNixPushManager.getInstance();
        assertNull(plugin.getPushData());
        plugin.init("1234567890");
        receivePush("pushId", "20", "title", "Sale", "url", "shop.example");
        // Only push 20 is tapped; the later push 23 stays shown and is not what setIntent reports.
        receivePush("pushId", "23", "title", "Newer");

        Intent launch = tap(notification(20).contentIntent);
        // The tapped notification is cancelled.
        assertNull(notification(20));
        assertEquals(game.get().getComponentName(), launch.getComponent());

        plugin.setIntent(launch);
        assertEquals(1, told("onPushNotificationsReceived").size());
        JSONObject opened = new JSONObject(told("onPushNotificationOpened").get(0));
        assertEquals("Sale", opened.getJSONObject("message").getString("title"));
        assertEquals("http://shop.example", shadowOf(app).getNextStartedActivity().getDataString());

        // getPushData empties the queue it returns, so the next call gives null; "pt" holds the
        // token metric that init queued.
        JSONObject metrics = new JSONObject(plugin.getPushData());
        assertEquals(20, metrics.getJSONArray("po").getJSONObject(0).getInt("pushId"));
        assertEquals(1, metrics.getJSONArray("pt").length());
        assertNull(plugin.getPushData());

        // The same intent a second time tells the game nothing new, because the push is handed on
        // once.
        plugin.setIntent(launch);
        assertEquals(1, told("onPushNotificationsReceived").size());
    }

    @Test
    public void aBackgroundButtonOnlyCountsTheOpenAndADeepLinkButtonOpensTheGameWithItsLink() throws Exception {
        ElteNixPushManager plugin = ElteNixPushManager.getInstance();
        plugin.init("1234567890");
        // Drains the token metric from init, so the "po" array read below holds only this push's
        // open.
        plugin.getPushData();
        receivePush("pushId", "21", "buttons", "[{\"id\":\"later\",\"text\":\"Later\",\"activationMode\":\"background\"},"
                + "{\"id\":\"go\",\"text\":\"Go\",\"deepLink\":\"game://level/3\"}]");
        Notification notification = notification(21);

        // A background button starts no activity, yet it cancels the notification and queues an
        // open carrying its button id.
        assertNull(tap(notification.actions[0].actionIntent));
        assertNull(notification(21));
        JSONArray opens = new JSONObject(plugin.getPushData()).getJSONArray("po");
        assertEquals("later", opens.getJSONObject(0).getString("buttonId"));

        Intent launch = tap(notification.actions[1].actionIntent);
        // The deepLink button launches the game with its link as the intent data, and the game is
        // told actionType 3 with the button id.
        assertEquals("game://level/3", launch.getDataString());
        plugin.setIntent(launch);
        JSONObject action = new JSONObject(told("onPushNotificationOpened").get(0)).getJSONObject("action");
        assertEquals("go", action.getString("id"));
        assertEquals(3, action.getInt("actionType"));
    }

    @Test
    public void aPushFromTheApiIsHandedOnAgain() throws Exception {
        ElteNixPushManager plugin = ElteNixPushManager.getInstance();
        plugin.init("1234567890");
        receivePush("pushId", "22", "apiSource", "true");
        Intent launch = tap(notification(22).contentIntent);

        plugin.setIntent(launch);
        // With apiSource true the same intent is handed on each time, unlike an ordinary push.
        plugin.setIntent(launch);
        assertEquals(2, told("onPushNotificationOpened").size());
    }
}
