/*
 * Drives MainActivity through Robolectric by clicking the letter keys and reading the tile and
 * header views, which are looked up by resource name. start() builds a fresh activity and stores
 * it in a field that every helper reads. Saved preferences persist between start() calls within
 * one test, so a second start() or resumeAt() resumes a game the way reopening the app would. A
 * win only takes effect after the main looper runs on, so tests that win idle it for two seconds.
 * Hidden and revealed letters are told apart by their tile text colour.
 */
package com.melnora.henyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A tile whose letter is still unguessed has this text colour; a revealed tile is black.
     */
    private static final int HIDDEN = Color.parseColor("#45ff25");
    private static final int SHOWN = Color.BLACK;

    private MainActivity activity;

    @Before
    public void knowTheMedia() {
        // Each media source gets empty media info, so media players the activity creates can be
        // prepared without failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume before it is returned.
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts as if the app was left in round 2 on question qid, no key tapped. */
    private MainActivity resumeAt(int qid) {
        // commit() writes synchronously, so the activity started next can already read the values.
        prefs().edit().putString("round", "2").putString("item", String.valueOf(qid)).commit();
        return start();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("henyo", Context.MODE_PRIVATE);
    }

    private TextView view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String text(String name) {
        return view(name).getText().toString();
    }

    private TextView tile(int n) {
        return view("tile" + n + "_text_view");
    }

    private TextView key(char letter) {
        // Keys are numbered from 1 in alphabet order: 'A' maps to key1 and 'C' to key3.
        return view("key" + (letter - 'A' + 1) + "_text_view");
    }

    private void tap(String letters) {
        for (char letter : letters.toCharArray()) {
            key(letter).performClick();
        }
    }

    private String missingLetters(int count) {
        StringBuilder letters = new StringBuilder();
        // Walks up from A collecting letters absent from the answer; count must not exceed the
        // number of such letters, or the loop runs past Z.
        for (char c = 'A'; letters.length() < count; c++) {
            if (activity.hiddentext.indexOf(c) < 0) {
                letters.append(c);
            }
        }
        return letters.toString();
    }

    /** The answer's letters, each once, as a player taps them. */
    private String letters() {
        // Strips spaces and punctuation and keeps each letter's first appearance: HALO-HALO gives
        // HALO.
        return activity.hiddentext.replaceAll("[^A-Z]", "").chars().distinct()
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
    }

    private void winRound() {
        tap(letters());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void assertTilesOf(char letter, int colour) {
        int found = 0;
        // Every tile showing the letter must have the colour, and the number of such tiles must
        // equal the letter's occurrences in the answer, so a letter drawn twice or dropped fails.
        for (int n = 1; n <= 60; n++) {
            if (text("tile" + n + "_text_view").equals(String.valueOf(letter))) {
                assertEquals(colour, tile(n).getCurrentTextColor());
                found++;
            }
        }
        assertEquals(activity.hiddentext.chars().filter(c -> c == letter).count(), found);
    }

    @Test
    public void startsRoundOneWithHiddenAnswer() {
        start();
        assertEquals("ROUND: 1", text("round_text_view"));
        assertEquals("MISS: 0", text("miss_text_view"));
        // With the qid flag set, column 1 holds the category and column 2 holds the answer.
        assertEquals(activity.db.getItem(activity.itemNum, 1, true), text("category_text_view"));
        assertEquals(activity.hiddentext, activity.db.getItem(activity.itemNum, 2, true));
        for (char letter : letters().toCharArray()) {
            assertTilesOf(letter, HIDDEN);
        }
        assertEquals(String.valueOf(activity.itemNum), prefs().getString("item", null));
    }

    @Test
    public void guessShowsLetterDimsKeyAndCountsMiss() {
        start();
        char hit = activity.hiddentext.charAt(0);
        String miss = missingLetters(1);
        tap(hit + miss);
        assertTilesOf(hit, SHOWN);
        // A guessed key is dimmed to alpha 70 and stops taking clicks, whether it hit or missed.
        assertEquals(70, key(hit).getBackground().getAlpha());
        assertFalse(key(hit).isClickable());
        assertEquals("MISS: 1", text("miss_text_view"));
        // Taps are saved in order as one string, and misses are saved as a count in text.
        assertEquals(hit + miss, prefs().getString("keystream", null));
        assertEquals("1", prefs().getString("miss", null));
    }

    @Test
    public void winDeletesQuestionAndStartsNextRound() {
        start();
        int qid = activity.itemNum;
        tap(letters());
        // Once the last letter is found, the other keys lock at once, before the delayed next
        // round starts.
        assertFalse(key(missingLetters(1).charAt(0)).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The won question is deleted from the database, so it cannot be drawn again.
        assertEquals(0, activity.db.openDataBase().rawQuery("SELECT * FROM questions WHERE qid = ?",
                new String[] { String.valueOf(qid) }).getCount());
        assertEquals("ROUND: 2", text("round_text_view"));
        assertNotEquals(qid, activity.itemNum);
        assertEquals("2", prefs().getString("round", null));
    }

    @Test
    public void fifthMissEndsGameAndResetsRound() {
        start();
        winRound();
        // The round is won first so that the reset from round 2 back to "1" can be seen.
        tap(missingLetters(5));
        assertEquals("MISS: 5", text("miss_text_view"));
        for (char letter : letters().toCharArray()) {
            // When the game is lost, every letter is revealed and its key is locked.
            assertTilesOf(letter, SHOWN);
            assertFalse(key(letter).isClickable());
        }
        assertEquals(View.VISIBLE, view("playagain_text_view").getVisibility());
        assertEquals("1", prefs().getString("round", null));
    }

    @Test
    public void playAgainStartsRoundOneAfresh() {
        start();
        winRound();
        tap(missingLetters(5));
        view("playagain_text_view").performClick();
        assertEquals("ROUND: 1", text("round_text_view"));
        assertEquals("MISS: 0", text("miss_text_view"));
        assertEquals(View.INVISIBLE, view("playagain_text_view").getVisibility());
        assertTrue(key('A').isClickable());
        for (char letter : letters().toCharArray()) {
            assertTilesOf(letter, HIDDEN);
        }
    }

    @Test
    public void resumeBringsBackRoundQuestionMissesAndKeys() {
        start();
        winRound();
        char hit = activity.hiddentext.charAt(0);
        tap(hit + missingLetters(1));
        String answer = activity.hiddentext;
        // A second start builds a new activity from the saved preferences alone.
        start();
        assertEquals("ROUND: 2", text("round_text_view"));
        assertEquals(answer, activity.hiddentext);
        assertEquals("MISS: 1", text("miss_text_view"));
        assertEquals(70, key(hit).getBackground().getAlpha());
        assertFalse(key(hit).isClickable());
        assertTilesOf(hit, SHOWN);
    }

    @Test
    public void shortAnswerStartsOnRowTwoAndLongOneOnRowOne() {
        // The expected tiles fit rows of 15 with the spare width split, the extra one going right.
        // PHILIPPINE's 10 letters leave 5 spare, 2 before, so it starts on tile 16+2=18. EAGLE
        // leaves 5 before it, so it starts on tile 31+5=36.
        resumeAt(8); // PHILIPPINE / EAGLE: two lines, centred from row 2
        assertEquals("", text("tile17_text_view"));
        assertEquals("P", text("tile18_text_view"));
        assertEquals("E", text("tile36_text_view"));
        // Each call rewrites the preferences and builds a new activity, so one test covers both
        // layouts.
        resumeAt(6); // LEANING TOWER / OF PISA IN / ITALY: three lines from row 1
        assertEquals("L", text("tile2_text_view"));
        assertEquals("O", text("tile18_text_view"));
        assertEquals("I", text("tile36_text_view"));
    }

    @Test
    public void punctuationIsShownAndCountsAsFound() {
        resumeAt(4); // HALO-HALO
        // HALO-HALO's 9 characters start at tile 19 in row 2, which puts the hyphen on tile 23,
        // shown in black from the start.
        assertEquals("-", text("tile23_text_view"));
        assertEquals(SHOWN, tile(23).getCurrentTextColor());
        // Tapping only its letters wins, because punctuation already counts as found.
        tap("HALO");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("ROUND: 3", text("round_text_view"));
    }

    @Test
    public void linksOpenTheirPages() {
        start();
        ViewGroup header = (ViewGroup) view("round_text_view").getParent();
        // The header's children from index 4 onward are the three link views, in this order.
        String[] pages = { "fb://page/000000000000000",
                "https://play.google.com/store/apps/details?id=com.melnora.henyo",
                "https://play.google.com/store/apps/dev?id=0000000000000000000" };
        for (int i = 0; i < pages.length; i++) {
            header.getChildAt(4 + i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }
        // As on a phone: nothing takes the fb:// link, a browser takes the web page.
        String webPage = "https://www.facebook.com/000000000000000";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
        // With activity checking on, starting an intent that no installed activity resolves
        // throws, as on a phone, so the click must fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        header.getChildAt(4).performClick();
        assertEquals(webPage, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
