/*
 * A splash screen that plays a wave animation on each resume. It uploads locally counted game
 * stats to the user's Firestore document on a weekly refresh day, seeds default preferences on
 * first launch, then opens MainScreen after three seconds. onResume drives setData, and onPause
 * cancels the pending launch through the shared Handler, so leaving early starts nothing and
 * returning restarts the full delay. The refreshed flag, kept through ReturnData, limits the
 * upload to once per refresh day.
 */
package com.pelrenia.bingotingo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.pelrenia.bingotingo.ClassesAndAdapters.NameAndValueClass;
import com.pelrenia.bingotingo.ClassesAndAdapters.ReturnData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    public static final int SPLASH_SCREEN=3000;
    private Handler handler;
    private ReturnData returnData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        returnData=new ReturnData(this);
        // Created in onCreate, so it posts to the main thread; it holds the delayed launch so
        // onPause can remove it.
        handler=new Handler();
        returnData.setFullScreen(findViewById(R.id.mainCo));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback on this handler, including the queued
        // MainScreen launch.
        handler.removeCallbacksAndMessages(null);
    }

    private void setData() {
        YoYo.with(Techniques.Wave).duration(3000).playOn(findViewById(R.id.imageView4));
        SharedPreferences prefs=getSharedPreferences(getString(R.string.userDetailsString),Context.MODE_PRIVATE);
        // Upload the locally stored stats once on the user's refresh day
        int day=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Uploads only when today's DAY_OF_WEEK (1 = Sunday to 7 = Saturday) matches the stored
        // refresh day and no upload has succeeded yet.
        if (returnData.getRefreshDay()==day){
            if (!returnData.getRefreshed()){
                Map<String, Object> map=new HashMap<>();
                DocumentReference documentReference=FirebaseFirestore.getInstance().document("Users/"+FirebaseAuth.getInstance().getUid());
                // Each tag is a preference prefix and counts gives its number of indexed keys, so
                // BGCA reads BGCA0 to BGCA3 and BCWA reads only BCWA0.
                String[] preferenceTag={"BGCA","BGWA","BCWA","TTGCA","TTGWA","TTCWA"};
                String[] names={"Online Games Completed","Computer Games Completed","Created Room","Joined Room","Multiplayer Games Completed"};
                String[] names2={"Online Games Won","Computer Games Won","Created Room And Won","Joined Room And Won","Multiplayer Games Won"};
                int[] counts={4,4,1,5,5,1};

                for (int i=0; i<preferenceTag.length; i++){
                    String key=preferenceTag[i];
                    for (int j=0; j<counts[i]; j++){
                        NameAndValueClass valueClass=new NameAndValueClass();
                        valueClass.setValue(prefs.getInt(key+j,0));
                        // Single-key tags hold coin totals, named by the tag's first letter; for
                        // example, TTCWA becomes Tic Tac Toe Coins Won.
                        if (counts[i]==1){
                            if (key.startsWith("B"))
                                valueClass.setName("Bingo Coins Won");
                            if (key.startsWith("T"))
                                valueClass.setName("Tic Tac Toe Coins Won");
                        }else {
                            if (key.equals("BGCA"))
                                valueClass.setName("Bingo "+names[j]);
                            else if (key.equals("BGWA"))
                                valueClass.setName("Bingo "+names2[j]);
                            else if (key.equals("TTGCA"))
                                valueClass.setName("Tic Tac Toe "+names[j]);
                            else if (key.equals("TTGWA"))
                                valueClass.setName("Tic Tac Toe "+names2[j]);
                        }
                        // Values go up as strings; a missing preference uploads as 0.
                        map.put(valueClass.getName(),String.valueOf(valueClass.getValue()));
                    }
                }
                // Merge keeps the document's other fields; the flag is set only on success, so a
                // failed write is retried on the next resume that day.
                documentReference.set(map, SetOptions.merge()).addOnSuccessListener(aVoid -> returnData.setRefreshed(true));
            }
        }else {
            // Clearing the flag on other days re-arms the upload for the next refresh day.
            returnData.setRefreshed(false);
        }
        // First launch only: seeds counters, dd/MM/yyyy last-used dates and a refresh day.
        if (prefs.getInt("userEnter",0)==0){
            SharedPreferences.Editor editor=prefs.edit();
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String currentTime=dateFormat.format(Calendar.getInstance().getTime());
            editor.putInt("userEnter",1);
            editor.putInt("countSpinner",5);
            editor.putInt("countPurchase",4);
            editor.putInt("countWatch",3);
            editor.putString("spinLastDate",currentTime);
            editor.putString("watchLastDate",currentTime);
            editor.putString("purchaseLastDate",currentTime);
            editor.putString("takenSpin","no");
            // nextInt(6)+1 gives 1 to 6, which is Sunday through Friday as a DAY_OF_WEEK value.
            editor.putInt("refreshDay",new Random().nextInt(6)+1);
            editor.putBoolean("refreshed",false);
            editor.apply();
        }
       handler.postDelayed(() -> {
           startActivity(new Intent(MainActivity.this,MainScreen.class));
           finish();
       },SPLASH_SCREEN);
    }
}
