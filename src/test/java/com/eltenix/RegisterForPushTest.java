/*
 * Checks registration. init with a null key reports failure; with a key it stores a token starting
 * with that key, tells the game, and queues a "pt" metric. After a simulated restart, init reports
 * the stored token again.
 */
package com.eltenix;

import com.eltenix.push.ElteNixPushManager;
import com.eltenix.push.utils.PushStorageUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RegisterForPushTest extends PluginTestBase {

    @Test
    public void theGameIsToldItsTokenOrTheFailure() throws Exception {
        ElteNixPushManager.getInstance().init(null);
        assertEquals(1, told("onFailedToRegisteredForPushNotifications").size());
        assertTrue(told("onRegisteredForPushNotifications").isEmpty());

        ElteNixPushManager.getInstance().init("1234567890");
        String token = PushStorageUtils.getRegistrationId(app);
        assertTrue(token.startsWith("1234567890:"));
        assertEquals(Collections.singletonList(token), told("onRegisteredForPushNotifications"));
        String queued = ElteNixPushManager.getInstance().getPushData();
        assertEquals(token, new JSONObject(queued).getJSONArray("pt").getJSONObject(0).getString("token"));

        // a later start of the game: the stored token, once, without Firebase
        clearProcessState();
        ElteNixPushManager.getInstance().init("1234567890");
        assertEquals(Arrays.asList(token, token), told("onRegisteredForPushNotifications"));
    }
}
