/*
 * Tests the NoticeManager queue that MainActivity shows. Notices go into the singleton before the
 * activity starts, then appear one at a time: the guide overlay first, then the product-plus
 * check, then the order dialog. loggedInWithAnOrder logs in one phone and places a fresh order for
 * every test, and the order-status notices carry that order's code. As the assertions show,
 * hasNotice takes 1 for the guide, 2 for product plus and 4 for order status.
 */
package com.zensalio.client.cache;

import static com.zensalio.client.Helpers.app;
import static com.zensalio.client.Helpers.assertStarted;
import static com.zensalio.client.Helpers.login;
import static com.zensalio.client.Helpers.next;
import static com.zensalio.client.Helpers.nextStarted;
import static com.zensalio.client.Helpers.placeOrder;
import static com.zensalio.client.Helpers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.zensalio.client.Helpers;
import com.zensalio.client.Start;
import com.zensalio.client.common.GuideOverlay;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.NoticeOfOrderStatus;
import com.zensalio.client.http.entities.NoticeOfProductPlus;
import com.zensalio.client.http.entities.NoticeOfTeachGuide;
import com.zensalio.client.http.entities.OrderDetails;
import com.zensalio.client.http.entities.Product;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.ui.MainActivity;
import com.zensalio.client.ui.ProductsPlusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notice queue on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {
    static final String PHONE = "13900040001";
    String token;
    String order;
    MainActivity main;

    @Before
    public void loggedInWithAnOrder() throws Exception {
        token = login(PHONE);
        // Each test gets its own order; StubServer keeps earlier orders for the same phone, and
        // placeOrder returns the newest one.
        order = placeOrder(PHONE, token);
    }

    /** The broadcast receivers outlive a test: leave none behind. */
    @After
    public void finishMain() {
        // Only tests that start MainActivity set main, so the null check covers the rest.
        if (main != null) main.finish();
    }

    /**
     * Depth-first search for the first GuideOverlay under view; returns null when none is shown.
     */
    static GuideOverlay overlay(View view) {
        if (view instanceof GuideOverlay) return (GuideOverlay) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GuideOverlay found = overlay(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    DialogFragment dialog(String tag) {
        // Waits because the dialog is added only after the notices ahead of it are done; the cast
        // assumes the tag belongs to a DialogFragment.
        until(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    Product serverProduct() throws Exception {
        // The first product plus that StubServer offers now; the tests compare the saved product
        // against it.
        return RetrofitUtils.getRetrofit().create(APIServices.class).requestProductsPlus(token).execute().body().getResponseParams().get(0);
    }

    @Test
    public void tipsThenAnUnchangedProductPlusThenTheCommentDialog() throws Exception {
        // Saving the server's own product leaves the product-plus notice nothing new to show, so
        // it ends without starting an activity, which is why next() is null below.
        UserSession.saveProduct(app(), serverProduct());
        OrderDetails details = RetrofitUtils.getRetrofit().create(MyOrderService.class).getOrderDetails(token, order).execute().body().getResponseParams();
        NoticeManager notices = NoticeManager.getInstance(app());
        notices.addNotice(new NoticeOfTeachGuide());
        notices.addNotice(new NoticeOfProductPlus());
        notices.addNotice(new NoticeOfOrderStatus(order, "美味已送达", "", details, 1));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        // The overlay takes two taps: after the first the guide notice is still queued; after the
        // second the overlay is gone and the notice removed.
        assertTrue(until(() -> overlay(decor) != null));
        overlay(decor).performClick();
        assertTrue(notices.hasNotice(1));
        overlay(decor).performClick();
        assertNull(overlay(decor));
        assertFalse(notices.hasNotice(1));

        // The order notice shows OrderCommentDialogFragment; by the time it appears, the
        // product-plus notice is already gone and no activity has been started.
        DialogFragment comment = dialog("OrderCommentDialogFragment");
        assertFalse(notices.hasNotice(2));
        assertNull(next());
        // Dismissing the dialog and idling lets the queue drop the order notice.
        comment.dismiss();
        Start.idle(100);
        assertFalse(notices.hasNotice(4));
    }

    @Test
    public void aChangedProductPlusOpensItsScreenThenTheConfirmDialog() throws Exception {
        // A product whose cover differs from the server's counts as changed, so the notice opens
        // ProductsPlusActivity and saves the server's product in its place.
        Product old = new Product();
        old.cover = "old.png";
        UserSession.saveProduct(app(), old);
        NoticeManager.getInstance(app()).addNotice(new NoticeOfProductPlus());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.content.Intent plus = nextStarted();
        assertStarted(ProductsPlusActivity.class, plus);
        assertEquals(serverProduct().cover, UserSession.getProduct(app()).cover);
        assertTrue(UserSession.hasNewProductPlus(app()));

        // The order notice is queued while ProductsPlusActivity is open; destroying that screen
        // ends the product-plus notice, and the order notice then shows OrderConfirmDialog.
        NoticeManager.getInstance(app()).addNotice(new NoticeOfOrderStatus(order, 2));
        Robolectric.buildActivity(ProductsPlusActivity.class, plus).setup().destroy();
        assertFalse(NoticeManager.getInstance(app()).hasNotice(2));
        dialog("OrderConfirmDialog").dismiss();
        Start.idle(100);
        assertFalse(NoticeManager.getInstance(app()).hasNotice(4));
    }

    @Test
    public void noProductPlusOnOfferEndsThatNotice() throws Exception {
        Helpers.withNoProductsPlus(() -> {
            NoticeManager notices = NoticeManager.getInstance(app());
            // No MainActivity is started here, so the queue is enabled and moved on by hand; with
            // nothing on offer the notice is dropped and no activity starts.
            notices.setEnabled(true);
            notices.addNotice(new NoticeOfProductPlus());
            notices.showNextNotice();
            assertTrue(until(() -> !notices.hasNotice(2)));
            assertNull(next());
        });
    }
}
