/*
 * Runs a Razorpay checkout for the order, key and amount passed in the launching Intent, then
 * reports the outcome to the caller. Success returns RESULT_OK with an empty Intent. A payment
 * error, a setup failure or Back returns RESULT_CANCELED with a "msg" extra.
 */
package com.pelrenia.bingotingo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity implements PaymentResultListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        String orderId=getIntent().getStringExtra("order");
        String key=getIntent().getStringExtra("token");
        // Converts the rupee amount to the smallest currency unit, so "50" becomes "5000"; a
        // missing or non-numeric extra throws here.
        String amount=String.valueOf(Integer.parseInt(getIntent().getStringExtra("amount"))*100);
        Checkout.preload(getApplicationContext());
        startPayment(orderId,amount,key);
    }
    private void startPayment(String orderId, String amount,String key) {
        final Activity activity = this;
        final Checkout co = new Checkout();
        co.setKeyID(key);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Bingo Tingo");
            options.put("order_id",orderId);
            options.put("theme.color", "#3399cc");
            options.put("currency", "INR");
            options.put("amount", amount);
            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", true);
            // Checkout offers up to four payment retries before it reports an error.
            retryObj.put("max_count", 4);
            options.put("retry", retryObj);
            co.open(activity, options);
        } catch (Exception e) {
            // Any failure while building options or opening checkout cancels with a generic
            // message.
            sendResultNotOk("Technical ");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendResultNotOk("Back Pressed");
    }

    private void sendResultOk(){
        Intent intent=new Intent();
        setResult(RESULT_OK,intent);
        finish();
    }
    private void sendResultNotOk(String msg){
        Intent intent=new Intent();
        intent.putExtra("msg",msg);
        setResult(RESULT_CANCELED,intent);
        finish();
    }
    @Override
    public void onPaymentSuccess(String s) {
        sendResultOk();
    }

    @Override
    public void onPaymentError(int i, String s) {
            sendResultNotOk("Transaction Failed..");
    }
}
