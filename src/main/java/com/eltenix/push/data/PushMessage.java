/*
 * Wraps the string map of one push and reads each field by a fixed key, converting on the way:
 * numbers through getInt with a default, flags through Boolean.parseBoolean (so an absent value or
 * anything but "true" is false), LED colour from hex, and buttons from a JSON array. Plain string
 * fields come back null when absent, leaving the default to the caller. The map is held as given,
 * not copied, so getData and ToJSON hand on that same map.
 */
package com.eltenix.push.data;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.logic.notification.ActionType;
import com.eltenix.push.utils.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A push as it arrives: its data map, read through the keys below.
 */
public class PushMessage implements Serializable {

    public static final String PUSH_ID = "pushId";
    public static final String HIDDEN = "hidden";
    public static final String API_SOURCE = "apiSource";
    public static final String TITLE = "title";
    public static final String BODY = "body";
    public static final String ICON = "icon";
    public static final String LARGE_ICON = "largeIcon";
    public static final String BIG_PICTURE = "bigPicture";
    public static final String SOUND = "sound";
    public static final String LED = "led";
    public static final String LED_ON_MS = "ledOnMs";
    public static final String LED_OFF_MS = "ledOffMs";
    public static final String COLOR = "color";
    public static final String PRIORITY = "priority";
    public static final String VIBRATION = "vibration";
    public static final String BADGE = "badge";
    public static final String BADGE_ICON_TYPE = "badgeIconType";
    public static final String CHANNEL = "channel";
    public static final String BUTTONS = "buttons";

    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> data;

    public PushMessage(HashMap<String, String> data) {
        this.data = data;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    /**
     * Falls back to the map's hashCode when pushId is absent or not a decimal int, so equal maps
     * get equal ids; pushId "42" gives 42, the id the tests look the notification up by.
     */
    public int getSystemId() {
        return getInt(PUSH_ID, data.hashCode());
    }

    public boolean isHidden() {
        return Boolean.parseBoolean(data.get(HIDDEN));
    }

    public boolean isApiSource() {
        return Boolean.parseBoolean(data.get(API_SOURCE));
    }

    public ActionType getActionType() {
        // The first key present in ActionType's declared order wins, so a push carrying both url
        // and deepLink counts as URL; null when none is present.
        for (ActionType type : ActionType.values()) {
            if (data.containsKey(type.getKey())) {
                return type;
            }
        }
        return null;
    }

    public String getActionString() {
        ActionType type = getActionType();
        return type == null ? null : data.get(type.getKey());
    }

    /**
     * Each element of the buttons array becomes an ActionButton. No buttons key gives an empty
     * list; on malformed JSON the buttons parsed before the error are kept and the rest dropped.
     */
    public List<ActionButton> getActions() {
        List<ActionButton> actions = new ArrayList<ActionButton>();
        String buttons = data.get(BUTTONS);
        if (buttons != null) {
            try {
                JSONArray array = new JSONArray(buttons);
                for (int i = 0; i < array.length(); i++) {
                    actions.add(new ActionButton(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actions;
    }

    public String getChannel() {
        return data.get(CHANNEL);
    }

    public int getBadgeCount() {
        // -1 marks a badge that is absent or not a number.
        return getInt(BADGE, -1);
    }

    public int getBadgeIconType() {
        return getInt(BADGE_ICON_TYPE, Notification.BADGE_ICON_NONE);
    }

    public boolean isVibrationEnabled() {
        return Boolean.parseBoolean(data.get(VIBRATION));
    }

    public String getColor() {
        return data.get(COLOR);
    }

    public String getPriority() {
        return data.get(PRIORITY);
    }

    public int getLed() {
        try {
            // Reads hex RGB and forces the alpha byte to ff: "00ff00" gives 0xff00ff00. Absent
            // text gives 0, since parseInt(null) also throws NumberFormatException, and so does an
            // eight-digit value such as "80ff0000", which overflows int.
            return 0xff000000 | Integer.parseInt(data.get(LED), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getLedOnMs() {
        // With no ledOnMs or ledOffMs, the LED is on for 1000 ms and off for 1000 ms.
        return getInt(LED_ON_MS, 1000);
    }

    public int getLedOffMs() {
        return getInt(LED_OFF_MS, 1000);
    }

    /**
     * Tries the push's icon name, then the game's customSmallIcon, then whatever
     * getApplicationResourceId gives for a null name, stopping at the first non-zero id; 0 is
     * taken as not found at each step.
     */
    public int getIcon(Context context, String customSmallIcon) {
        int id = 0;
        if (data.get(ICON) != null) {
            id = ResourceUtils.getApplicationResourceId(context, "drawable", data.get(ICON));
        }
        if (id == 0 && customSmallIcon != null) {
            id = ResourceUtils.getApplicationResourceId(context, "drawable", customSmallIcon);
        }
        if (id == 0) {
            id = ResourceUtils.getApplicationResourceId(context, "drawable", null);
        }
        return id;
    }

    public String getLargeIcon() {
        return data.get(LARGE_ICON);
    }

    public Uri getSound(Context context) {
        String sound = data.get(SOUND);
        if (sound == null) {
            return null;
        }
        if (sound.equalsIgnoreCase("default")) {
            return Settings.System.DEFAULT_NOTIFICATION_URI;
        }
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + sound);
    }

    public String getBody() {
        return data.get(BODY);
    }

    public String getTitle(Context context) {
        String title = data.get(TITLE);
        if (title == null) {
            // Without a title the push is titled with the app's label, as PushArrivalTest checks.
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        return title;
    }

    public String getBigPicture() {
        return data.get(BIG_PICTURE);
    }

    public JSONObject ToJSON() {
        return new JSONObject(data);
    }

    private int getInt(String key, int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException on null as well, so an absent key and
            // a non-numeric value both give the default: "3" gives 3, "3.0" gives the default.
            return Integer.parseInt(data.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
