/*
 * Runs a tic-tac-toe match of several rounds against the computer, against a second player on the
 * same device, or against a remote player through a shared Firestore document. The intent's mode
 * sets one slot of gMode, and starter routes to computer setup, a name prompt, or room creation
 * and joining. Online, the listener in startSnapShot first waits until both players' pictures are
 * in the room, then hands every later change to fetchGameData. Each move goes through setImage,
 * which marks states, checks result() and passes the turn; online moves are also written to the
 * room as pos, turn and result. Finished rounds collect in roundsData, which feeds the round
 * dialog and the final coin summary.
 */
package com.pelrenia.bingotingo;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.pelrenia.bingotingo.ClassesAndAdapters.ReturnData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Players are numbered 1 and 2. states, playerTurn, ourTurn, otherTurn and roundsData all hold
 * these numbers, with 0 meaning an empty cell or a tied round.
 */
public class TicGameActivity extends AppCompatActivity {
    /**
     * A profileImageName or otherPlayerData picture that starts with "p" names a drawable; any
     * other value is loaded as an image URL with Picasso. collection is the Firestore path prefix
     * for rooms, set in roomCreationAndJoin.
     */
    private String profileImageName,ourName,matchId,collection;
    /**
     * dialog first holds the waiting-room dialog and is later reused for each round dialog;
     * dialog1 is the progress spinner of startOnline.
     */
    private Dialog dialog,dialog1;
    /**
     * Names for the computer opponent; setComputerDataAndStart draws from index 1 to the last, so
     * the first entry is never chosen.
     */
    private final String[] randomNames=new String[]{"Mohan","Gopal","Amy","Jack","Paul","Andrew","Tony","Spidey","James"
    ,"Steve","Sonu sharma","Ram dayal","IRON MAN","Fury","Nick","Jones","Johny","Ankit","Shubham","Ritik","Shahrukh","Carry",
    "James","Devil","Naresh","Amir","Roshan","Pol","Bond","Natasha","Ankita","Manavi","Mohani","Munni","Jyoti","Jawani","Sunita",
    "Sanjay","Partiba","Ekta","Bartan","Mahendra","Martain","Agent","Thor","Loki","Odin","Avanegers","Peter","Ben","No one","Your dad","Professional",
    "Op PLayer","PUBG","Noob","Pro","Something","heyyou","MangoGoGo","kim_chi","heyyou","Family","Developer","GOD","Vishnu","kanha","Raju","Lucky","Niku"
    ,"MeMyself","King"};
    /**
     * Winner of each finished round in order: the player number, or 0 for a tie. Online it is
     * written to the room's result field and copied back from it, and its length tells
     * fetchGameData whether a new round has ended.
     */
    private List<Integer> roundsData;
    private FirebaseFirestore db;
    private DocumentReference reference;
    /**
     * Opponent's picture at index 0 and name at index 1. Computer and local modes fill it before
     * startGame; online, the room listener fills it when the other player appears.
     */
    private List<String> otherPlayerData;
    /**
     * The nine cell views in board order, index 0 to 8, matching the indices of states.
     */
    private List<ImageView> allImages;
    /**
     * playerTurn is whose move it is now; otherTurn is the opponent's player number.
     */
    private int playerTurn,otherTurn;
    /**
     * The eight winning lines: three rows, three columns and two diagonals of a board numbered 0
     * to 8 row by row.
     */
    private final int[][] winPositions=new int[][]{
            {0,1,2},{3,4,5},{6,7,8},{0,3,6},{1,4,7},{2,5,8},{0,4,8},{2,4,6}};

