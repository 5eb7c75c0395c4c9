/*
 * Tests buying coins and a subscription from the main screen against a local order server. buy()
 * opens the add-coins dialog and picks an offer, then polls until MainScreen either starts an
 * activity or shows text in its message view. pay() builds PaymentActivity from that intent. Each
 * test then calls the payment callback directly, and returnToMainScreen hands the result back to
 * MainScreen. The server is created per test in setUp and stopped in tearDown, and userId "7" is
 * stored before the screen opens.
 */
package com.pelrenia.bingotingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelrenia.bingotingo.ClassesAndAdapters.ReturnData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import orders.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTestBase {

    private OrderServer server;
    private MainScreen screen;

    @Before
    public void setUp() throws Exception {
        // Written before MainScreenTest.open(), so the preference already exists when the main
        // screen is created.
        prefs.edit().putString("userId", "7").commit();
        // The key given here is expected back as the "token" extra of the payment intent (see
        // aPaidCoinPackAddsItsCoins).
        server = new OrderServer(8089, "rzp_test_key");
        screen = MainScreenTest.open();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String toast() {
        // An empty message view means nothing has been reported yet, and buy() uses that as one of
        // its two stop conditions.
        return ((TextView) screen.findViewById(R.id.textView25)).getText().toString();
    }

    /** Taps an offer of the add-coins dialog and waits, at most 10 s, for the order server's answer. */
    private Intent buy(String offer) throws InterruptedException {
        screen.addCoinsClicked(null);
        View button = MainScreenDialogsTest.tagged(ShadowDialog.getLatestDialog(), offer);
        // An offer with no tagged view in the dialog, such as "a lot", still reaches
        // checkOutClicked through a bare View that carries the tag.
        if (button == null) (button = new View(screen)).setTag(offer);
        screen.checkOutClicked(button);
        // At most 100 rounds of idle plus 100 ms sleep, so the wait ends after about 10 s and then
        // gives null.
        for (int i = 0; i < 100; i++) {
            idle();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // A message with no started activity returns null, which is how the error tests see a
            // failed order.
            if (started != null || !toast().isEmpty()) return started;
            Thread.sleep(100);
        }
        return null;
    }

    private PaymentActivity pay(Intent order) {
        // Razorpay's loader restarts its animation as it ends: its frames wait for the clock
        ShadowChoreographer.setPaused(true);
        // setup() drives the activity to resumed, and the tests then expect it to have started the
        // checkout activity.
        return Robolectric.buildActivity(PaymentActivity.class, order).setup().get();
    }

    private void returnToMainScreen(Intent order, PaymentActivity payment) {
        // The result is only handed over once the payment activity has finished; receiveResult
        // delivers its code and intent to the screen as the answer to the order intent.
        assertTrue(payment.isFinishing());
        shadowOf(screen).receiveResult(order, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        idle();
    }

    @Test
    public void aPaidCoinPackAddsItsCoins() throws Exception {
        // Offer "21" comes back as amount "21", and the order id ends with "_21".
        Intent order = buy("21");
        assertEquals(PaymentActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("21", order.getStringExtra("amount"));
        assertEquals("rzp_test_key", order.getStringExtra("token"));
        assertTrue(order.getStringExtra("order").endsWith("_21"));
        PaymentActivity payment = pay(order);
        Intent checkout = shadowOf(payment).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        // The checkout options carry the amount times 100: 21 × 100 = 2100.
        assertTrue(checkout.getStringExtra("OPTIONS").contains("\"amount\":\"2100\""));
        assertTrue(checkout.getStringExtra("OPTIONS").contains(order.getStringExtra("order")));
        payment.onPaymentSuccess("pay_1");
        returnToMainScreen(order, payment);
        // 12500 is 7500 more than the 5000 that the failed-payment test leaves untouched.
        assertEquals(12500, new ReturnData(context).get_coins_from_sharedPreference());
    }

    @Test
    public void theSubscriptionLastsThirtyDays() throws Exception {
        Intent order = buy("11");
        PaymentActivity payment = pay(order);
        payment.onPaymentSuccess("pay_2");
        returnToMainScreen(order, payment);
        ReturnData data = new ReturnData(context);
        assertTrue(data.get_subscription());
        assertEquals("Congratulations ..You got subscription", toast());

        // Opening the offers again while subscribed shows "Already subscribed", and picking the
        // subscription only sets a message.
        screen.addCoinsClicked(null);
        assertEquals("Already subscribed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView24)).getText().toString());
        // Clears activities started earlier so the assertNull below only sees what this click
        // starts.
        shadowOf(screen).clearNextStartedActivities();
        screen.checkOutClicked(MainScreenDialogsTest.tagged(ShadowDialog.getLatestDialog(), "11"));
        assertEquals("Already Subscribed", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Tests the boundary of the subscription: a start date 30 days back still counts, 31 days
        // back does not.
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DAY_OF_MONTH, -30);
        prefs.edit().putString("subDate", new SimpleDateFormat("dd/MM/yyyy").format(old.getTime())).commit();
        assertTrue(data.get_subscription());
        old.add(Calendar.DAY_OF_MONTH, -1);
        prefs.edit().putString("subDate", new SimpleDateFormat("dd/MM/yyyy").format(old.getTime())).commit();
        // The expired check also writes hasSubscription as "no".
        assertFalse(data.get_subscription());
        assertEquals("no", prefs.getString("hasSubscription", ""));
    }

    @Test
    public void aFailedPaymentIsTold() throws Exception {
        Intent order = buy("31");
        PaymentActivity payment = pay(order);
        // After an error callback the message reports failure and the balance stays at 5000.
        payment.onPaymentError(2, "cancelled");
        returnToMainScreen(order, payment);
        assertEquals("Transaction Failed..", toast());
        assertEquals(5000, new ReturnData(context).get_coins_from_sharedPreference());
    }

    @Test
    public void backInThePaymentIsTold() throws Exception {
        PaymentActivity payment = pay(buy("31"));
        // Back gives RESULT_CANCELED with msg "Back Pressed"; no result is passed back to the
        // screen here.
        payment.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertEquals("Back Pressed", shadowOf(payment).getResultIntent().getStringExtra("msg"));
    }

    @Test
    public void serverErrorsAndNoNetworkAreShown() throws Exception {
        // An unknown offer makes the server fail, so buy() returns null with the technical-error
        // message.
        assertNull(buy("a lot"));
        assertEquals(context.getString(R.string.technicalError), toast());

        server.stop();
        ((TextView) screen.findViewById(R.id.textView25)).setText("");
        assertNull(buy("51"));
        assertEquals(context.getString(R.string.technicalError), toast());

        // With no network the message appears straight away, without any wait on the server.
        setNetwork(false);
        screen.addCoinsClicked(null);
        Dialog offers = ShadowDialog.getLatestDialog();
        screen.checkOutClicked(MainScreenDialogsTest.tagged(offers, "91"));
        assertEquals("Connect To Internet..", toast());
        assertNotNull(offers);
    }
}
