/*
 * Shows the login layout and, when button29 is tapped, opens MainScreen and finishes itself so
 * Back does not return here; activity results are passed to the superclass unchanged.
 */
package com.pelrenia.bingotingo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        findViewById(R.id.button29).setOnClickListener(view -> {
            startActivity(new Intent(this, MainScreen.class));
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