    private final Context context=this;
    /**
     * Room listener from startSnapShot; removed in onDestroy.
     */
    private ListenerRegistration listener;
    /**
     * player1 sounds on a refused tap, player2 on each placed mark; both are recreated in onResume
     * and released in onDestroy.
     */
    private MediaPlayer player1,player2;
    private TextView turnText;
    /**
     * Once started, blinks the turn text by flipping its visibility every 500 ms with no end.
     */
    private ObjectAnimator blinkAnimator;
    /**
     * canPlay gates our taps (except in local mode) and the hint. It is false while the opponent
     * moves, after a round ends and while a hint flashes.
     */
    private boolean canPlay,canPlaySound;
    private Random random;
    /**
     * Raw mode from the intent. It is passed on to a rematch and to the statistics, and becomes 1
     * when an online search falls back to the computer.
     */
    private int mode;
    private ReturnData returnData;
    /**
     * handler drives turn delays, hint flashes and room callbacks. handler2 drives the result
     * dialogs and the online wait timeout, and it is cleared on its own to cancel that timeout.
     */
    private Handler handler,handler2;
    private TextView idText;
    /**
     * onCreate sets the slot for the mode: 0 random online match, 1 computer, 3 join a room by id,
     * 4 two players on this device, while 2 hosts a private room. The rest of the class branches
     * on these flags rather than on mode.
     */
    private final boolean []gMode=new boolean[]{false,false,false,false,false};
    /**
     * ourTurn is our player number: 1 for a room creator and in computer and local play, 2 after
     * joining a room. defaultImage and oppDImage are the drawable ids of our mark and the
     * opponent's. playerAdded counts the players the room listener has seen before play starts.
     */
    private int ourTurn=1,defaultImage=R.drawable.s1,oppDImage=R.drawable.s2,playerAdded=0;
    /**
     * Board cells, row by row: 0 when empty, otherwise the number of the player who marked it.
     */
    private final int [] states =new int[] {0,0,0,0,0,0,0,0,0};
    /**
     * hint is the number of hints left. gamesPlayed and gamesWon are refreshed by each round
     * dialog and recorded by quitGame.
     */
    private int hint=1,gamesPlayed=0,gamesWon=0;
    /**
     * foundRoom is set once startOnline joins an open room. resultShown is true online from the
     * end of a round until the next one starts, and it tells fetchGameData to wait for the new
     * flag.
     */
    private boolean foundRoom=false,resultShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity_tic_tac_toe);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Mode 1 is the default when the intent carries none. Random online and join modes skip
        // the mark picker and keep s1 for us and s2 for the opponent; the other modes pick marks
        // first, and the picker then calls starter.
        mode=getIntent().getIntExtra("mode",1);
        gMode[mode]=true;
        random=new Random();
        returnData = new ReturnData(context);
        canPlaySound=returnData.canPlaySound();
        handler=new Handler();
        handler2=new Handler();
        // Must run before any mode starts, because it creates the lists and loads our name and
        // picture, which the room data and the opponent setup use.
        findSomeIds();
        if (gMode[3]||gMode[0])
            starter();
        else
            askForXAndO();
    }

    /**
     * Routes by mode once the marks are chosen: computer, a local second player, or any online
     * mode.
     */
    private void starter(){
        if (gMode[1])
            setComputerDataAndStart();
        else if (gMode[4])
            askOtherPlayerName();
        else
            roomCreationAndJoin();
    }

    private int which=1;

    /**
     * Random online rooms and rooms hosted or joined by id live in separate collections. The
     * waiting dialog's close icon leaves for the main screen.
     */
    private void roomCreationAndJoin(){
        db=FirebaseFirestore.getInstance();
        if (gMode[0])
            collection="TicOnline/";
        else
            collection="TicRoom/";
        dialog=returnData.createDialog("waiting_room");
        dialog.findViewById(R.id.imageView15).setOnClickListener(view -> {
            dialog.dismiss();
            startActivity(new Intent(context,MainScreen.class));
            finish();
        });
        idText=dialog.findViewById(R.id.textView37);
        // Join mode shows only the id entry panel. The room must exist and have an empty p2N
        // before addJoiner runs, and the transaction there checks the seat again.
        if (gMode[3]){
            dialog.show();
            dialog.findViewById(R.id.waitingConstraint).setVisibility(View.GONE);
            dialog.findViewById(R.id.joinConstant).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.button16).setOnClickListener( view -> {
                matchId=((EditText) dialog.findViewById(R.id.editTextNumber)).getText().toString().trim();
                if (!matchId.equals("")){
                    Dialog alertDialog = returnData.createDialog("progress");
                    alertDialog.show();
                    // The typed id is appended to the collection prefix, so it names the room
                    // document directly.
                    reference = db.document(collection+matchId);
                    reference.get().addOnSuccessListener(documentSnapshot -> {
                        alertDialog.dismiss();
                        if (documentSnapshot.exists()) {
                            if (Objects.equals(documentSnapshot.getString("p2N"), ""))
                                addJoiner();
                            else
                                Toast.makeText(context,"Room Full",Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(context,"Wrong Match Id",Toast.LENGTH_SHORT).show();
                    }).addOnFailureListener(e -> {
                        // A failed read closes the waiting dialog as well as the spinner.
                        alertDialog.dismiss();
                        dialog.dismiss();
                        Toast.makeText(context,"Wrong Match Id",Toast.LENGTH_SHORT).show();
                    });
                }
                else
                    Toast.makeText(context, "Enter Match Id to join room", Toast.LENGTH_SHORT).show();
            });
        }
        else
            startOnline();
        // Share button: builds an invite link whose preview text carries our name and the match
        // id, asks Firebase Dynamic Links to shorten it, and on success offers the short link
        // through the system share chooser. On failure only the spinner closes.
        dialog.findViewById(R.id.button6).setOnClickListener(view -> {
            Dialog alertDialog = returnData.createDialog("progress");
            alertDialog.show();
            Uri deepLink;
            Uri link= Uri.parse("https://www.game-site.example/");
            FirebaseDynamicLinks dynamicLinks=FirebaseDynamicLinks.getInstance();
            DynamicLink dynamicLink=dynamicLinks.createDynamicLink().setLink(link)
                    .setDomainUriPrefix("https://invite.example")
                    .setAndroidParameters(new DynamicLink.AndroidParameters
                    .Builder("com.pelrenia.bingo").build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                            .setTitle("Bingo Tingo")
                            .setDescription(ourName+"Invited to play Tic Tac Toe Room Id "+matchId)
                            .setImageUrl(Uri.parse("https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET" +
                                    "/o/ic_launcher-playstore.png?alt=media&token=YOUR_TOKEN"))
                            .build()).buildDynamicLink();
            deepLink = dynamicLink.getUri();
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(Uri.parse(String.valueOf(deepLink)))
                    .buildShortDynamicLink()
                    .addOnCompleteListener(this, task -> {
                        alertDialog.dismiss();
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            Intent urIntent = new Intent(Intent.ACTION_SEND);
                            urIntent.setType("text/plain");
                            urIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Bingo Tingo");
                            urIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(shortLink));
                            startActivity(Intent.createChooser(urIntent, "Share Bingo Tingo by"));
                        }
                    }); });
    }

    /**
     * Claims the second seat with a merge, so the host's fields stay. On success the work is
     * posted to the main-thread handler: we become player 2, the join panel hides, and listening
     * starts, with the listener reading the rest of the room.
     */
    private void addJoiner(){
        db.runTransaction(transaction -> {
            // the slot is read inside the transaction, so of two joiners only the first gets it
            if (!Objects.equals(transaction.get(reference).getString("p2N"),""))
                throw new FirebaseFirestoreException("Room Full",FirebaseFirestoreException.Code.ABORTED);
            Map<String,String> finalData=new HashMap<>();
            finalData.put("p2N",ourName);
            finalData.put("p2P",profileImageName);
            transaction.set(reference,finalData, SetOptions.merge());
            return null;
        }).addOnSuccessListener(unused ->
                handler.postDelayed(() -> {
                    ourTurn=2;
                    dialog.findViewById(R.id.joinConstant).setVisibility(View.GONE);
                    startSnapShot();
                },0)).addOnFailureListener(e -> handler.postDelayed(() -> Toast.makeText(context,"Some Technical error",
                        Toast.LENGTH_SHORT).show(), 0));
    }

    /**
     * In random online mode, searches for rooms whose p2P is empty and joins the first whose p2N
     * is also empty. If there is none, it creates its own room. Other modes go straight to
     * createRoom.
     */
    private void startOnline(){
        dialog1 = returnData.createDialog("progress");
        dialog1.show();
        if (gMode[0])
            db.collection(collection).whereEqualTo("p2P","").get().addOnSuccessListener(queryDocumentSnapshots -> {
                for(QueryDocumentSnapshot snapshot:queryDocumentSnapshots){
                    if (snapshot.exists()){
                        if (Objects.equals(snapshot.getString("p2N"), "")){
                            dialog1.dismiss();
                            reference=db.document(collection+snapshot.getId());
                            foundRoom=true;
                            addJoiner();
                            break;
                        }
                    }
                }
                // foundRoom is set inside the loop just before addJoiner, so a room is created
                // only when the query gave no open seat.
                if (!foundRoom)
                    createRoom();
            }).addOnFailureListener(e -> {
                Toast.makeText(context,"Some Technical error",Toast.LENGTH_SHORT).show();
                dialog1.dismiss();
            });
        else
            createRoom();
    }

    /**
     * Hosts a room keyed by our user id, so a second room from the same user reuses the same
     * document and its listed fields are overwritten. The first turn is drawn here as 1 or 2, and
     * both devices read it from turn when play starts.
     */
    private void createRoom(){
        matchId= returnData.get_user_id();
        reference=db.document(collection+matchId);
        playerTurn=random.nextInt(2)+1;
        Map<String,Object> data=new HashMap<>();
        data.put("p1N",ourName);
        data.put("p2N","");
        data.put("p1P",profileImageName);
        data.put("p2P","");
        data.put("turn",String.valueOf(playerTurn));
        // Mark drawables are stored as resource ids in text. A joiner swaps them, so both devices
        // use the host's choice of marks.
        data.put("p1I",String.valueOf(defaultImage));
        data.put("p2I",String.valueOf(oppDImage));
        data.put("pos","");
        // Starts as an empty list; its growth is how each device learns that a round ended.
        data.put("result",roundsData);
        data.put("new","no");
        reference.set(data,SetOptions.merge()).addOnSuccessListener(unused -> {
            // Only random online rooms start the 10 s wait that falls back to the computer.
            if (gMode[0])
                startTimer();
            dialog1.dismiss();
            startSnapShot();
        }).addOnFailureListener(e -> {
            dialog1.dismiss();
            Toast.makeText(context,getString(R.string.technicalError),Toast.LENGTH_SHORT).show();
        });
    }

    private void startTimer(){
        handler2.postDelayed(this::addComputer,10000);
    }

    /**
     * Runs when no opponent has joined within 10 s. The room is deleted, the mode becomes computer
     * play, and the mark picker opens; its choice calls starter and so setComputerDataAndStart.
     * The room listener stays registered but now sees a missing document, which it ignores.
     */
    private void addComputer(){
        dialog.dismiss();
        handler2.removeCallbacksAndMessages(null);
        reference.delete();
        askForXAndO();
        gMode[0]=false;
        gMode[1]=true;
        mode=1;
    }

    /**
     * Shows the waiting panel and listens to the room. Until two players are counted, snapshots
     * only fill in pictures and the opponent's data; after that, each snapshot goes to
     * fetchGameData. Random online games do not show the match id.
     */
    private void startSnapShot(){
        dialog.findViewById(R.id.waitingConstraint).setVisibility(View.VISIBLE);
        ShapeableImageView myImage=dialog.findViewById(R.id.profile);
        ShapeableImageView othersImage=dialog.findViewById(R.id.profile2);
        YoYo.with(Techniques.Pulse).repeat(YoYo.INFINITE).duration(2300).playOn(dialog.findViewById(R.id.textView38));
        if (!gMode[0]) {
            idText.setText("Match ID is " + matchId);
        }
        dialog.show();
            listener=reference.addSnapshotListener((documentSnapshot, error) -> {
                if (error != null){
                    techError();
                    return;
                }
                if (documentSnapshot.exists()) {
                    // The host counts itself on the first snapshot and the guest on a later one. A
                    // joiner sees both seats filled in its first snapshot and reaches 2 at once.
                    if (playerAdded<2) {
                        if (!Objects.equals(documentSnapshot.getString("p1P"), "") && playerAdded == 0) {
                            String pro = documentSnapshot.getString("p1P");
                            if (pro.startsWith("p"))
                                myImage.setImageResource(getResources().getIdentifier(pro, "drawable", getPackageName()));
                            else
                                Picasso.get().load(pro).into(myImage);
                            // As player 2 we take the host's marks swapped: p2I is ours and p1I
                            // the opponent's, and the host becomes the opponent.
                            if (ourTurn == 2) {
                                defaultImage=Integer.parseInt(Objects.requireNonNull(documentSnapshot.getString("p2I")));
                                oppDImage=Integer.parseInt(Objects.requireNonNull(documentSnapshot.getString("p1I")));
                                otherPlayerData.add(pro);
                                otherPlayerData.add(documentSnapshot.getString("p1N"));
                                otherTurn=1;
                            }
                            playerAdded++;
                        }
                        // p2P adds to the count on each snapshot where it is set, as long as fewer
                        // than two players are known.
                        if (!Objects.equals(documentSnapshot.getString("p2P"), "")) {
                            String pro = documentSnapshot.getString("p2P");
                            if (pro.startsWith("p"))
                                othersImage.setImageResource(getResources().getIdentifier(pro, "drawable", getPackageName()));
                            else
                                Picasso.get().load(pro).into(othersImage);
                            if (ourTurn==1){
                                otherPlayerData.add(pro);
                                otherPlayerData.add(documentSnapshot.getString("p2N"));
                                otherTurn=2;
                            }
                            playerAdded++;
                        }
                        // Both seats are known. Cancel the random-room timeout and, after 2 s,
                        // read from this snapshot the turn drawn by createRoom and start play.
                        if (playerAdded == 2) {
                            dialog.dismiss();
                            setOpponentData();
                            if (gMode[0])
                                handler2.removeCallbacksAndMessages(null);
                            handler.postDelayed(() -> {
                                dialog.dismiss();
                                    playerTurn = Integer.parseInt(Objects.requireNonNull(documentSnapshot.getString("turn")));
                                    showTurnAndPlay();
                            }, 2000);
                        }
                    }
                    else
                        fetchGameData(documentSnapshot);
                }
            });
    }

    /**
     * Handles a room change during play in three cases. A result list longer than ours means the
     * other side ended a round with its last move, which is drawn first, with the results shown
     * 1.5 s later. After a round, only new = yes starts the next one. During a round, a turn that
     * is ours with a position set means the opponent has just moved.
     */
    private void fetchGameData(DocumentSnapshot documentSnapshot){
        String poss=documentSnapshot.getString("pos");
        List<?> result=(List<?>)documentSnapshot.get("result");
        String newGame=documentSnapshot.getString("new");
        // playerTurn always takes the room's value first. Our own writes come back here too, but
        // they leave turn on the opponent and the result size equal to ours, so they change
        // nothing else.
        playerTurn=Integer.parseInt(Objects.requireNonNull(documentSnapshot.getString("turn")));

        // Example: we hold [1] and the room has [1, 2]. The other player won round two, so its
        // move is drawn and roundsData becomes [1, 2].
        if (result.size()>roundsData.size()){
            setImageOnline(parsePosition(poss));
            handler2.postDelayed(() -> {
                roundsData.clear();
                // Firestore returns stored integers as Long
                for (Object round : result) roundsData.add(((Number) round).intValue());
                resultShown=true;
                showResults();
            },1500);
        }
        else{
            if (resultShown) {
                if (newGame.equals("yes")){
                    dialog.dismiss();
                    resultShown=false;
                    // the room already holds the next round's turn, which startNewGame passes on once
                    changeTurn();
                    startNewGame();
                }
            }
            else{
                if (playerTurn==ourTurn) {
                    if (!poss.equals("")){
                        setImageOnline(parsePosition(poss));
                        showTurnAndPlay();
                    }
                }
            }
        }
    }

    /**
     * Returns the cell index held in pos, or -1 when pos is empty, not a number or off the board.
     * setImageOnline ignores -1.
     */
    private int parsePosition(String value){
        try {
            int position=Integer.parseInt(value);
            return (position>=0 && position<states.length && position<allImages.size()) ? position : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Draws a remote move with the opponent's mark and records otherTurn in states. It neither
     * calls result() nor passes the turn, since both come from the room.
     */
    private void setImageOnline(int tagImage){
        if (tagImage<0 || tagImage>=states.length || tagImage>=allImages.size())
            return;
        allImages.get(tagImage).setImageResource(oppDImage);
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(allImages.get(tagImage));
        states[tagImage]=otherTurn;
        if (canPlaySound)
            player2.start();
    }

    /**
     * On a listener error, adds 200 coins through ReturnData and returns to the main screen.
     */
    private void techError(){
        Toast.makeText(context,getString(R.string.technicalError),Toast.LENGTH_SHORT).show();
        returnData.addCoins(200);
        startActivity(new Intent(context,MainScreen.class));
        finish();
    }

    /**
     * Creates the shared lists and binds the nine cells from views imageView1 to imageView9, so
     * index 0 is imageView1. It loads our name (index 0) and picture (index 1) from ReturnData.
     * The screen background is the saved drawable id, or bg3 when none is saved.
     */
    private void findSomeIds() {
        turnText=findViewById(R.id.textView45);
        blinkAnimator = ObjectAnimator.ofInt(turnText, "visibility",View.VISIBLE,View.GONE);
        blinkAnimator.setDuration(500);
        blinkAnimator.setEvaluator(new ArgbEvaluator());
        blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        otherPlayerData=new ArrayList<>();
        allImages=new ArrayList<>();
        roundsData=new ArrayList<>();
        otherPlayerData.clear();
        allImages.clear();
        roundsData.clear();
        for (int i=1;i<10;i++)
            allImages.add(findViewById(getResources().getIdentifier("imageView"+i,"id",getPackageName())));
        List<String> userData=returnData.getUserDetailsForGameScreen();
        ShapeableImageView myImageView=findViewById(R.id.urImage2);
        profileImageName=userData.get(1);
        if (profileImageName.startsWith("p"))
            myImageView.setImageResource(getResources().getIdentifier(profileImageName,"drawable",getPackageName()));
        else
            Picasso.get().load(profileImageName).into(myImageView);
        ourName=userData.get(0);
        SharedPreferences preferences=getSharedPreferences(getString(R.string.userDetailsString), MODE_PRIVATE);
        findViewById(R.id.mainConst).setBackgroundResource(preferences.getInt("background",
                getResources().getIdentifier("bg3","drawable",getPackageName())));
    }

    /**
     * Lets us take s1 or s2 as our mark, with the opponent getting the other; the one-element
     * arrays let the lambdas change the names. Either choice continues to starter, and the close
     * icon leaves for the main screen.
     */
    private void askForXAndO() {
        String[] symbols=new String[]{"s1"};
        String[] oppSymbols = new String[]{"s2"};
        Dialog selectorDialog = returnData.createDialog("x_i_selector");
        selectorDialog.findViewById(R.id.imageView24).setOnClickListener(view -> {
            selectorDialog.dismiss();
            defaultImage = getResources().getIdentifier(symbols[0], "drawable", getPackageName());
            oppDImage = getResources().getIdentifier(oppSymbols[0], "drawable", getPackageName());
            starter();
        });
        selectorDialog.findViewById(R.id.imageView28).setOnClickListener(view -> {
            selectorDialog.dismiss();
            startActivity(new Intent(context, MainScreen.class));
            finish();
        });
        selectorDialog.findViewById(R.id.imageView25).setOnClickListener(view -> {
            selectorDialog.dismiss();
            symbols[0] = "s2";
            oppSymbols[0] = "s1";
            defaultImage = getResources().getIdentifier(symbols[0], "drawable", getPackageName());
            oppDImage = getResources().getIdentifier(oppSymbols[0], "drawable", getPackageName());
            starter();
        });
        selectorDialog.show();
    }

    private void setComputerDataAndStart(){
        // The computer opponent gets a random picture from p1 to p9 and a random name.
        otherPlayerData.add("p"+(1+random.nextInt(9)));
        otherPlayerData.add(randomNames[random.nextInt(randomNames.length-1)+1]);
        startGame();
    }

    /**
     * Offline start once otherPlayerData is filled. It shows the opponent, draws who moves first,
     * and hands over to showTurnAndPlay.
     */
    private void startGame(){
        setOpponentData();
        playerTurn=1+random.nextInt(2);
        if (playerTurn==1)
            otherTurn=2;
        else
            otherTurn=1;
        showTurnAndPlay();
    }

    // Picks a cell for whichSide: complete or block a line, then a fork, else a random free cell.
    // With add=false the cell is only flashed as a hint.
    private void selectFromComputer(int whichSide,boolean add) {
        boolean found = false;
        // First pass: a line with two marks of either side and one free cell gives that cell,
        // taking the first such line in winPositions order. Example: whichSide is 2 and the top
        // row is 1,1,0; line {0,1,2} has counter 2 and position 2, so cell 2 is chosen.
        for (int[] tic2 : winPositions) {
            int counter = 0;
            int counter2 = 0;
            // Ends up as the line's last empty cell, if the line has one, else stays -1.
            int position = -1;
            for (int tic : tic2) {
                if (states[tic] == whichSide)
                    counter2++;
                else{
                    if (states[tic] != 0)
                        counter++;
                else
                        position = tic; }
            }
            // position stays -1 when the line has no empty cell, for example two marks of one side
            // and one of the other, so such a line is skipped.
            if (counter2 == 2 || counter == 2) {
                if (position >= 0 && states[position] == 0) {
                    if (add)
                        setImage(position);
                    else {
                        // Hint path: states is left untouched, so the flashed mark is only a
                        // picture and is erased after the delay.
                        canPlay=false;
                        if (playerTurn==ourTurn)
                            allImages.get(position).setImageResource(defaultImage);
                        else
                            allImages.get(position).setImageResource(oppDImage);
                        YoYo.with(Techniques.Tada).repeat(3).duration(1500).playOn(allImages.get(position));
                        int position2=position;
                        handler.postDelayed(() -> {
                            canPlay=true;
                            allImages.get(position2).setImageResource(0); }, 1500);
                    }
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            // Second pass: each line holding one own mark and nothing else is tried cell by cell.
            // Each other empty cell is marked in states, the lines that then hold two own marks
            // are counted, and the mark is undone; a count of exactly two picks that cell.
            // Example: own marks at 0 and 5 with the rest empty. Cell 1 gives one such line, while
            // cell 2 gives {0,1,2} and {2,5,8}, so cell 2 is chosen.
            lines: for (int[] tic3 : winPositions) {
                int count = tic3.length;
                boolean found2 = true;
                int bestPosition = 0;
                int ourTurnCount = 0;
                for (int j = 0; j < count; j++) {
                    int tic = tic3[j];
                    if (states[tic] == whichSide) {
                        ourTurnCount++;
                        bestPosition = tic;
                    } else if (states[tic] != 0) {
                        found2 = false;
                        break;
                    }
                }
                if (found2 && ourTurnCount == 1) {
                    for (int tic : tic3) {
                        if (states[tic] == 0 && tic != bestPosition) {
                            states[tic] = whichSide;
                            int counter2 = 0;
                            for (int[] tic2 : winPositions) {
                                int counter = 0;
                                for (int check : tic2) {
                                    if (states[check] == whichSide) {
                                        counter++;
                                    }
                                }
                                if (counter == 2) {
                                    counter2++;
                                }
                            }
                            // The trial mark is removed before any drawing, so states changes only
                            // through setImage.
                            states[tic] = 0;
                            if (counter2 == 2) {
                                if (add)
                                    setImage(tic);
                                else {
                                    canPlay=false;
                                    if (playerTurn==ourTurn)
                                        allImages.get(tic).setImageResource(defaultImage);
                                    else
                                        allImages.get(tic).setImageResource(oppDImage);
                                    YoYo.with(Techniques.Tada).repeat(3).duration(1500).playOn(allImages.get(tic));
                                    handler.postDelayed(() -> {
                                        canPlay=true;
                                        allImages.get(tic).setImageResource(0); }, 1500);
                                }
                                found=true;
                                break lines;
                            }
                        }
                    }
                }
            }
            if (!found) {
                // Last resort: the empty cells are shuffled and the first is taken, which picks a
                // random free cell.
                List<Integer> allRemainingPositions=new ArrayList<>();
                allRemainingPositions.clear();
                for (int i=0;i<states.length;i++){
                    if (states[i]==0)
                        allRemainingPositions.add(i);
                }
                Collections.shuffle(allRemainingPositions);
                int finalTag=allRemainingPositions.get(0);
                if (add)
                setImage(finalTag);
                else {
                    canPlay=false;
                    if (playerTurn==ourTurn)
                        allImages.get(finalTag).setImageResource(defaultImage);
                    else
                        allImages.get(finalTag).setImageResource(oppDImage);
                    YoYo.with(Techniques.Tada).repeat(3).duration(1500).playOn(allImages.get(finalTag));
                    handler.postDelayed(() -> {
                        canPlay=true;
                        allImages.get(finalTag).setImageResource(0); }, 1500);
                }
            }
        }
    }

    /**
     * Tap handler for the cells; the cell index comes from the view's tag. Local two-player mode
     * ignores canPlay, because both players tap this device.
     */
    public void computerClicked(View view) {
        if (!canPlay && !gMode[4]) {
            if (canPlaySound)
                player1.start();
            return;
        }
        int currentTag=Integer.parseInt(String.valueOf(view.getTag()));
        if (states[currentTag]== 0) {
            // The size of roundsData before the move. If setImage ends the round, the list grows
            // by one and the room gets the new result list, new = no, and the turn passed on,
            // since setImage does not pass the turn when a round ends.
            int size=roundsData.size();
            setImage(currentTag);
                // In online modes every accepted tap writes pos and turn. After a move that does
                // not end the round, setImage has already passed playerTurn to the opponent, which
                // is what the other device waits for.
                if (!gMode[1] && !gMode[4]) {
                    Map<String, Object> data=new HashMap<>();
                    data.put("pos",String.valueOf(currentTag));
                    if (roundsData.size()!=size) {
                    data.put("result", roundsData);
                    data.put("new","no");
                    resultShown=true;
                    changeTurn();
                }
                    data.put("turn",String.valueOf(playerTurn));
                    reference.set(data,SetOptions.merge());
                }
        }
        else {
            YoYo.with(Techniques.Tada).duration(1000).playOn(view);
            if (canPlaySound)
                player1.start();
        }
    }

    /**
     * Places the mark of whoever's turn it is, so it serves our taps, the computer and local play.
     * While the round goes on, it passes the turn and starts the next move. When result() ends the
     * round, the turn stays and the results dialog is scheduled.
     */
    private void setImage(int pos){
        if (playerTurn==ourTurn)
            allImages.get(pos).setImageResource(defaultImage);
        else
            allImages.get(pos).setImageResource(oppDImage);
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(allImages.get(pos));
        states[pos]=playerTurn;
        if (canPlaySound)
            player2.start();
        if (result()){
            changeTurn();
            showTurnAndPlay();
        }
    }

    // Returns true while the round goes on; records the winner (0 for a tie) otherwise.
    private boolean result(){
        // A line of three equal non-zero cells can only have been completed by the mover, so
        // playerTurn is recorded as the winner.
        for (int[] tic:winPositions){
            if (states[tic[0]]==states[tic[1]] && states[tic[1]]==states[tic[2]] && states[tic[1]]!=0){
               roundsData.add(playerTurn);
               handler2.postDelayed(this::showResults,1500);
               canPlay=false;
               return false;
        }
        }
        // Counts filled cells from the start and stops at the first empty one, so only a full
        // board reaches 9. Example: cells 1,2,1,0 stop the count at 3.
        int count=0;
        for (int st:states){
            if (st!=0)
                count++;
            else
                break;
        }
        if (count==9){
            roundsData.add(0);
            handler2.postDelayed(this::showResults,1500);
            canPlay=false;
            return false;
        }
            return true;
    }

    /**
     * Alternates between 1 and 2: 1 becomes 2, and 2 becomes 3, which wraps to 1.
     */
    private void changeTurn(){
        playerTurn++;
        if (playerTurn>2){
            playerTurn-=2;
        }
    }

    /**
     * Shows whose turn it is and opens the board only on our turn. On the opponent's turn, only
     * computer mode moves after 2 s; online, the next move arrives through fetchGameData, and
     * local play waits for a tap.
     */
    private void showTurnAndPlay(){
        turnDisplayer();
        if (playerTurn==ourTurn)
            canPlay=true;
        else{
            canPlay = false;
            handler.postDelayed(() -> {
                        if (gMode[1]) { selectFromComputer(otherTurn,true); } }, 2000); } }

    /**
     * Uses the opponent's name from otherPlayerData, so that list must be filled first.
     */
    private void turnDisplayer(){
        turnText.setVisibility(View.VISIBLE);
        if (playerTurn==ourTurn)
            turnText.setText("YOUR TURN !!");
        else
            turnText.setText(otherPlayerData.get(1)+" TURN");
        blinkAnimator.start();
    }

    /**
     * Local two-player setup: a non-empty name gives the second player a random picture from p1 to
     * p9, then the game starts.
     */
    private void askOtherPlayerName(){
        Dialog dialog=returnData.createDialog("player2_name");
        EditText otherPlayerNameIns=dialog.findViewById(R.id.editTextTextPersonName2);
        dialog.findViewById(R.id.imageView27).setOnClickListener(view -> {
            dialog.dismiss();
            startActivity(new Intent(context,MainScreen.class));
            finish();
        });
        dialog.findViewById(R.id.button18).setOnClickListener(view -> {
            String input=otherPlayerNameIns.getText().toString().trim();
            if (!input.equals("")){
                dialog.dismiss();
                otherPlayerData.add("p"+(1+random.nextInt(9)));
                otherPlayerData.add(input);
                startGame();
            }
            else
                Toast.makeText(this, "Enter Name.", Toast.LENGTH_SHORT).show();
        });
        dialog.show();
    }

    private void setOpponentData(){
        ShapeableImageView otherPlayerImage=findViewById(R.id.oppImage2);
        TextView otherPlayerName=findViewById(R.id.oppName2);
        if (otherPlayerData.get(0).startsWith("p"))
            otherPlayerImage.setImageResource(getResources().getIdentifier(otherPlayerData.get(0),"drawable",getPackageName()));
        else
            Picasso.get().load(otherPlayerData.get(0)).into(otherPlayerImage);
        otherPlayerName.setText(otherPlayerData.get(1));
    }

    private void showResults(){
            displayResult();
    }

    /**
     * Counts all rounds so far: entries equal to ourTurn are our wins, entries equal to otherTurn
     * are the opponent's, and anything else is a tie. Example: roundsData [1, 0, 2, 1] with
     * ourTurn 1 and otherTurn 2 gives 2 won, 1 lost, 1 tied, and gamesPlayed 4.
     */
    private void displayResult(){
        int wonByMe=0,wonByOpp=0,tied=0;
        String profileUrl=profileImageName;
        String profileUrl2=otherPlayerData.get(0);
        String name1=ourName;
        String name2=otherPlayerData.get(1);
        for (int number:roundsData){
            if (number==ourTurn)
                wonByMe++;
            else if (number==otherTurn)
                wonByOpp++;
            else
                tied++;
        }
        gamesPlayed=wonByMe+wonByOpp+tied;
        gamesWon=wonByMe;
        // The round dialog replaces dialog. Its close icon and button20 both lead to the final
        // summary, and button19 starts a new round.
        dialog=returnData.createDialog("round_dialog");
        ShapeableImageView myImageView=dialog.findViewById(R.id.profile5);
        ShapeableImageView otherPlayerImage=dialog.findViewById(R.id.profile6);
        TextView myName=dialog.findViewById(R.id.textView2);
        TextView otherName=dialog.findViewById(R.id.textView8);
        TextView roundsWonMe=dialog.findViewById(R.id.textView48);
        TextView roundsWonOther=dialog.findViewById(R.id.textView49);
        TextView roundsTied=dialog.findViewById(R.id.textView51);
        if (profileUrl.startsWith("p"))
            myImageView.setImageResource(getResources().getIdentifier(profileUrl,"drawable",getPackageName()));
        else
            Picasso.get().load(profileUrl).into(myImageView);
        if (profileUrl2.startsWith("p"))
            otherPlayerImage.setImageResource(getResources().getIdentifier(profileUrl2,"drawable",getPackageName()));
        else
            Picasso.get().load(profileUrl2).into(otherPlayerImage);
        myName.setText(name1);
        otherName.setText(name2);
        roundsWonMe.setText(String.valueOf(wonByMe));
        roundsWonOther.setText(String.valueOf(wonByOpp));
        roundsTied.setText("Tie "+tied);
        dialog.findViewById(R.id.imageView26).setOnClickListener(view -> {
            dialog.dismiss();
            finalResult();
        });
        dialog.findViewById(R.id.button20).setOnClickListener(view -> {
            dialog.dismiss();
            finalResult();
        });
        dialog.findViewById(R.id.button19).setOnClickListener(view -> {
            dialog.dismiss();
            startNewGame();
        });
        dialog.show();
    }

    private void startNewGame(){
        // A round starts only if ReturnData accepts a 200 amount; otherwise the final summary
        // opens. The board and states are cleared, and playerTurn flips before the next turn is
        // shown.
        if (returnData.canPlayCheckAmount(200,true)){
            for (ImageView im:allImages)
                im.setImageResource(0);
            Arrays.fill(states, 0);
            changeTurn();
            if (!gMode[1] && !gMode[4]) {
                // tells the other device that the next round starts, and with whose turn
                resultShown=false;
                Map<String, Object> data=new HashMap<>();
                data.put("new","yes");
                data.put("pos","");
                data.put("turn",String.valueOf(playerTurn));
                reference.set(data,SetOptions.merge());
            }
            showTurnAndPlay(); }
        else{
            Toast.makeText(context, "Insufficient Coins", Toast.LENGTH_SHORT).show();
            finalResult(); }
    }

    private void quitGame(){
        // Records the session statistics and adds 250 coins per round won. Online, only the device
        // holding the turn deletes the room.
        returnData.changeStatistics("TT",gamesPlayed,gamesWon,gamesWon*250,mode);
        returnData.addCoins(gamesWon*250);
        if (!gMode[1] && !gMode[4]) {
            if (playerTurn==ourTurn) {
                reference.delete();
            }
        }
        startActivity(new Intent(context,MainScreen.class));
        finish();
    }

    /**
     * Ties are left out here. The side with more wins is shown first, with picture, name and count
     * swapped when we won fewer; equal counts keep us first. Each round won is shown as 250 coins.
     * The rematch button restarts this activity with the current mode, which is 1 after a fallback
     * to the computer.
     */
    private void finalResult() {
        Dialog dialog=returnData.createDialog("result_dialog");
        int wonByMe=0,wonByOpp=0;
        String ourImage=profileImageName,otherImage=otherPlayerData.get(0),ourName1=ourName,otherName=otherPlayerData.get(1);
        for (int number : roundsData) {
            if (number == ourTurn)
                wonByMe++;
            else if (number == otherTurn)
                wonByOpp++;
        }
        if (wonByMe < wonByOpp) {
            int h = wonByMe;
            wonByMe = wonByOpp;
            wonByOpp = h;
            String hh = ourImage;
            ourImage = otherImage;
            otherImage = hh;
            hh = ourName1;
            ourName1 = otherName;
            otherName = hh;
        }
        ShapeableImageView myP=dialog.findViewById(R.id.profile3);
        ShapeableImageView otherP=dialog.findViewById(R.id.profile4);
        TextView myName=dialog.findViewById(R.id.textView40);
        TextView otherName1=dialog.findViewById(R.id.textView53);
        TextView myR=dialog.findViewById(R.id.textView42);
        TextView otherR=dialog.findViewById(R.id.textView54);
        TextView myC=dialog.findViewById(R.id.textView52);
        TextView otherC=dialog.findViewById(R.id.textView55);
        if (ourImage.startsWith("p"))
            myP.setImageResource(getResources().getIdentifier(ourImage,"drawable",getPackageName()));
        else
            Picasso.get().load(ourImage).into(myP);
        if (otherImage.startsWith("p"))
            otherP.setImageResource(getResources().getIdentifier(otherImage,"drawable",getPackageName()));
        else
            Picasso.get().load(otherImage).into(otherP);
        myName.setText(ourName1);
        otherName1.setText(otherName);
        myR.setText("Rounds won "+wonByMe);
        otherR.setText("Rounds won "+wonByOpp);
        myC.setText("Coins won "+wonByMe*250);
        otherC.setText("Coins won "+wonByOpp*250);
        dialog.findViewById(R.id.button15).setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent=new Intent(context, TicGameActivity.class);
            intent.putExtra("mode",mode);
            startActivity(intent);
            finish();
        });
        dialog.findViewById(R.id.button14).setOnClickListener(view -> {
            dialog.dismiss();
            Toast.makeText(this, "Video not prepared ,Try next time.", Toast.LENGTH_SHORT).show();
            quitGame();
        });
        dialog.findViewById(R.id.imageView23).setOnClickListener(view -> {
            dialog.dismiss();
            quitGame();
        });
        dialog.show();
    }

    /**
     * The switch is unchecked when sound is off. Toggling it changes canPlaySound for this screen
     * and saves the choice through ReturnData, and the other link opens a web page in a viewer.
     */
    public void settingClickedTic(View view) {
        Dialog dialog=returnData.createDialog("setting_in_game");
        dialog.findViewById(R.id.imageView32).setOnClickListener(view1 -> dialog.dismiss());
        Switch switches=dialog.findViewById(R.id.switch3);
        ImageView muteOrUnmute=dialog.findViewById(R.id.imageView33);
        if (!canPlaySound){
            muteOrUnmute.setImageResource(R.drawable.mute);
            switches.setChecked(false);
        }
        TextView howToPlay=dialog.findViewById(R.id.textView65);
        dialog.findViewById(R.id.textView6).setOnClickListener(view1 -> {
            dialog.dismiss();
            Uri uri=Uri.parse("https://www.youtube.com/playlist?list=YOUR_PLAYLIST_ID");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        });
        howToPlay.setText(returnData.howToPlayTic());
        switches.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b){
                    if (!canPlaySound){
                        canPlaySound=true;
                        muteOrUnmute.setImageResource(R.drawable.unmute);
                        returnData.updateSound("yes");
                    }
                }
                else{
                    if (canPlaySound){
                        canPlaySound=false;
                        muteOrUnmute.setImageResource(R.drawable.mute);
                        returnData.updateSound("no");
                    }
                }
        });
        dialog.show();
    }

    public void hintClickedTic(View view){
        // Each game starts with one hint, given on our turn. It flashes the move the computer logic
        // would pick for us for 1.5 s, and input is blocked meanwhile.
        if (hint>0 && canPlay){
            hint--;
            selectFromComputer(ourTurn,false);
        }
        else{
            // With no hint left, or when it is not our turn, a dialog offers a video instead; its
            // Watch button only shows a toast.
            Dialog dialog=returnData.createDialog("error_message");
            TextView tv=dialog.findViewById(R.id.textView12);
            Button okBtn=dialog.findViewById(R.id.button17);
            Button exitBtn=dialog.findViewById(R.id.button2);
            tv.setText("Hints finished ,watch video to get more.");
            exitBtn.setText("Cancel");
            exitBtn.setOnClickListener(view1 -> dialog.dismiss());
            okBtn.setText("Watch");
            okBtn.setOnClickListener(view1 -> {
                dialog.dismiss();
                Toast.makeText(this, "Video not ready yet.", Toast.LENGTH_SHORT).show();
            });
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the room listener, releases both sound players and drops pending delayed work,
        // so no callback runs after the screen is gone.
        super.onDestroy();
            if (listener != null) {
                listener.remove();
            }
            if (player1.isPlaying()) {
            player1.stop();
            }
            if (player2.isPlaying()) {
            player2.stop();
        }
            player1.release();
            player2.release();
            handler.removeCallbacksAndMessages(null);
            handler2.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        // Stops the sounds and, online, marks our seat as away by writing false to off1 or off2;
        // onRestart writes true again.
        super.onPause();
            if (player1.isPlaying()) {
            player1.stop();
            }
            if (player2.isPlaying()) {
            player2.stop();
            }
            if (!gMode[1] && !gMode[4] && reference != null){
            Map<String,Object> data=new HashMap<>();
            data.put("off"+ourTurn,false);
            reference.set(data,SetOptions.merge());
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens a pause dialog instead of leaving; Continue closes it, and Quit returns to
        // the main screen.
        Dialog dialog1 = returnData.createDialog("error_dialog");
        TextView textView30 = dialog1.findViewById(R.id.textView12);
        Button exitBtn = dialog1.findViewById(R.id.button17);
        Button contBtn = dialog1.findViewById(R.id.button2);
        textView30.setText("GAME PAUSED ");
        contBtn.setText("Continue");
        contBtn.setOnClickListener(view -> dialog1.dismiss());
        exitBtn.setText("Quit");
        exitBtn.setOnClickListener(view -> {
            TicGameActivity.super.onBackPressed();
            dialog1.dismiss();
            startActivity(new Intent(context, MainScreen.class));
            finish(); });
        dialog1.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
            if (!gMode[1] && !gMode[4] && reference != null) {
                Map<String,Object> data=new HashMap<>();
                data.put("off"+ourTurn,true);
                reference.set(data, SetOptions.merge());
            }
    }

    @Override
    protected void onResume() {
        // Releases any players from an earlier resume and creates fresh ones. A stopped
        // MediaPlayer must be prepared again before it can start, so this restores sound after
        // onPause stopped the players.
        super.onResume();
        if (player1 != null) {
            player1.release();
            player2.release();
        }
        player1 = MediaPlayer.create(context, R.raw.b2);
        player2 = MediaPlayer.create(context, R.raw.b3);
    }
}
