/*
 * Checks what a push does on arrival, depending on whether an activity is started. In the
 * background a visible push becomes a notification with each field carried over; in the foreground
 * it goes straight to the game; a hidden push is kept until init. Also checks the fallbacks for
 * icons, channel, title, badge and LED.
 */
package com.eltenix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.eltenix.android.R;
import com.eltenix.push.ElteNixPushManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PushArrivalTest extends PluginTestBase {

    @Test
    public void inTheBackgroundAVisiblePushIsShownAsANotification() {
        // Each field meets one assertion below: color "ff0000" gives 0xffff0000, "high" gives
        // PRIORITY_HIGH, badge "3" gives number 3, led "00ff00" gives ledARGB 0xff00ff00, and
        // "default" gives the system sound.
        receivePush("pushId", "7", "title", "Sale", "body", "Half price", "icon", "test_icon", "color", "ff0000",
                "priority", "high", "badge", "3", "led", "00ff00", "vibration", "true", "sound", "default",
                "buttons", "[{\"id\":\"buy\",\"text\":\"Buy\",\"url\":\"shop.example\"}]");

        Notification n = notification(7);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // A push that names no channel goes on the library's own "_eltenix" channel.
        assertEquals("_eltenix", n.getChannelId());
        assertEquals(R.drawable.test_icon, n.getSmallIcon().getResId());
        assertEquals("Buy", n.actions[0].title.toString());
        assertEquals(0xffff0000, n.color);
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        assertEquals(3, n.number);
        assertEquals(0xff00ff00, n.ledARGB);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
        // vibration true gives a vibration pattern of four entries.
        assertEquals(4, n.vibrate.length);
        // Without init, and with no activity started, the game is told nothing.
        assertTrue(told("onPushNotificationsReceived").isEmpty());
    }

    @Test
    public void inTheForegroundThePushGoesStraightToTheGame() {
        ElteNixPushManager.getInstance().init("1234567890");
        // start() raises DTDApplication's count, so the push arrives in the foreground: it is not
        // shown, and the game is told both received and opened.
        game.start();
        receivePush("pushId", "8", "title", "Hi");

        assertNull(notification(8));
        assertEquals(1, told("onPushNotificationsReceived").size());
        assertEquals(1, told("onPushNotificationOpened").size());
    }

    @Test
    public void aHiddenPushIsKeptUntilTheGameStartsAndIsNeverShown() {
        // hidden true: nothing is shown, and the data, including the reward, reaches the game at
        // the next init, reported as received but not opened.
        receivePush("pushId", "9", "hidden", "true", "reward", "gold");
        assertNull(notification(9));

        ElteNixPushManager.getInstance().init("1234567890");
        assertEquals(1, told("onPushNotificationsReceived").size());
        assertTrue(told("onPushNotificationsReceived").get(0).contains("gold"));
        assertTrue(told("onPushNotificationOpened").isEmpty());
    }

    @Test
    public void theGamesCustomIconsAreUsedWhenThePushGivesNone() {
        // The game's icon names are used when the push gives none, and the small one resolves to
        // the same drawable.
        ElteNixPushManager.getInstance().setCustomSmallIcon("test_icon");
        ElteNixPushManager.getInstance().setCustomLargeIcon("test_icon");
        receivePush("pushId", "10", "title", "Hi");

        assertEquals(R.drawable.test_icon, notification(10).getSmallIcon().getResId());
        assertNotNull(notification(10).getLargeIcon());
    }

    @Test
    public void aPushGoesOnItsOwnChannelOnlyWhereThatExistsAndIsTitledWithTheAppsLabelByDefault() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a channel the app has created is used; the push naming "missing" falls back to
        // "_eltenix".
        manager.createNotificationChannel(new NotificationChannel("offers", "Offers", NotificationManager.IMPORTANCE_HIGH));
        receivePush("pushId", "11", "channel", "offers");
        receivePush("pushId", "12", "channel", "missing");

        assertEquals("offers", notification(11).getChannelId());
        assertEquals("_eltenix", notification(12).getChannelId());
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
                notification(12).extras.getString(Notification.EXTRA_TITLE));
        // With no badge the notification's number is 0, and with no led its ledARGB is 0, matching
        // getLed's 0 for absent text.
        assertEquals(0, notification(12).number);
        assertEquals(0, notification(12).ledARGB);
    }
}
