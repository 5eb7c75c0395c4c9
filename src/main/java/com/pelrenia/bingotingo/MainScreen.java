/*
 * Home screen of a game app: it shows the coin balance and profile, launches the Bingo or Tic Tac
 * Toe activity, and runs coin purchases, a once-a-day prize wheel, sharing, profile editing and
 * settings. ReturnData is the common store for coins, settings, the user id and dialog layouts,
 * while daily counters live directly in SharedPreferences. onCreate loads settings and coins and
 * registers the payment result handler, onResume builds the media players and starts the repeating
 * button animation, and onPause stops both. Several public handlers read the tapped View's tag and
 * act on the shared dialog field, so the dialog that sets that field must be opened first. Coin
 * awards go through addCoins, which writes the new balance and then reloads and reformats the
 * display.
 */
package com.pelrenia.bingotingo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.pelrenia.bingotingo.ClassesAndAdapters.NameAndValueAdapter;
import com.pelrenia.bingotingo.ClassesAndAdapters.NameAndValueClass;
import com.pelrenia.bingotingo.ClassesAndAdapters.OtherApps.AppsAdapter;
import com.pelrenia.bingotingo.ClassesAndAdapters.OtherApps.OtherApps;
import com.pelrenia.bingotingo.ClassesAndAdapters.ProfileImageAdapter;
import com.pelrenia.bingotingo.ClassesAndAdapters.ReturnData;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainScreen extends AppCompatActivity {
    private TextView coinsCount;
    private ImageView wheelie;
    /**
     * Both flags start from ReturnData in onCreate and change only through the settings switches;
     * musicAllowed gates the background music and canPlaySound gates the click sound in player2.
     */
    private boolean musicAllowed,canPlaySound;
    /**
     * One handler carries both the repeating animateImages loop and the delayed steps of addCoins,
     * so clearing it in onPause cancels all of them.
     */
    private Handler handler2;
    private ShapeableImageView profileImage;
    /**
     * dialog holds whichever dialog gameSelected, payment or settingClicked opened last, and
     * modeSelected, checkOutClicked, settingItemClicked and themeClickedSetting work on it.
     * addDialog is built once in onCreate and reused for every coin award.
     */
    private Dialog dialog,addDialog;
    private List<NameAndValueClass> profileDataList;
    private MediaPlayer mediaPlayer;
    private int coins,mode;
    /**
     * profile is either a drawable name starting with "p", shown from resources, or any other
     * string, which is loaded as an image URL through Picasso.
     */
    private String gameName,profile,nameOfUser;
    private TextView toastText;
    /**
     * Twelve prize amounts for the wheel, one per 30-degree slice: index i covers degrees 30*i up
     * to 30*i+29, as read by calculatePoint.
     */
    private String[] sectors;
    private final Context context=this;
    private Button btn1,btn2;
    private MediaPlayer player2;
     /**
      * An empty string here means no new picture was picked in the profile editor.
      */
     private String selectedImage;
    private TextView purchaseLeftVideoTextView;
    /**
     * Tag of the checkout option last tapped; the payment result callback switches on it, so
     * checkOutClicked must set it before PaymentActivity is launched.
     */
    private String amount="0";
    /**
     * Number shown in the purchase dialog; payment resets it to 4 whenever the stored date is not
     * today.
     */
    private int videoCountPurchase=4;
    /**
     * Alternates between 0 and 1 so animateImages bounces btn1 and btn2 in turn.
     */
    private int indexNumber=0;
    private int which = 0;
    private final int REQUEST_CODE = 110;
    private ReturnData returnData;
    private ActivityResultLauncher<Intent> someActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainscreen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The launcher is registered during onCreate, as the Activity Result API requires before
        // the activity is started; checkOutClicked later launches PaymentActivity through it.
        someActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // On success the stored tag picks the reward: "11" grants the subscription
                        // and the other tags grant coins through the animated addCoins, for
                        // example "31" adds 15000. An unlisted tag grants nothing.
                        switch (amount) {
                            case "11":
                                returnData.addSubscription();
                                setToastDisplay("Congratulations ..You got subscription");
                                break;
                            case "21":
                                addCoins(7500);
                                break;
                            case "31":
                                addCoins(15000);
                                break;
                            case "51":
                                addCoins(50000);
                                break;
                            case "91":
                                addCoins(100000);
                                break;
                            case "151":
                                addCoins(250000);
                                break;
                        }
                    }else {
                        // On any other result code the message comes from the "msg" extra that the
                        // payment screen returned.
                        setToastDisplay(result.getData().getStringExtra("msg"));
                     }
                });

        // ReturnData must exist before the settings reads below and before
        // findAndInitializeSomeIds and dataFromSharedPreference, which both use it.
        returnData=new ReturnData(context);
        musicAllowed=returnData.canPlayMusic();
        canPlaySound=returnData.canPlaySound();
        handler2 = new Handler();
        sectors = new String[]{"500", "700", "5000", "3000", "1000", "2500", "15000", "3500", "1500", "1800", "10000", "2000"};
        findAndInitializeSomeIds();
        dataFromSharedPreference();
        // Asks Play for update info; when an update is available and the immediate type is
        // allowed, the full-screen update flow starts with REQUEST_CODE. A failed launch is only
        // printed.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(MainScreen.this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                MainScreen.this,
                                REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
            }
        });
        addDialog = returnData.createDialog("coins_going_dialog");
        // A one-element array lets the Firestore lambdas overwrite the count, since a plain local
        // would have to be effectively final.
        int[] count = {returnData.getEnterCount()};
        // The promoted-apps dialog is tried only when the stored entry count is exactly 500.
        if (count[0] == 500) {
            if (checkNetwork()) {
                //show default other app presented by developer
                Dialog anotherDialog = returnData.createDialog("progress");
                anotherDialog.show();
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                DocumentReference query = firestore.document("Apps/newApps");
                query.get().addOnSuccessListener(documentSnapshot -> {
                    if (documentSnapshot.exists()) {
                        int i = 1;
                        List<OtherApps> otherAppsList = new ArrayList<>();
                        otherAppsList.clear();
                        // Reads numbered field groups app1/desc1/url1/imgUrl1, then app2 and so
                        // on, stopping at the first missing appN; fields for 1 to 3 give three
                        // entries.
                        while (documentSnapshot.contains("app" + i)) {
                            otherAppsList.add(new OtherApps(documentSnapshot.getString("app" + i),
                                    documentSnapshot.getString("desc" + i)
                                    , documentSnapshot.getString("url" + i),
                                    documentSnapshot.getString("imgUrl" + i)));
                            i++;
                        }
                        // An empty list just closes the progress dialog without showing anything.
                        if (otherAppsList.size() > 0) {
                            Dialog otherAppsDialog = returnData.createDialog("other_app_dialog");
                            otherAppsDialog.show();
                            RecyclerView otherAppRecycle = otherAppsDialog.findViewById(R.id.appRecycle);
                            otherAppRecycle.setHasFixedSize(true);
                            otherAppRecycle.setLayoutManager(new LinearLayoutManager(this));

                            AppsAdapter appsAdapter = new AppsAdapter(otherAppsList, context);
                            otherAppRecycle.setAdapter(appsAdapter);
                            // The close button dismisses both the list and the progress dialog
                            // that stayed open behind it.
                            otherAppsDialog.findViewById(R.id.imc14).setOnClickListener(v -> {
                                otherAppsDialog.dismiss();
                                anotherDialog.dismiss();
                            });
                        } else {
                            anotherDialog.dismiss();
                        }

                    } else {
                        anotherDialog.dismiss();
                        // A missing document passes 499 to increaseEnterCount, the same value used
                        // when offline.
                        count[0] = 499;
                        returnData.increaseEnterCount(count[0]);
                    }

                }).addOnFailureListener(e -> {
                    anotherDialog.dismiss();
                    count[0] = 499;
                    returnData.increaseEnterCount(count[0]);
                });

            } else {
                count[0] = 499;
            }
        }
        // Firestore delivers its listeners later on the main thread, so this call runs first and
        // passes 500 when online or 499 when offline.
        returnData.increaseEnterCount(count[0]);
       }


    //opens the app's Play Store page
    public void startReviewFlow(View view) {
        // The store URL is built from the runtime package name, so it follows whatever package the
        // app is installed under.
        Uri playStoreUri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
        startActivity(new Intent(Intent.ACTION_VIEW, playStoreUri));
    }

    /**
     * Online, it builds a long dynamic link with social preview tags and asks the service to
     * shorten it, keeping a progress dialog up until that finishes. A successful shortening grants
     * 800 coins through returnData.addCoins directly, so no award animation plays and coinsCount
     * is not refreshed here. If shortening fails, the dialog closes and nothing is shared.
     */
    public void shareApp(View view) {
        if(checkNetwork()) {
            Dialog dialog1 = returnData.createDialog("progress");
            dialog1.show();
            String shareLink = "https://www.appmaker.example/";
            String shareSub = "Share Bingo Tingo";
            Uri link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(shareLink))
                    .setDomainUriPrefix("https://" + "app-links.example")
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.pelrenia.bingo").build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                            .setTitle("Bingo Tingo")
                            .setDescription("Play and enjoy the Bingo & Tic Tac Toe and challenge your friends.")
                            .setImageUrl(Uri.parse("https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/ic_launcher-playstore.png?alt=media&token=YOUR_TOKEN"))
                            .build()).buildDynamicLink().getUri();
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(Uri.parse(String.valueOf(link)))
                    .buildShortDynamicLink()
                    .addOnCompleteListener(this, task -> {
                        dialog1.dismiss();
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            returnData.addCoins(800);
                            intent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(shortLink));
                            startActivity(Intent.createChooser(intent, "Share Bingo Tingo by"));
                        }
                    });
        }else {
            // Offline, the plain store link is shared instead and no coins are granted.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareSub = "Share  Bingo Tingo";
            Uri link = Uri.parse("https://play.google.com/store/apps/details?id=com.pelrenia.bingo");
            intent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(link));
            startActivity(Intent.createChooser(intent, "Share  Bingo Tingo by"));
        }
    }

    /**
     * Binds the main views and loads the user details; index 0 of the returned list is the display
     * name and index 1 is the profile image.
     */
    private void findAndInitializeSomeIds() {
        toastText=findViewById(R.id.textView25);
        coinsCount=findViewById(R.id.textView20);
        profileImage=findViewById(R.id.profile_image);
        btn1=findViewById(R.id.button);
        btn2=findViewById(R.id.button2);

         wheelie=findViewById(R.id.imageView11);
       //setting up mainscreen
        List<String> list= returnData.getUserDetailsForGameScreen();
        profile=list.get(1);
        // A "p" prefix marks a bundled drawable looked up by name, such as "p5"; any other value
        // is treated as a URL for Picasso.
        if(profile.startsWith("p")){
            int imgId=getResources().getIdentifier(list.get(1),
                    "drawable",getPackageName());
            profileImage.setImageResource(imgId);
        }else {
            Picasso.get().load(profile).into(profileImage);
        }
        nameOfUser=list.get(0);
        // A user id is requested only when the stored id is the sentinel "no" and a network is up.
        if(returnData.get_user_id().equals("no") && checkNetwork()){
            createUserId();
        }
       }

    /**
     * Reloads the balance from ReturnData and reformats it. It runs at start and again at the end
     * of every addCoins animation.
     */
    private void dataFromSharedPreference() {
        coins= returnData.get_coins_from_sharedPreference();
        decideMillions();
    }


    /**
     * Balances up to 100000 are shown in full; above that, one decimal place with a unit. For
     * example, 250000 becomes 250.0 and then "250.0K".
     */
    private void decideMillions() {
        String str;
        if(coins>100000) {
            str = String.valueOf(coins);
            float num=Float.parseFloat(str);
            double last;
            String type;
            // The digit count picks the unit: at most 6 digits is K, at most 9 is M, and more is
            // B, which int values up to about 2.1 billion reach.
            if (str.length() <= 6) {
                last=num/1000.0f;
                type = "K";
            } else if (str.length() <= 9) {
               last=num/1000000.0f;
                type = "M";
            } else {
                last=num/1000000000.0f;
                type = "B";
            }
            str = String.valueOf(last);
            // Only the first digit after the point is kept, truncated rather than rounded: 1299999
            // gives 1.299999 and then "1.2M".
            String[] arr = str.split("\\.");
            if (arr[1].length() == 0) {
                arr[1] = "0";
            }
            str = arr[0] + "." + arr[1].charAt(0) + type;
        }else {
            str = String.valueOf(coins);
        }
        coinsCount.setText(str);
       }

    /**
     * Bounces btn1 or btn2 in turn, spins the small wheel image, and re-posts itself every 4500
     * ms. The loop runs until onPause clears handler2, and onResume starts it again.
     */
    private void animateImages(){
        if(indexNumber==0){
            YoYo.with(Techniques.Tada).duration(4500).playOn(btn1);
        }else {
            YoYo.with(Techniques.Tada).duration(4500).playOn(btn2);
        }indexNumber+=1;
        if(indexNumber>1){
            indexNumber=0;
        }
        YoYo.with(Techniques.RotateIn).duration(5500).playOn(wheelie);
        handler2.postDelayed(this::animateImages,4500);
    }
     /**
      * The tag ("b" or "t") goes into gameName for startGame. The resulting mode dialog is stored
      * in the shared dialog field, which modeSelected later dismisses.
      */
     public void gameSelected(View view) {
        gameName=String.valueOf(view.getTag());
        if(canPlaySound) {
            player2.start();
        }
        dialog= returnData.createDialog("mode_selector");
        ImageView imageView=dialog.findViewById(R.id.imageView12);
        imageView.setOnClickListener(v->dialog.dismiss());
        // Only the "t" game shows the multiplayer mode option.
        if(gameName.equals("t")){
            dialog.findViewById(R.id.multiplayerMode).setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    /**
     * The whole flow is gated on returnData.canPlayCheckAmount(200, true). Modes 1 and 4 start at
     * once; any other mode needs a network and a stored user id. When the id is still "no", one is
     * created but the game does not start, so the player has to pick the mode again.
     */
    public void modeSelected(View view) {
        if(returnData.canPlayCheckAmount(200,true)) {
            if(canPlaySound) {
                player2.start();
            }
            mode=Integer.parseInt(String.valueOf(view.getTag()));
            dialog.dismiss();
            if(mode==1 || mode==4){
                startGame();
            }else {
                if(checkNetwork()) {
                    if (!returnData.get_user_id().equals("no")) {
                        startGame();
                    } else {
                        //if user id is null no
                        createUserId();
                    }
                }else {
                    setToastDisplay("Connect To Internet...");
                }
            }

        }else {
            dialog.dismiss();
            setToastDisplay("Insufficient Coins...");
        }

    }

    /**
     * gameName "b" opens the Bingo activity and anything else opens Tic Tac Toe. The chosen mode
     * travels as the "mode" extra, and this screen finishes so Back will not return to it.
     */
    private void startGame() {
        Intent intent;
        if(gameName.equals("b")){
           intent=new Intent(context,BingoGameActivity.class);
        }else{
            intent=new Intent(context,TicGameActivity.class);
        }
        intent.putExtra("mode",mode);
        startActivity(intent);
        finish();
       }

    /**
     * A Firestore transaction reads the string counter in Users/admin, adds one and writes it
     * back; for example, "41" becomes "42". The new number is then saved locally as this user's
     * id. Firestore may rerun the function if the document changes concurrently, so two devices do
     * not get the same number. A missing counter makes requireNonNull throw, which fails the
     * transaction and shows the technical error.
     */
    private void createUserId() {
        if(checkNetwork()){
            Dialog dialog1=returnData.createDialog("progress");
            dialog1.show();
            FirebaseFirestore firestore=FirebaseFirestore.getInstance();
            firestore.runTransaction(transaction -> {
                DocumentReference documentReference=firestore.document("Users/admin");
                DocumentSnapshot snapshot=transaction.get(documentReference);
                String countStr=snapshot.getString("count");
                int count1=Integer.parseInt(Objects.requireNonNull(countStr))+1;
                transaction.update(documentReference,"count",String.valueOf(count1));
                return count1;
            }).addOnSuccessListener(integer -> {
                dialog1.dismiss();
                SharedPreferences prfs=getSharedPreferences(getString(R.string.userDetailsString),MODE_PRIVATE);
                SharedPreferences.Editor editor=prfs.edit();
                editor.putString("userId",String.valueOf(integer));
                editor.apply();
                setToastDisplay("Created Successfully..");
            }).addOnFailureListener(e -> {
                dialog1.dismiss();
                setToastDisplay(getString(R.string.technicalError));
            });
        }else {
            setToastDisplay("Connect To Internet");
        }

    }


    /**
     * A TextView serves as an in-screen toast: it is made visible, faded out over 2500 ms and then
     * set to GONE. It uses its own Handler rather than handler2, so onPause does not cancel the
     * hide step.
     */
    private void setToastDisplay(String value) {
        toastText.setText(value);
        toastText.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeOutRight).duration(2500).repeat(0).playOn(toastText);
        new Handler().postDelayed(() -> toastText.setVisibility(View.GONE),2500);
     }

    /**
     * The data must be built first because the dialog's adapter reads profileDataList.
     */
    public void profileClicked(View view) {
        getProfileData();
        showProfileDialog();
    }

    /**
     * Builds 20 statistic rows from integer preferences named tag plus index. BGCA0 to BGCA3
     * become "Bingo Online Games Completed" through "Bingo Joined Room". TTGWA0 to TTGWA4 become
     * the Tic Tac Toe "Won" rows. Missing keys read as 0.
     */
    private void getProfileData() {
        String[] preferenceTag = {"BGCA", "BGWA", "BCWA", "TTGCA", "TTGWA", "TTCWA"};
        String[] names = {"Online Games Completed", "Computer Games Completed", "Created Room", "Joined Room", "Multiplayer Games Completed"};
        String[] names2 = {"Online Games Won", "Computer Games Won", "Created Room And Won", "Joined Room And Won", "Multiplayer Games Won"};
        int[] counts = {4, 4, 1, 5, 5, 1};

        profileDataList = new ArrayList<>();
        profileDataList.clear();
        SharedPreferences prfs = getSharedPreferences(getString(R.string.userDetailsString), MODE_PRIVATE);
        for (int k = 0; k < 6; k++) {
            String key = preferenceTag[k];
            for (int j = 0; j < counts[k]; j++) {
                NameAndValueClass object = new NameAndValueClass();
                int value = prfs.getInt(key + j, 0);
                object.setValue(value);
                // Tags with a single entry (BCWA0 and TTCWA0) become the coins-won rows, named by
                // their B or T prefix; multi-entry tags take their label from names or names2 by
                // index.
                if (counts[k] == 1) {
                    if (key.startsWith("B")) {
                        object.setName("Bingo Coins Won");
                    }
                    if (key.startsWith("T")) {
                        object.setName("Tic Tac Toe Coins Won");
                    }
                } else {
                    if (key.equals("BGCA")) {
                        object.setName("Bingo " + names[j]);
                    } else if (key.equals("BGWA")) {
                        object.setName("Bingo " + names2[j]);
                    } else if (key.equals("TTGCA")) {
                        object.setName("Tic Tac Toe " + names[j]);
                    } else if (key.equals("TTGWA")) {
                        object.setName("Tic Tac Toe " + names2[j]);
                    }
                }
                profileDataList.add(object);
            }
        }
    }

    /**
     * Shows the picture, name and statistics list. Tapping the edit icon or the picture switches
     * to the editor dialog. The login button appears, with an endless Tada animation, only while
     * returnData.userLogin() is false; tapping it opens LoginActivity and closes this screen.
     */
    private void showProfileDialog() {
        //create dialog
        Dialog dialog1=returnData.createDialog("profile");
        ImageView imageView=dialog1.findViewById(R.id.imageView9);
        ShapeableImageView imageView2=dialog1.findViewById(R.id.shapeableImageView);
        if(profile.startsWith("p")){
            int id=getResources().getIdentifier(profile,"drawable",getPackageName());
            imageView2.setImageResource(id);
        }else {
            Picasso.get().load(profile).into(imageView2);
        }
        ImageView imageViewedit=dialog1.findViewById(R.id.imageView10);
        Button loginbtn=dialog1.findViewById(R.id.button);
        TextView name= dialog1.findViewById(R.id.textView9);
        //setting recycle View in profile dialog
        RecyclerView textRecycle=dialog1.findViewById(R.id.detailsRecycleView1);
        textRecycle.setHasFixedSize(true);
        textRecycle.setLayoutManager(new LinearLayoutManager(context));
        NameAndValueAdapter adapter=new NameAndValueAdapter(context,profileDataList);
        textRecycle.setAdapter(adapter);
        name.setText(nameOfUser);
        //cross sign
        imageView.setOnClickListener(v->dialog1.dismiss());
        //edit image view setting
        imageViewedit.setOnClickListener(v->{
            loginbtn.removeCallbacks(null);
            dialog1.dismiss();
            showProfileImageAndName();
                        });
              imageView2.setOnClickListener(v->{
            loginbtn.removeCallbacks(null);
            dialog1.dismiss();
            showProfileImageAndName();
        });
        if(!returnData.userLogin()){
            YoYo.with(Techniques.Tada).repeat(YoYo.INFINITE).duration(4000).playOn(loginbtn);
            loginbtn.setVisibility(View.VISIBLE);
        }
        loginbtn.setOnClickListener(v-> {
            loginbtn.removeCallbacks(null);
            dialog1.dismiss();
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        });
        //showing layout
        dialog1.show();
    }


    /**
     * The dialog has two panels: c1 with the name field and save button, and c2 with the picture
     * picker. Tapping the picture swaps to c2, choosing an image or tapping img2 swaps back, and
     * img1 closes the dialog.
     */
    private void showProfileImageAndName() {
        Dialog dialog1=returnData.createDialog("profile_image_main");
        ShapeableImageView imageView=dialog1.findViewById(R.id.shapeableImageView2);
        if(profile.startsWith("p")){
            int imgid=getResources().getIdentifier(profile,"drawable",getPackageName());
            imageView.setImageResource(imgid);
        }else {
            Picasso.get().load(profile).into(imageView);
        }
      EditText editText=dialog1.findViewById(R.id.editTextTextPersonName);
        Button btn=dialog1.findViewById(R.id.button2);
        ConstraintLayout c1=dialog1.findViewById(R.id.profile_details_constraint_layout);
        ConstraintLayout c2=dialog1.findViewById(R.id.profile_image_selector_constraint);
        ImageView img1=dialog1.findViewById(R.id.imageView11);
        ImageView img2=dialog1.findViewById(R.id.imageView12);
        RecyclerView recycleView=dialog1.findViewById(R.id.recycleView12);
        recycleView.setHasFixedSize(true);
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        // Reset on each opening so a save without picking keeps the current picture.
        selectedImage="";
        btn.setOnClickListener(v->{
            String text=editText.getText().toString().trim();
            int id=getResources().getIdentifier(selectedImage,"drawable",getPackageName());
            // Storage is updated only when the name changed or a picture was picked, but the toast
            // and nameOfUser update on every save. A picked picture also replaces the main
            // screen's image and the profile field.
            if(!text.equals(nameOfUser) || !selectedImage.equals("")){
                returnData.updateProfileImage(text,selectedImage);
            }
            setToastDisplay("CHANGED SUCCESSFULLY");
            nameOfUser=text;

            if(!selectedImage.equals("")){
                profileImage.setImageResource(id);
                profile=selectedImage;
             }
             dialog1.dismiss();
  });
         editText.setText(nameOfUser);
        imageView.setOnClickListener(v->{
            c1.setVisibility(View.GONE);
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.VISIBLE);
            c2.setVisibility(View.VISIBLE);
            List<Integer>list=new ArrayList<>();
            // Collects resource ids for the bundled pictures p1 through p16, in that order, for
            // the picker list.
            for(int i=1;i<17;i++){
                String str="p"+i;
                int id=getResources().getIdentifier(str,"drawable",getPackageName());
                list.add(id);
            }
            ProfileImageAdapter imageAdapter=new ProfileImageAdapter(context, list, select->{
              String selectStr=getResources().getResourceEntryName(select);
             //entry name of the chosen drawable, e.g. "p3"
              selectedImage=selectStr;
             int id=getResources().getIdentifier(selectStr,"drawable",getPackageName());
                imageView.setImageResource(id);
                c2.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img1.setVisibility(View.VISIBLE);
                c1.setVisibility(View.VISIBLE);
                        });
            recycleView.setAdapter(imageAdapter);
        });
        img1.setOnClickListener(v->dialog1.dismiss());
        img2.setOnClickListener(v->{
            c2.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            img1.setVisibility(View.VISIBLE);
            c1.setVisibility(View.VISIBLE);
        });
        //showing profile image and name layout
        dialog1.show();
    }

    public void addCoinsClicked(View view) {
        payment();
   }


    /**
     * Resets the daily counter when the stored date differs from today. For example, a stored date
     * of yesterday sets the count back to 4 and stores today. On the very first call no date
     * exists, today is used as the default, and nothing is written. The dialog goes into the
     * shared field so checkOutClicked can close it.
     */
    private void payment() {
        //get data from shared preference
        boolean subscription = returnData.get_subscription();
        SharedPreferences prfs = getSharedPreferences(getString(R.string.userDetailsString), MODE_PRIVATE);
        //get current date from Calendar
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        videoCountPurchase = prfs.getInt("countPurchase", 4);
        //compare current date with date in sharedPreference if they equal then dialog otherwise change them
        String date = prfs.getString("purchaseLastDate", currentDate);
        if (!date.equals(currentDate)) {
            videoCountPurchase = 4;
            SharedPreferences.Editor editor = prfs.edit();
            editor.putInt("countPurchase", videoCountPurchase);
            editor.putString("purchaseLastDate", currentDate);
            editor.apply();
        }
        //create pay dialog
        dialog = returnData.createDialog("addcoinslayout");
        Button btn = dialog.findViewById(R.id.button5);
        purchaseLeftVideoTextView = dialog.findViewById(R.id.textView34);
        TextView subscribed = dialog.findViewById(R.id.textView24);
        TextView detailsSubscription = dialog.findViewById(R.id.textView25);
        purchaseLeftVideoTextView.setText(String.valueOf(videoCountPurchase));
      ImageView imageView = dialog.findViewById(R.id.imageView22);
        imageView.setOnClickListener(v -> dialog.dismiss());
        // The button only shows the toast when the count is above zero; nothing here decrements
        // the count.
        btn.setOnClickListener(v -> {
            if (videoCountPurchase > 0) {
                setToastDisplay("Video is not loaded ,Try after some time.");
            }
        });
        //getSubscription if user is already subscribed then extraView
            if (subscription) {
                subscribed.setText("Already subscribed");
                detailsSubscription.setText("");
            }
        dialog.show();
    }


    /**
     * The tapped option's tag becomes amount. Tag "11" is refused when a subscription already
     * exists. The purchase dialog in the field is closed first, then a local progress dialog of
     * the same name covers the request.
     */
    public void checkOutClicked(View view) {
        if(checkNetwork()) {
            amount = String.valueOf(view.getTag());
            boolean purchase = true;
            if(amount.equals("11")) {
                if (returnData.get_subscription()) {
                    purchase = false;
                }
            }
            dialog.dismiss();
            if (purchase) {
                Dialog dialog = returnData.createDialog("progress");
                dialog.show();
                // Lenient Gson lets the converter accept loosely formatted JSON from the token
                // endpoint at R.string.baseUrl.
                Gson gson = new GsonBuilder().setLenient().create();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.baseUrl))
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
                RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
                retrofitInterface.getToken(amount).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Only status 200 continues. The body's "oID" and "token" go to
                        // PaymentActivity along with amount, and the launcher registered in
                        // onCreate handles the result. Any other status, or a network failure,
                        // shows the technical error.
                        if (response.code() == 200) {
                            JsonObject jsonObject = response.body();
                            dialog.dismiss();
                            String orderId = jsonObject.get("oID").getAsJsonPrimitive().getAsString();
                            String token = jsonObject.get("token").getAsJsonPrimitive().getAsString();
                            Intent intent = new Intent(context, PaymentActivity.class);
                            intent.putExtra("order", orderId);
                            intent.putExtra("amount", amount);
                            intent.putExtra("token", token);
                            someActivityResultLauncher.launch(intent);
                        } else {
                            dialog.dismiss();
                            setToastDisplay(getString(R.string.technicalError));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        dialog.dismiss();
                        setToastDisplay(getString(R.string.technicalError));
                    }
                });
            } else {
                setToastDisplay("Already Subscribed"); }

        }else {
            setToastDisplay("Connect To Internet..");
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a
     * NullPointerException anywhere in the lookup counts as offline.
     */
    private boolean checkNetwork(){
        NetworkInfo info=null;
        boolean connected=false;
         try{
            ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager!=null)info=connectivityManager.getActiveNetworkInfo();

           if(info!=null && info.isConnected() ){
               connected = true;
           }
        }catch (NullPointerException ignored){
          }
        return connected;
    }

    public void spinClicked(View view) {
        showSpinner();
    }

    /**
     * Allows one free spin per calendar day, tracked by "takenSpin" and "spinLastDate" with the
     * same date-reset pattern as payment. takenSpin is a one-element array so the click lambda can
     * change it.
     */
    private void showSpinner() {
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        SharedPreferences preferences = getSharedPreferences(getString(R.string.userDetailsString), MODE_PRIVATE);
        String date = preferences.getString("spinLastDate", currentDate);
        String[] takenSpin = {preferences.getString("takenSpin", "no")};
        if (!date.equals(currentDate)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("takenSpin", "no");
            takenSpin[0] = "no";
            editor.putString("spinLastDate", currentDate);
            editor.apply();
        }
        //show dialog
        Dialog dialog = returnData.createDialog("spinner");
        ImageView wheel = dialog.findViewById(R.id.wheelSpinner);
        // When today's spin is already used, the extra-spin panel shows at once, and its button
        // only closes the dialog and shows the toast.
        if (takenSpin[0].equals("yes")) {
            dialog.findViewById(R.id.extraSpinDialog).setVisibility(View.VISIBLE);
            YoYo.with(Techniques.RubberBand).repeat(YoYo.INFINITE).duration(2000).playOn(dialog.findViewById(R.id.button24));
            dialog.findViewById(R.id.button24).setOnClickListener(v -> {
                dialog.findViewById(R.id.button24).removeCallbacks(null);
                dialog.dismiss();
                setToastDisplay("Video is not loaded ,Try after some time.");
            });
        }
        ImageView iv = dialog.findViewById(R.id.imageView21);
        iv.setOnClickListener(v -> dialog.dismiss());
        wheel.setOnClickListener(v -> {
            // The flag is set to "yes" and saved before the animation starts, so taps during the
            // spin, or later the same day, are ignored.
            if (takenSpin[0].equals("no")) {
                SharedPreferences.Editor editor = preferences.edit();
                takenSpin[0] = "yes";
                editor.putString("takenSpin", "yes");
                editor.apply();
                // Arrays.asList is backed by sectors, so reversing the list reverses sectors
                // itself; calculatePoint reads that reordered array, and each spin flips the order
                // again.
                List<String> list = Arrays.asList(sectors);
                Collections.reverse(list);
                Random random = new Random();
                // degree is 0 to 359, and the wheel turns 2880 + degree degrees, eight full turns
                // plus the landing angle. It decelerates over 4000 ms, and fillAfter keeps it at
                // the final angle.
                int degree = random.nextInt(360);
                RotateAnimation rotateAnimation = new RotateAnimation(0, (720 * 4) + degree, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(4000);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The prize is applied only when the animation ends, and then the
                        // extra-spin panel appears.
                        calculatePoint(degree);
                        dialog.findViewById(R.id.extraSpinDialog).setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.Tada).repeat(YoYo.INFINITE).duration(5000).playOn(dialog.findViewById(R.id.button24));
                        dialog.findViewById(R.id.button24).setOnClickListener(v -> {
                            dialog.findViewById(R.id.button24).removeCallbacks(null);
                            dialog.dismiss();
                            setToastDisplay("Video is not loaded ,Try after some time.");
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                wheel.startAnimation(rotateAnimation);
            }
        });
        dialog.show();
    }


    /**
     * Walks 30-degree windows until degree falls inside one. For example, degree 95 matches the
     * window 90 to 119, giving index 3 and the prize sectors[3]. Since degree is below 360, the
     * last possible match is index 11.
     */
    private void calculatePoint(int degree) {
        String numberStr = "";
        for (int i = 0, j = 30; ; ) {
            if (degree >= i && degree < j) {
                int index = i / 30;
                numberStr = sectors[index];
            }
            i += 30;
            j += 30;
            if (!numberStr.equals("")) break;

        }
        changeBalance(numberStr);
    }

    private void changeBalance(String numberStr) {
        int number = Integer.parseInt(numberStr);
        addCoins(number);
    }

    /**
     * The balance is written through ReturnData immediately. The award dialog then waits 2200 ms,
     * shows "+N" (for example "+7500") fading upward, and 500 ms later closes and reloads the
     * displayed balance. Both delayed steps sit on handler2, so onPause cancels them.
     */
    private void addCoins(int number) {
        addDialog.show();
        TextView textView=addDialog.findViewById(R.id.textView43);
        returnData.addCoins(number);
        handler2.postDelayed(() -> {
            String text="+"+number;
            textView.setText(text);
            YoYo.with(Techniques.FadeOutUp).duration(500).playOn(textView);
            handler2.postDelayed(() -> {
                addDialog.dismiss();
                dataFromSharedPreference();
            },500);
        },2200);
    }

    /**
     * Reuses the error dialog layout: button2 closes it and shows the toast, and button17 just
     * closes it.
     */
    public void watchVideoClicked(View view) {
        Dialog dialog1=returnData.createDialog("error_dialog");
        TextView textView=dialog1.findViewById(R.id.textView12);
        textView.setText("Watch Videos to get coins");
        Button btn=dialog1.findViewById(R.id.button2);
       btn.setOnClickListener(v->{
            dialog1.dismiss();
            setToastDisplay("Video is not loaded ,Try after some time.");
        });
        dialog1.findViewById(R.id.button17).setOnClickListener(v->dialog1.dismiss());
        dialog1.show();
     }

    /**
     * The switches are set to off before their listeners are attached, so the setup does not fire
     * them. Each listener acts only when the new state differs from the stored flag.
     */
    public void settingClicked(View view) {
         dialog=returnData.createDialog("setting_mainscreen");
       dialog.findViewById(R.id.imageView29).setOnClickListener(v->dialog.dismiss());
        Switch sound=dialog.findViewById(R.id.switch1);
        Switch music=dialog.findViewById(R.id.switch2);
        ImageView imgsound=dialog.findViewById(R.id.imageView30);
        ImageView imgmusic=dialog.findViewById(R.id.imageView31);
        //detecting music and sounds are allowed or not
        if(!canPlaySound){
            imgsound.setImageResource(R.drawable.mute);
            sound.setChecked(false);
        }
        if(!musicAllowed){
            imgmusic.setImageResource(R.drawable.music_off);
            music.setChecked(false);
         }
        sound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                if(!canPlaySound){
                    canPlaySound=true;
                    imgsound.setImageResource(R.drawable.unmute);
                    returnData.updateSound("yes");
                }
            }else {
                 if(canPlaySound){
                     canPlaySound=false;
                     imgsound.setImageResource(R.drawable.mute);
                     returnData.updateSound("no");
                   }
            }
        });
        music.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                if(!musicAllowed){
                    musicAllowed=true;
                    // A stopped MediaPlayer cannot start again without being prepared, so the old
                    // one is released and a fresh one is created and looped.
                    mediaPlayer.release();
                    mediaPlayer=MediaPlayer.create(context,R.raw.b1);
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                    imgmusic.setImageResource(R.drawable.music_on);
                    returnData.updateMusic("yes");
                 }
            }else {
                if(musicAllowed){
                    mediaPlayer.stop();
                    musicAllowed=false;
                    imgmusic.setImageResource(R.drawable.music_off);
                    returnData.updateMusic("no");
                }
            }
        });
        // The imageView34 icon opens the item list and hides the theme panel and the text view;
        // textView41 goes back to the theme panel.
        dialog.findViewById(R.id.imageView34).setOnClickListener(v->{
            dialog.findViewById(R.id.scrollView4).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.themeConstraint).setVisibility(View.GONE);
            dialog.findViewById(R.id.imageView34).setVisibility(View.GONE);
            dialog.findViewById(R.id.textScroll).setVisibility(View.GONE);
        });
        dialog.findViewById(R.id.textView41).setOnClickListener(v->{
            dialog.findViewById(R.id.scrollView4).setVisibility(View.GONE);
            dialog.findViewById(R.id.themeConstraint).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.imageView34).setVisibility(View.VISIBLE);
        });
        dialog.show();
    }


    /**
     * The tag picks the text shown. "10" instead closes the dialog and opens the playlist in a
     * viewer. Any unlisted tag still switches panels but leaves the text as it was.
     */
    public void settingItemClicked(View view) {
        dialog.findViewById(R.id.scrollView4).setVisibility(View.GONE);
        dialog.findViewById(R.id.textScroll).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.imageView34).setVisibility(View.VISIBLE);
        TextView textView=dialog.findViewById(R.id.textView66);
        String value=String.valueOf(view.getTag());
        switch (value){
            case "1":
                textView.setText(returnData.howToPlayBingo());
                break;
            case "2":
                textView.setText(returnData.howToPlayTic());
                break;
            case "3":
                textView.setText(getString(R.string.termsString));
                break;
            case "4":
                textView.setText(getString(R.string.privacyString));
                break;
            case "5":
                textView.setText(getString(R.string.helpString));
                break;
            case "10":
                dialog.dismiss();
                Uri uri=Uri.parse("https://www.youtube.com/playlist?list=YOUR_PLAYLIST_ID");
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
                break;
            case "11":
                textView.setText("There is no refund once payment is made if you still any issue you can mail us on support@appmaker.example");
                break;
        }
    }

    /**
     * The view tag names a drawable, and its resolved id is stored under "background".
     * getIdentifier gives 0 for an unknown name. Nothing on this screen applies the stored value.
     */
    public void themeClickedSetting(View view) {
        dialog.findViewById(R.id.scrollView4).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.themeConstraint).setVisibility(View.GONE);
        dialog.findViewById(R.id.imageView34).setVisibility(View.GONE);
        SharedPreferences prfs=getSharedPreferences(getString(R.string.userDetailsString),MODE_PRIVATE);
        SharedPreferences.Editor editor=prfs.edit();
        editor.putInt("background",getResources().getIdentifier(String.valueOf(view.getTag()),"drawable",getPackageName()));
        editor.apply();
      }

    public void awardClicked(View view) {
       setToastDisplay("Coming Soon..");
    }


    /**
     * Music was started only while allowed, so stop is guarded the same way; both players are
     * released in all cases.
     */
    @Override
     protected void onDestroy() {
        super.onDestroy();
          if(musicAllowed) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        player2.release();
    }

    /**
     * Clears handler2, ending the animation loop and any pending award steps, and stops the music,
     * which onResume rebuilds.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler2.removeCallbacksAndMessages(null);
        if(musicAllowed){
            mediaPlayer.stop();
        }
    }

    /**
     * Back shows a pause dialog instead of leaving. Continue closes it; Quit runs the default back
     * handling and then finishAffinity, which finishes every activity in this task.
     */
    @Override
    public void onBackPressed() {
        Dialog dialog1=returnData.createDialog("error_dialog");
        TextView mainText=dialog1.findViewById(R.id.textView12);
        Button exit=dialog1.findViewById(R.id.button17);
        Button con=dialog1.findViewById(R.id.button2);
        mainText.setText("GAME PAUSED ");
        con.setText("Continue");
        con.setOnClickListener(v->{
            dialog1.dismiss();
        });
        exit.setText("Quit");
        exit.setOnClickListener(v->{
            super.onBackPressed();
            finishAffinity();
        });
        dialog1.show();
    }


    private void startAnimations(){
        animateImages();
    }


    /**
     * mediaPlayer is null only on the first resume; later resumes release the previous pair before
     * creating new ones. Music loops only when allowed, and the animation loop that onPause
     * cleared starts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mediaPlayer!=null){
            mediaPlayer.release();
            player2.release();
        }
          mediaPlayer=MediaPlayer.create(context,R.raw.b1);
         player2=MediaPlayer.create(context,R.raw.b3);
        if(musicAllowed){
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }

        startAnimations();
    }
}
