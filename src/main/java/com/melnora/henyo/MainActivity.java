/*
 * Runs a word-guessing game in landscape: an answer from the questions table is laid out on a
 * 60-tile board of 4 rows by 15, the player taps 26 letter keys, and a fifth miss ends the game.
 * onCreate recopies the database and reads round, item, miss count and keystream from the "henyo"
 * preferences, then levelStart either picks a random row or reloads the saved one and replays the
 * saved keystream over keys and tiles. clickTile appends each tapped letter to keystream, reveals
 * matching tiles, counts misses and saves after every tap. A solved round deletes its row and,
 * after two seconds, starts the next round. Tiles and keys are found by id names such as
 * tile1_text_view and key1_text_view.
 */
package com.melnora.henyo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;

public class MainActivity extends Activity {

    TextView tileTextView;
    /**
     * Built during field initialization, before onCreate; the helper only keeps the Context and
     * uses it when its methods run later.
     */
    DBHelper db = new DBHelper(this);
    int tileTextViewClicked;
    MediaPlayer mp, missedmp;
    /**
     * numTileHidden counts every laid-out character including spaces, numTileFound counts revealed
     * letters plus non-letters, and a round is solved when numTileFound equals numTileHidden minus
     * numWhiteSpace.
     */
    int numTileFound = 0, numWhiteSpace = 0, numTileHidden = 0, savedround, saveditem, savedmiss, itemIndex, itemNum,
            misscount = 0;
    Vibrator vibe;
    /**
     * keystream holds the letters tapped in the current round, in tap order; it is saved so a
     * resumed round can replay them.
     */
    String keystream, savedkeystream, hiddentext;
    /**
     * True makes levelStart pick a random row by position; false makes it reload the saved row by
     * qid.
     */
    boolean newsession;
    MediaPlayer advance_overmp;


