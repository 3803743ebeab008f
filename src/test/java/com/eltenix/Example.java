/*
 * Walks one push end to end: the game starts and calls init, goes to the background, Firebase
 * delivers a push shown as notification 42, and the tap brings the game back with the launch
 * intent, after which the queued metrics are printed. AsyncTask work runs inline, so each step has
 * finished before the next line runs.
 */
package com.eltenix;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eltenix.push.ElteNixMessagingService;
import com.eltenix.push.ElteNixPushManager;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: one round of the library as the game, Firebase and Android run it, under Robolectric.
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs on the calling thread, so work the push handling starts that way is
        // done before onMessageReceived returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // the game: its activity is the app's launch activity
        PluginTestBase.registerLaunchActivity(app);
        // setup() creates, starts and resumes the activity, so DTDApplication counts one started
        // activity during init.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = game.get();
        ElteNixPushManager.getInstance().init("1234567890");

        // the game goes to the background; Firebase hands a push to the messaging service
        game.pause().stop();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("pushId", "42");
        data.put("title", "Daily reward");
        data.put("body", "Your chest is ready");
        data.put("url", "example.com/reward");
        Robolectric.setupService(ElteNixMessagingService.class).onMessageReceived(new RemoteMessage(data));

        // the user taps the notification; the game is brought back with the launch intent
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push's pushId "42" becomes the notification id through getSystemId.
        Notification notification = shadowOf(manager).getNotification(42);
        System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        // Idling the main looper delivers the PendingIntent, so the activity it started can be
        // read next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent launchIntent = shadowOf(app).getNextStartedActivity();
        game.start().resume();
        // Handing the launch intent to the manager, as the game does when it comes back, is what
        // lets getPushData include the open.
        ElteNixPushManager.getInstance().setIntent(launchIntent);

        System.out.println("getPushData: " + ElteNixPushManager.getInstance().getPushData());
    }
}
