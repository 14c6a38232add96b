/*
 * Drives the SDK's in-app purchase flow through text commands given to run and checks what comes
 * out: Unity callbacks, toasts and activity starts, plus the order records kept by host.server().
 * The tests cover four cases: the product list, pay refused before login or when the result intent
 * is null, an unpaid purchase that cancels its order, and a paid purchase that is consumed and
 * then refused when the store hands it back. A final test covers a purchase left owned by the
 * store, which the next pay notifies. host.store decides whether the next purchase is paid, and
 * order(index) reads the server's side of each purchase.
 */
package com.ixsazo.ic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velrorex.oversea.sdk.EMAOverseasSDK;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PayTest extends AppTestBase {
    /**
     * Buys gem_100. Its last two words reach the server as the order's custom_data: "+8" and "abc"
     * are joined by ";" and URL-encoded, giving %2B8%3Babc.
     */
    private static final String PAY = "sdkPay o1 s1 1 gem_100 r1 +8 abc";

    private JSONObject order(int index) {
        // Indexes the server's orders by position, so index 0 is taken to be the first order made
        // in the test.
        return host.server().orders.values().toArray(new JSONObject[0])[index];
    }

    @Test
    public void productListHoldsWhatServerAndStoreBothKnow() throws Exception {
        init();
        // Each product comes with its store price.
        assertEquals("unity> EmaSdkCallbackEntry.on_productlist([{\"productId\":\"gem_100\",\"price\":\"$0.99\"},"
                + "{\"productId\":\"gem_500\",\"price\":\"$4.99\"},{\"productId\":\"vip_month\",\"price\":\"$9.99\"}])\n",
                run("requestProduct"));
        // With top-up off the request gives no output at all, not even a failure callback.
        assertEquals("", run("@server topup=0", "requestProduct"));
        // gem_9999 is dropped, so only details the store knows come back.
        List<String> details = EMAOverseasSDK.getInstance().getSkuDetail(Arrays.asList("gem_500", "gem_9999"));
        assertEquals(1, details.size());
        assertEquals("gem_500", new JSONObject(details.get(0)).getString("productId"));
    }

    @Test
    public void payNeedsALoginAndAResultIntent() throws Exception {
        init();
        // Without a login the pay fails at once, both as a callback and as a toast.
        assertHas(run(PAY), "unity> EmaSdkCallbackEntry.pay_didFail(resultCode100002 Not logged in!)",
                "toast> please login first !");
        // Request code 1001 with RESULT_OK but no intent has no purchase data to read, so the
        // failure comes back as 40001.
        shadowOf(host.main).callOnActivityResult(1001, Activity.RESULT_OK, null);
        assertHas(run("@wait 0"),
                "unity> EmaSdkCallbackEntry.pay_didFail(resultCode40001 google play onActivityResult's intent is null!)");
    }

    @Test
    public void unpaidPurchaseCancelsTheOrder() throws Exception {
        initAndLoginAsGuest();
        pause();
        // No payNext() was set, so the store answers unpaid. The SDK reports 40002 and cancels the
        // order on the server.
        assertHas(run(PAY), "activity> PURCHASE gem_100 (not paid)",
                "unity> EmaSdkCallbackEntry.pay_didFail(resultCode40002 purchase canceled)");
        assertEquals("cancelled", order(0).getString("status"));
        assertEquals("%2B8%3Babc", order(0).getString("custom_data"));
        pause();
        // gem_777 is not a product the server accepts, so the order is never created and the pay
        // fails with 40001.
        assertHas(run("sdkPay o1 s1 1 gem_777 r1 +8 abc"),
                "unity> EmaSdkCallbackEntry.pay_didFail(resultCode40001 create order failed)");
    }

    @Test
    public void paidPurchaseIsNotifiedConsumedAndNotTakenTwice() throws Exception {
        initAndLoginAsGuest();
        pause();
        // Makes the coming purchase come back paid.
        host.store.payNext();
        assertHas(run(PAY), "activity> PURCHASE gem_100 (paid)", "unity> EmaSdkCallbackEntry.pay_didSuccess(pay_didSuccess)");
        assertEquals("paid", order(0).getString("status"));
        // Zero owned items means the purchase was consumed after the server accepted it.
        assertEquals(0, host.store.ownedCount());
        // The store hands the same purchase back again: the server refuses it, once aloud, then
        // the retry 30 s later stays silent.
        Intent again = new Intent().putExtra("INAPP_PURCHASE_DATA", order(0).getString("purchase_data"))
                .putExtra("INAPP_DATA_SIGNATURE", "signature");
        // Same request code as the SDK's purchase flow, so the replayed intent goes down the
        // notify path again.
        shadowOf(host.main).callOnActivityResult(1001, Activity.RESULT_OK, again);
        assertHas(run("@wait 0"), "unity> EmaSdkCallbackEntry.pay_didFail(resultCode40001 purchase already notified)");
        assertEquals("", run("@wait 31"));
        // Three notifies in all: the first paid one, the refused replay, and its silent retry
        // after the 31 s wait.
        assertEquals(3, order(0).getInt("notifies"));
    }

    @Test
    public void ownedPurchaseIsNotifiedOnTheNextPay() throws Exception {
        initAndLoginAsGuest();
        pause();
        // Unpaid, like the purchase in the cancel test; it only makes order 0.
        run(PAY);
        // As if the app had died between the store's paid answer and the notify.
        host.store.payNext();
        host.store.finishPurchase();
        pause();
        // A pay for another product and order id still succeeds. The check on order 0 that follows
        // shows it was the owned gem_100 purchase that got notified.
        assertHas(run("sdkPay o2 s1 1 gem_500 r1 +8 abc"), "unity> EmaSdkCallbackEntry.pay_didSuccess(pay_didSuccess)");
        assertEquals("paid", order(0).getString("status"));
        assertEquals(0, host.store.ownedCount());
    }
}