    final Handler handler = new Handler();
    // Declare an ad object for interstitial
    InterstitialAd mInterstitialAd = new InterstitialAd(this);
    int level;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Orientation is requested before super.onCreate, and the title feature is requested
        // before setContentView, as the window API requires.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        mp = MediaPlayer.create(this, R.raw.beep);
        missedmp = MediaPlayer.create(this, R.raw.missed);


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });



        // Create ad request.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get an Ad
        mAdView.loadAd(adRequest);

        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The asset is copied over the database on every launch, so rows deleted by earlier wins
        // come back.
        resetDB();
        System.out.println("XXXXXXXXXXXXXXXXXXX # of Items " + db.getItemCount());
        getValues();
        // The saved round defaults to "1", so a first launch, or a launch after a game over or
        // playAgain saved level 1, starts fresh; a saved round of 3 resumes with its item, misses
        // and keystream.
        if (savedround <= 1) {
            newsession = true;
            level = 1;
            itemNum = 0;
            keystream = "";

            System.out.println("XXXXXXXXXXXXXXXXXXX START NEW SESSION");
        } else {
            newsession = false;
            level = savedround;
            itemNum = saveditem;
            keystream = savedkeystream;

            System.out.println("XXXXXXXXXXXXXXXXXXX RESUME OLD SESSION");
        }
        levelStart(null);


    }


    @Override
    protected void onDestroy() {
        mp.release();
        missedmp.release();
        super.onDestroy();
    }

    public void getValues() {
        SharedPreferences mPrefs = getSharedPreferences("henyo", MODE_PRIVATE);
        // All four values are stored as strings and parsed back here.
        savedround = Integer.parseInt(mPrefs.getString("round", "1"));
        saveditem = Integer.parseInt(mPrefs.getString("item", "0"));
        savedmiss = Integer.parseInt(mPrefs.getString("miss", "0"));
        savedkeystream = mPrefs.getString("keystream", "");
        System.out.println("XXXXXXXXXXXXXXX Get saved round is " + savedround);
        System.out.println("XXXXXXXXXXXXXXX Get saved item is " + saveditem);
        System.out.println("XXXXXXXXXXXXXXX Get saved miss is " + savedmiss);
        System.out.println("XXXXXXXXXXXXXXX Get saved keystream is " + savedkeystream);
    }


    public void saveValues() {
        SharedPreferences currentPrefs = getSharedPreferences("henyo", MODE_PRIVATE);
        // itemNum holds the current row's qid at this point, so a resumed session can look the row
        // up by qid.
        currentPrefs.edit().putString("round", String.valueOf(level)).apply();
        currentPrefs.edit().putString("item", String.valueOf(itemNum)).apply();
        currentPrefs.edit().putString("miss", String.valueOf(misscount)).apply();
        currentPrefs.edit().putString("keystream", String.valueOf(keystream)).apply();

        System.out.println("XXXXXXXXXXXXXXX Saving current round " + level);
        System.out.println("XXXXXXXXXXXXXXX Saving current item " + itemNum);
        System.out.println("XXXXXXXXXXXXXXX Saving current miss " + misscount);
        System.out.println("XXXXXXXXXXXXXXX Saving current keystream " + keystream);
    }


    public void levelStart(View view) {

        numTileFound = 0;
        numWhiteSpace = 0;
        numTileHidden = 0;
        Random r1 = new Random();
        // resetBoard unlocks all keys and sets misscount to 0, so the saved misses and the dimming
        // of used keys must be applied after it.
        resetBoard(null);
        boolean loadSavedSession = false;

        if (newsession) {
            System.out.println("NEW SESSION");
            // nextInt(count) + 1 gives a row position from 1 to count; the table must not be
            // empty, since nextInt rejects 0.
            itemIndex = r1.nextInt(db.getItemCount()) + 1;
            misscount = 0;
        } else {
            System.out.println("LOAD SAVED SESSION");
            processkeys(keystream);
            // itemNum is the saved qid here, which is why loadSavedSession switches getItem to the
            // qid lookup.
            itemIndex = itemNum;
            misscount = savedmiss;
            loadSavedSession = true;
        }
        tileTextView = findViewById(R.id.round_text_view);
        tileTextView.setText("ROUND: " + level);
        tileTextView = findViewById(R.id.miss_text_view);
        tileTextView.setText("MISS: " + misscount);

        // Column 0 is the qid, so after either branch itemNum holds the qid that saveValues stores
        // and deleteItem removes.
        itemNum = Integer.parseInt(db.getItem(itemIndex, 0, loadSavedSession));

        tileTextView = findViewById(R.id.category_text_view);
        tileTextView.setText(db.getItem(itemIndex, 1, loadSavedSession));

        hiddentext = db.getItem(itemIndex, 2, loadSavedSession);
        // 15 is the maximum number of chars per line
        String[] hiddentextsplit = splitIntoLine(hiddentext, 15);

        System.out.println("# of Items " + db.getItemCount());
        System.out.println("Round: " + level);
        System.out.println("Miss: " + misscount);
        System.out.println("KeyStream: " + keystream);
        System.out.println("Item: " + itemIndex);

        System.out.println("Answer :" + hiddentext);
        System.out.println("Length: " + hiddentext.length());
        System.out.println("Number of lines: " + hiddentextsplit.length);

        for (int i1 = 0; i1 < hiddentextsplit.length; i1++) {
            // Trimming drops the trailing space splitIntoLine appends after every word.
            hiddentextsplit[i1] = hiddentextsplit[i1].trim();
            System.out.println(i1 + " " + hiddentextsplit[i1] + " " + hiddentextsplit[i1].length());
            int hiddenTextLength = hiddentextsplit[i1].length();
            char[] hiddentextinchar = (hiddentextsplit[i1]).toCharArray();

            // centre the line horizontally
            int offset = (15 - hiddentextsplit[i1].length()) / 2;


            for (int j = 0; j < hiddenTextLength; j++) {
                // fewer than 3 lines start on the second row
                String id = "tile" + (j + offset + (i1 * 15) + 1 + (hiddentextsplit.length < 3 ? 15 : 0))
                        + "_text_view";
                tileTextView = findViewById(getResources().getIdentifier(id, "id",
                        getPackageName()));
                // The answer's character is written into the tile so clickTile and processtiles
                // can match taps against tile text; revealed tiles are then recolored black.
                tileTextView.setText("" + hiddentextinchar[j]);
                numTileHidden++;
                tileTextView.setTextColor(Color.parseColor("#45ff25"));
                tileTextView.setBackground(getResources().getDrawable(R.drawable.hiddentileback));
                // Characters that are neither letters nor spaces are shown at once and counted as
                // found, since no key can match them.
                if (!Character.isAlphabetic(hiddentextinchar[j])
                        && !Character.isWhitespace(hiddentextinchar[j])) {
                    tileTextView.setTextColor(Color.parseColor("#000000"));
                    numTileFound++;
                }

                // Spaces inside a line count as hidden tiles and as whitespace, so they cancel out
                // in the solved check.
                if (Character.isWhitespace(hiddentextinchar[j])) {

                    numWhiteSpace++;
                    tileTextView.setBackground(getResources().getDrawable(R.drawable.defaulttileback));
                }


            }

        }

        System.out.println("XXXXXXXXXXX LEVEL START SAVE XXXXXXXXXXX");

        saveValues(); //This save ito persistent data
        // Replays the saved letters over the new board; on a new session keystream is empty and
        // nothing is revealed.
        processtiles(keystream);

    }

    public void clickTile(View view) {

        mp.start();
        tileTextViewClicked = view.getId();
        tileTextView = findViewById(tileTextViewClicked);
        // The tapped view's text is the letter that is compared against every tile.
        String keyText = tileTextView.getText().toString();
        keystream = keystream + keyText;
        boolean keyfound = false;
        vibe.vibrate(50);

        // The used key is dimmed and disabled, so each letter can be tapped only once per round.
        tileTextView.getBackground().setAlpha(70);
        tileTextView.setClickable(false);

        // Every matching tile counts, so a letter that appears three times adds 3 to numTileFound.
        for (int j = 1; j <= 60; j++) {


            String id = "tile" + j + "_text_view";

            tileTextView = findViewById(getResources().getIdentifier(id, "id",
                    getPackageName()));


            String tileText = tileTextView.getText().toString();

            // Empty tiles have "" as text and never match; the comparison is exact and
            // case-sensitive.
            if (keyText.equals(tileText)) {

                numTileFound++;
                tileTextView.setTextColor(Color.parseColor("#000000"));
                tileTextView.setBackground(getResources().getDrawable(R.drawable.hiddentileback));

                keyfound = true;
                // For "BIG CAT" there are 7 hidden tiles and 1 space, so the round is solved when
                // 6 tiles are found.
                if (numTileFound == (numTileHidden - numWhiteSpace)) {
                    // Runs on the main thread after the delay, clears the round state and starts a
                    // round with a randomly picked row.
                    final Runnable r = new Runnable() {
                        public void run() {

                            newsession = true;
                            level++;
                            itemNum = 0;
                            keystream = "";
                            lockKeys(null);
                            resetBoard(null);
                            levelStart(null);
                        }
                    };
                    if (advance_overmp != null) {
                        advance_overmp.release();
                    }
                    advance_overmp = MediaPlayer.create(this, R.raw.success);
                    advance_overmp.start();
                    // itemNum is still the solved row's qid here, because the runnable resets it
                    // only later, so this row cannot be picked again until the next launch
                    // recopies the database.
                    db.deleteItem(itemNum);


                    // No more taps until the next round starts and unlocks the keys.
                    lockKeys(null);
                    int delay = 2000; //milliseconds
                    vibe.vibrate(500);
                    handler.postDelayed(r, delay);
                    // Stops the tile scan once the round is solved.
                    break;
                }

            }

        }

        if (!keyfound) {

            vibe.vibrate(200);
            missedmp.start();
            misscount++;
            tileTextView = findViewById(R.id.miss_text_view);
            tileTextView.setText("MISS: " + misscount);


            // On the fifth miss the state is reset to level 1, and saveValues below stores it, so
            // the next launch starts a new session.
            if (misscount >= 5) {
                lockKeys(null);
                showAnswer(null);
                tileTextView = findViewById(R.id.playagain_text_view);
                tileTextView.setVisibility(View.VISIBLE);
                level = 1;
                newsession = true;
                itemNum = 0;
                keystream = "";
                if (advance_overmp != null) {
                    advance_overmp.release();
                }
                advance_overmp = MediaPlayer.create(this, R.raw.gameover);
                advance_overmp.start();
                System.out.println("XXXXXXXXXXXXXXXXXXX  GAMEOVER");
                vibe.vibrate(500);


            }


        }

        System.out.println("XXXXXXXXXXX KEY CLICK SAVE XXXXXXXXXXX");
        // After a win this save runs before the delayed runnable, so it stores the solved round
        // with its full keystream.
        saveValues(); // This save to persistent data every click

    }

    /**
     * After a game over, itemNum and keystream are already cleared, so only the level and
     * newsession need setting here.
     */
    public void playAgain(View view) {
        newsession = true;
        System.out.println("XXXXXXXXXXXXXXXXXXX START NEW SESSION");
        level = 1;
        saveValues();
        launchInterstitialAd(null);
        resetBoard(null);
        levelStart(null);
        tileTextView = findViewById(R.id.playagain_text_view);
        tileTextView.setVisibility(View.INVISIBLE);
    }

    public void resetDB() {
        // Building this helper also sets DBHelper's static ctx to the application context.
        DBHelper myDbHelper = new DBHelper(this.getApplicationContext());

        try {
            // A failed copy is only printed, and the game goes on with whatever database file
            // already exists.
            myDbHelper.CopyDataBaseFromAsset();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

    }

    public void resetBoard(View view) {

        tileTextView = findViewById(R.id.miss_text_view);
        tileTextView.setText("MISS: " + 0);


        misscount = 0;
        for (int j = 1; j <= 60; j++) {


            String id = "tile" + j + "_text_view";

            tileTextView = findViewById(getResources().getIdentifier(id, "id",
                    getPackageName()));

            tileTextView.setText("");
            // All 60 tiles are emptied so letters from the previous answer cannot match later
            // taps.
            tileTextView.setTextColor(Color.parseColor("#ff8800"));
            tileTextView.setBackground(getResources().getDrawable(R.drawable.defaulttileback));


        }

        //unlocks keys
        int unlockshade = 255;
        // All 26 keys are restored to full opacity and made clickable again.
        for (int j = 1; j <= 26; j++) {
            String id = "key" + j + "_text_view";
            tileTextView = findViewById(getResources().getIdentifier(id, "id",
                    getPackageName()));
            tileTextView.getBackground().setAlpha(unlockshade);
            tileTextView.setClickable(true);
        }


    }

    public void lockKeys(View view) {
        int unlockshade = 255;
        for (int j = 1; j <= 26; j++) {
            String id = "key" + j + "_text_view";
            tileTextView = findViewById(getResources().getIdentifier(id, "id",
                    getPackageName()));
            // A locked key keeps full opacity, unlike a used key, which is dimmed to 70.
            tileTextView.getBackground().setAlpha(unlockshade); //since lock then we need to visually falsify it to true value
            tileTextView.setClickable(false);

        }


    }

    public void showAnswer(View view) {


        for (int j = 1; j <= 60; j++) {


            String id = "tile" + j + "_text_view";

            tileTextView = findViewById(getResources().getIdentifier(id, "id",
                    getPackageName()));


            // Only answer tiles have text, so turning every tile black shows just the answer.
            tileTextView.setTextColor(Color.parseColor("#000000"));

        }

    }

    public void processkeys(String initialkeystream) {
        System.out.println("XXXXXXXXXXXXXXXXXXX PROCESSING KEYS " + initialkeystream);

        // For each character of the saved keystream, the key with that letter is dimmed and
        // disabled; for "AE", the A and E keys.
        for (int a = 0; a <= (initialkeystream.length()) - 1; a++) {
            for (int j = 1; j <= 26; j++) {
                String letterid = "key" + j + "_text_view";
                tileTextView = findViewById(getResources().getIdentifier(letterid, "id",
                        getPackageName()));


                if ((initialkeystream.substring(a, a + 1).equals(tileTextView.getText().toString()))) {

                    tileTextView.getBackground().setAlpha(70);
                    tileTextView.setClickable(false);


                }


            }

        }

    }

    public void processtiles(String initialkeystream) {
        System.out.println("XXXXXXXXXXXXXXXXXXX PROCESSING TILES " + initialkeystream);

        for (int a = 0; a <= (initialkeystream.length()) - 1; a++) {
            for (int j = 1; j <= 60; j++) {
                String id = "tile" + j + "_text_view";
                tileTextView = findViewById(getResources().getIdentifier(id, "id",
                        getPackageName()));


                // Keys are disabled after a tap, so each letter appears once in keystream and no
                // tile is counted twice in numTileFound.
                if ((initialkeystream.substring(a, a + 1).equals(tileTextView.getText().toString()))) {

                    numTileFound++;
                    tileTextView.setTextColor(Color.parseColor("#000000"));
                    tileTextView.setBackground(getResources().getDrawable(R.drawable.hiddentileback));

                }


            }

        }

    }


    /**
     * Wraps text greedily at spaces: "THE QUICK BROWN FOX" with 15 gives "THE QUICK BROWN " (THE
     * 4, QUICK up to 10, BROWN 5 + 10 = 15 fits) and then "FOX ", since 3 + 16 exceeds 15.
     */
    public String[] splitIntoLine(final String source_String, int MAX_LENGTH) {
        final StringTokenizer tokenList = new StringTokenizer(source_String, " ");
        final StringBuilder newString = new StringBuilder(source_String.length());
        int curLength = 0;
        while (tokenList.hasMoreTokens()) {
            String tempStr = tokenList.nextToken();
            // Handling tokens longer than one line, although this may look
            // ugly, this handles all possible cases,
            while (tempStr.length() > MAX_LENGTH) {
                // Fills the rest of the current line with part of a long word; on a full line this
                // is 0 and only ends the line.
                int firstTokenPart = Math.max(MAX_LENGTH - curLength, 0);
                newString.append(tempStr.substring(0, firstTokenPart) + "\n");
                // A 20-letter word at the start of a line is cut into 15 letters, a line break,
                // and the remaining 5 letters, which then follow the normal path.
                tempStr = tempStr.substring(firstTokenPart);
                curLength = 0;
            }
            // Normal behavior
            if (tempStr.length() + curLength > MAX_LENGTH) {
                newString.append("\n");
                curLength = 0;
            }
            newString.append(tempStr + " ");
            curLength += tempStr.length() + 1;// +1 for the whitespace
        }
        // split drops trailing empty strings, so a final break leaves no empty line.
        return newString.toString().split("\n");
    }

    /**
     * Requests a fresh ad and sets a listener that loads another one after each close; the ad is
     * shown only if one was already loaded, otherwise the call just logs.
     */
    public void launchInterstitialAd(View view) {
        // Create ad request.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");

        }
    }

    public void fbOpenPage(View view) {

        try {
            // Tries the app deep link first; if no activity can handle it, startActivity throws
            // and the catch opens the same page's web URL instead.
            Intent myWebLink = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            startActivity(myWebLink);
        } catch (Exception e) {
            Intent myWebLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/000000000000000"));
            startActivity(myWebLink);
        }

    }

    public void rateApp(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.melnora.henyo"));
        // setPackage limits the intent to the Play Store app package.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    public void googleplayOpenPage(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

}
