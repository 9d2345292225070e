/*
 * Drives the push receiver end to end under Robolectric against a StubServer. It checks that the
 * push client id is bound to the logged-in user and follows later id broadcasts, that order pushes
 * fetch details and post notifications that open the right order, and that other payload types
 * queue notices in NoticeManager. push sends a payload through the push SDK, waits for a
 * notification with the given id, and returns whatever is there once the wait ends, which is null
 * if none appeared.
 */
package com.zensalio.client;

import static com.zensalio.client.Helpers.app;
import static com.zensalio.client.Helpers.assertStarted;
import static com.zensalio.client.Helpers.login;
import static com.zensalio.client.Helpers.placeOrder;
import static com.zensalio.client.Helpers.pushOn;
import static com.zensalio.client.Helpers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.entities.NoticeOfOrderStatus;
import com.zensalio.client.ui.OrderProgressDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;

/** The push receiver. */
@RunWith(RobolectricTestRunner.class)
public class GetuiReceiverTest {
    static final String PHONE = "13900030001";

    @Before
    public void server() {
        StubServer.start(Start.PORT);
        // Turning push on before and after every test keeps a test that switches it off from
        // affecting the next.
        pushOn();
    }

    @After
    public void clearNotices() {
        pushOn();
    }

    static Notification push(String json, int id) {
        // true means the SDK took the payload; the first test expects false once push is off.
        assertTrue(PushManager.getInstance().sendPayload(app(), json.getBytes()));
        final ShadowNotificationManager manager = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is posted asynchronously, so the id is polled rather than read at once.
        until(() -> manager.getNotification(id) != null);
        return manager.getNotification(id);
    }

    @Test
    public void aNewClientIdIsBoundToTheUserThenPushFollowsTheSwitch() throws Exception {
        String phone = "13900030002";   // a user of its own, so only this start's broadcasts bind it
        login(phone);
        String cid = PushManager.getInstance().getClientid(app());
        // Binding happens asynchronously after login, so the stub server's record for this phone
        // is polled until it matches the SDK's client id.
        assertTrue(until(() -> cid.equals(StubServer.boundCid(phone))));
        UserSession.savePushNoticeToggle(app(), false);
        // With push off, a broadcast to GetuiReceiver carrying a different clientid must still
        // rebind the user to that id.
        app().sendBroadcast(new Intent().setClass(app(), GetuiReceiver.class).putExtra("action", 10002).putExtra("clientid", "cid-other"));
        assertTrue(until(() -> "cid-other".equals(StubServer.boundCid(phone))));
        // Switching push off must stop the SDK from taking payloads, which is polled because the
        // change may land later.
        assertTrue(until(() -> !PushManager.getInstance().sendPayload(app(), "{}".getBytes())));
        // Sending the first id back must rebind it too, so each broadcast updates the binding.
        app().sendBroadcast(new Intent().setClass(app(), GetuiReceiver.class).putExtra("action", 10002).putExtra("clientid", cid));
        assertTrue(until(() -> cid.equals(StubServer.boundCid(phone))));
    }

    @Test
    public void anOrderPushFetchesTheDetailsAndNotifies() throws Exception {
        String code = placeOrder(PHONE, login(PHONE));
        // The order code, narrowed to int, doubles as the notification id, so each order gets its
        // own notification.
        int id = (int) Long.parseLong(code);
        Notification shown = push("{\"type\":1,\"data\":{\"title\":\"订单已接单\",\"content\":\"正在备餐\",\"order_code\":\"" + code + "\",\"event\":\"2\"}}", id);
        assertNotNull(shown);
        assertEquals("订单已接单", shadowOf(shown).getContentTitle().toString());
        // The content intent saves a stack of intents, and index 1 is the one that opens the order
        // progress screen.
        Intent progress = shadowOf(shown.contentIntent).getSavedIntents()[1];
        assertStarted(OrderProgressDetailActivity.class, progress);
        assertEquals(code, progress.getStringExtra("extra_order_code"));
        // The payload has no overtime value, so 2700 must come from the order details the receiver
        // fetched.
        assertEquals(2700, progress.getIntExtra("overtime_max", 0));
        // An order still in progress must not leave a notice under key 4.
        assertFalse(NoticeManager.getInstance(app()).hasNotice(4));

        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The earlier notification was cancelled, so this wait passes only when the second push
        // posts again under the same id.
        assertNotNull(push("{\"type\":1,\"data\":{\"title\":\"美味已送达\",\"order_code\":\"" + code + "\",\"event\":\"5\"}}", id));
        // The finishing event must store a finished notice under key 4 that carries the fetched
        // order details.
        NoticeOfOrderStatus notice = (NoticeOfOrderStatus) NoticeManager.getInstance(app()).getNotice(4);
        assertEquals(code, notice.getOrder_code());
        assertTrue(notice.isFinished());
        assertEquals(code, notice.getOrderDetails().order_code);
    }

    @Test
    public void eachOrdersNotificationOpensThatOrder() throws Exception {
        String token = login(PHONE);
        // Two orders from one login each get their own notification, keyed by code, and each must
        // open its own order.
        for (String code : new String[] {placeOrder(PHONE, token), placeOrder(PHONE, token)}) {
            Notification shown = push("{\"type\":1,\"data\":{\"title\":\"订单已接单\",\"order_code\":\"" + code + "\",\"event\":\"2\"}}", (int) Long.parseLong(code));
            assertEquals(code, shadowOf(shown.contentIntent).getSavedIntents()[1].getStringExtra("extra_order_code"));
        }
    }

    @Test
    public void productPlusAndOrderStatusPushesQueueNoticesAndNotifyUnlessPushIsOff() {
        // Type 4 posts no notification but queues notice 2; the null shows the wait ended without
        // one.
        assertNull(push("{\"type\":4,\"data\":{}}", 6));
        assertTrue(NoticeManager.getInstance(app()).hasNotice(2));
        // The notice is removed so the next check shows that type 6 queues it again as well as
        // notifying.
        NoticeManager.getInstance(app()).removeNotice(2);
        assertEquals("新品上市", shadowOf(push("{\"type\":6,\"data\":{\"title\":\"新品上市\"}}", 6)).getContentTitle().toString());
        assertTrue(NoticeManager.getInstance(app()).hasNotice(2));

        // Type 7 carries the status itself: the notice takes nums 2 and complete 0 straight from
        // the payload and is not finished.
        Notification status = push("{\"type\":7,\"data\":{\"order_code\":\"2016000001\",\"title\":\"美味到达\",\"complete\":0,\"nums\":2}}", 2016000001);
        assertEquals("美味到达", shadowOf(status).getContentTitle().toString());
        NoticeOfOrderStatus notice = (NoticeOfOrderStatus) NoticeManager.getInstance(app()).getNotice(4);
        assertEquals(2, notice.getNums());
        assertFalse(notice.isFinished());

        // With push off and notice 4 cleared, a status push must still queue the notice but post
        // nothing.
        UserSession.savePushNoticeToggle(app(), false);
        NoticeManager.getInstance(app()).removeNotice(4);
        assertNull(push("{\"type\":7,\"data\":{\"order_code\":\"2016000002\",\"title\":\"美味到达\"}}", 2016000002));
        assertTrue(NoticeManager.getInstance(app()).hasNotice(4));
    }
}
