/*
 * Fills a caller-supplied Notification.Builder from a PushMessage, falling back to icon defaults
 * kept in the persisted PushStorage. fillNotification stores the builder and message in fields and
 * loads storage, then runs a fixed series of pass steps that all read those fields. An instance
 * therefore serves one fill at a time. The large icon and big picture may be downloaded
 * synchronously over HTTP, which is why NotificationMaker calls this from doInBackground. Action
 * buttons are wired as broadcasts to PushClickReceiver.
 */
package com.eltenix.push.logic.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.eltenix.core.utils.IOUtils;
import com.eltenix.push.PushClient;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.PushClickReceiver;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.utils.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class NotificationConstructor {

    private PushStorage pushStorage;
    private PushMessage message;

    private Notification.Builder builder;

    private Context context;

    public NotificationConstructor(Context context) {
        this.context = context;
    }

    public void fillNotification(Notification.Builder builder, PushMessage message) {
        this.message = message;
        this.builder = builder;

        // Storage is reloaded on every fill, so changes to the default icons take effect on the
        // next notification.
        pushStorage = IOUtils.loadStorage(context, PushStorage.class, PushStorage.NAME);

        builder.setAutoCancel(true);
        passSmallIcon();
        passLargeIcon();
        passAutoCancel(true);
        passContentTitle();
        passContentText();
        passSound();
        passStyle();
        passLed();
        passButtons();
        passPriority();
        passColor();
        passVibration();
        passBadges();
    }

    private void passBadges() {
        // A negative count leaves the number unset, while zero is applied. The badge icon type
        // exists only on API 26 and above.
        int cnt = message.getBadgeCount();
        if(cnt >= 0) {
            builder.setNumber(cnt);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setBadgeIconType(message.getBadgeIconType());
            }
        }
    }

    private void passVibration() {
        if (message.isVibrationEnabled()){
            // The pattern alternates delay and on durations: 0 ms wait, 100 ms on, 0 ms off, 100
            // ms on, which amounts to about 200 ms of vibration. The single-zero array gives no
            // vibration at all.
            builder.setVibrate(new long[] {0, 100, 0, 100});
        } else {
            builder.setVibrate(new long[] {0});
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void passColor() {
        String colorStr = message.getColor();
        if (colorStr != null) {
            try {
                // ORing in 0xff000000 forces full opacity, so "FF0000" becomes 0xFFFF0000, opaque
                // red. A leading '#', non-hex text, or an eight-digit value above 7FFFFFFF throws
                // in parseInt and leaves the colour unset.
                int color = 0xff000000 | Integer.parseInt(colorStr, 16);
                builder.setColor(color);
            } catch (Exception e) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void passPriority() {
        String priority = message.getPriority();
        // Anything other than "high" in any case, including null, gives default priority.
        if (priority != null && priority.equalsIgnoreCase("high")) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void passButtons() {

        List<ActionButton> actions = message.getActions();
        int code = 0;
        // Each button's request code is a random base plus its index. PendingIntents that differ
        // only in extras count as the same intent. Without distinct codes, FLAG_UPDATE_CURRENT
        // would make every button (and buttons of earlier notifications) carry the last button's
        // id. FLAG_ONE_SHOT lets each button fire only once.
        int startCode = new Random().nextInt();
        for (ActionButton button : actions) {

            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(PushClickReceiver.ACTION_CLICK);
            intent.putExtra(PushClient.MESSAGE_BUNDLE, message);
            intent.putExtra(PushClient.BUTTON_ID_BUNDLE, button.getId());

            PendingIntent pIntent =
                   PendingIntent.getBroadcast(context, startCode + (code++), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // An icon name that is not found resolves to 0.
            int iconId = ResourceUtils.getApplicationResourceId(context, "drawable", button.getIcon());
            String text = button.getText();

            // Below API 23 the int-icon addAction overload is used; from API 23 the same values go
            // through Notification.Action.Builder.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                builder.addAction(iconId, text, pIntent);
            } else {
                Notification.Action action = new Notification.Action.Builder(iconId, text, pIntent).build();
                builder.addAction(action);
            }

        }
    }

    private void passLed() {
        int ledColor = message.getLed();

        // A colour of 0 means no LED lights are requested.
        if (ledColor != 0) {
            builder.setLights(ledColor, message.getLedOnMs(), message.getLedOffMs());
        }
    }

    private void passSmallIcon() {
        // The storage's small icon is passed to the message as the fallback value.
        int id = message.getIcon(context, pushStorage.getSmallIcon());
        builder.setSmallIcon(id);
    }

    public void passLargeIcon() {
        String largeIconParam = message.getLargeIcon();

        if (largeIconParam == null) {
            String largeIconResName = pushStorage.getLargeIcon();

            if (largeIconResName != null && largeIconResName != "") {
                int largeIconResId = ResourceUtils.getApplicationResourceId(context, "drawable", largeIconResName);

                if (largeIconResId != 0) {
                    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
                    builder.setLargeIcon(largeIcon);
                }
            }
        } else {
            Bitmap largeIcon;

            if (largeIconParam.contains("http://") || largeIconParam.contains("https://")) {
                largeIcon = loadBitmap(largeIconParam);
            } else {
                largeIcon = loadIconFromResources(largeIconParam);
            }

            if (largeIcon == null) {
                largeIcon = loadIconFromResources(null);
            }

            builder.setLargeIcon(largeIcon);
        }
    }

    private void passAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
    }

    private void passSound() {
        Uri sound = message.getSound(context);

        // When the message yields no sound URI, no sound is set on the builder.
        if (sound != null) {
            builder.setSound(sound);
        }
    }

    private void passContentText() {
        builder.setContentText(message.getBody());
    }

    private void passContentTitle() {
        builder.setContentTitle(message.getTitle(context));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void passStyle() {
        String bigPicturePath = message.getBigPicture();

        if (bigPicturePath != null) {
            Bitmap bigPicture = loadBitmap(bigPicturePath);
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPicture).setSummaryText(message.getBody()));
        } else {
            builder.setStyle(new Notification.BigTextStyle().bigText(message.getBody()));
        }
    }

    /**
     * A null name resolves to the application icon, as ResourceUtils handles null drawable names.
     */
    private Bitmap loadIconFromResources(String resourceName) {
        int resId = ResourceUtils.getApplicationResourceId(context, "drawable", resourceName);
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }


    /**
     * A blocking download that returns null on any IOException, including a malformed URL. The
     * connection is disconnected in every case.
     */
    private Bitmap loadBitmap(String resourceName) {
        Bitmap picture = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(resourceName);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            picture = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return picture;
    }
}
