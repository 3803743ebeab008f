/*
 * Before each test it clears static state by reflection, runs AsyncTask work inline, registers a
 * launcher activity, and creates the game's activity as UnityPlayer.currentActivity without
 * starting it. It then captures System.out until the test ends. Subclasses deliver pushes with
 * receivePush, which goes through the real messaging service, look up shown notifications with
 * notification, and read what the game was sent from the captured output with told.
 */
package com.eltenix;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.eltenix.push.ElteNixMessagingService;
import com.eltenix.push.ElteNixPushManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh process for each test: the game's activity (created, in the background) as Unity's current activity and
 * the app's launch activity, pushes handled at once, and what the game is told read from the stand-in's lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

    protected Application app;
    protected ActivityController<Activity> game;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startProcess() throws Exception {
        // Runs before anything calls getInstance, so no singleton or count carries over from an
        // earlier test in the same JVM.
        clearProcessState();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        registerLaunchActivity(app);
        // create() only, so no activity counts as started until a test calls game.start(), and
        // pushes arrive in the background.
        game = Robolectric.buildActivity(Activity.class).create();
        UnityPlayer.currentActivity = game.get();
        stdout = System.out;
        // Swapped after setup so only the test body's output is captured; autoflush puts each
        // println into the buffer at once.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /** What a new process of the game starts without: the plug-in's singleton, Firebase's app, started activities. */
    protected static void clearProcessState() throws Exception {
        // The names must match the private statics exactly; a rename makes getDeclaredField throw
        // NoSuchFieldException and every test fail in setup.
        setStatic(ElteNixPushManager.class, "Instance", null);
        setStatic(FirebaseApp.class, "instance", null);
        setStatic(DTDApplication.class, "startedActivities", 0);
    }

    /**
     * Declares Activity as the app's MAIN/LAUNCHER entry in the package manager, so a launcher
     * activity for the app can be found; Example calls it too.
     */
    static void registerLaunchActivity(Application app) {
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** The messages that the game got through the given method, in order. */
    protected List<String> told(String method) {
        // Only lines that start with this prefix count, and the text after it is the message:
        // "UnitySendMessage [eltenix_AsyncOperationDispatcher] onPushNotificationOpened {...}"
        // yields "{...}". Other printed lines are skipped.
        String prefix = "UnitySendMessage [eltenix_AsyncOperationDispatcher] " + method + " ";
        List<String> messages = new ArrayList<String>();
        for (String line : out.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                messages.add(line.substring(prefix.length()));
            }
        }
        return messages;
    }

    /** Firebase hands a push, given as keys and values, to the library's messaging service. */
    protected void receivePush(String... keysAndValues) {
        HashMap<String, String> data = new HashMap<String, String>();
        // Arguments go key, value, key, value; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // setupService creates the service and runs its onCreate before the message is delivered.
        Robolectric.setupService(ElteNixMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    protected Notification notification(int id) {
        // Null when no notification with that id is showing, which tests use to check that a push
        // was cancelled or not shown.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
