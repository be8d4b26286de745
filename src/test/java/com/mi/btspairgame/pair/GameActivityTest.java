/*
 * Drives GameActivity through Robolectric the way a player would. play() records the level, taps
 * its button on the level screen and builds the game from the intent that tap started. matchAll
 * clicks pairs by tag. Advancing the main looper with idleFor runs the clock and turnDown, and
 * recordedLevels reads the rows back from the database.
 */
package com.mi.btspairgame.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mi.btspairgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void matchingEveryPairWinsAndUnlocksNextLevel() {
        GameActivity game = play(1).get();
        matchAll(game);
        assertTrue(game.isFinishing());
        assertEquals("Level complete!", ShadowToast.getTextOfLatestToast());
        // Level 1 comes from onCreate's seed and level 2 from the win.
        assertEquals(Arrays.asList(1, 2), recordedLevels());

        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Building the level screen from the returned intent checks that it reads the new unlock.
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class, back).setup().get();
        assertTrue(levels.findViewById(R.id.button_level_2).isEnabled());
    }

    @Test
    public void winningLevel20RecordsNothingNew() {
        GameActivity game = play(20).get();
        // 40 cards make 20 pairs.
        assertEquals(40, cards(game).size());
        matchAll(game);
        assertTrue(game.isFinishing());
        // Level 20 is there only because play() recorded it; the win adds nothing.
        assertEquals(Arrays.asList(1, 20), recordedLevels());
    }

    @Test
    public void twoDifferentCardsTurnBackDown() {
        List<ImageView> cards = cards(play(1).get());
        ImageView first = cards.get(0);
        // Each face occurs exactly twice, so if card 1 matches card 0, card 2 cannot.
        ImageView other = cards.get(1).getTag().equals(first.getTag()) ? cards.get(2) : cards.get(1);
        first.performClick();
        // The repeated click is ignored, so first stays the only card up instead of pairing with
        // itself.
        first.performClick();
        other.performClick();
        assertNotEquals(R.drawable.card_back, face(first));
        assertNotEquals(R.drawable.card_back, face(other));
        // One second passes turnDown's 800 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.card_back, face(first));
        assertEquals(R.drawable.card_back, face(other));
    }

    @Test
    public void clockRunningOutLosesAndRecordsNothing() {
        GameActivity game = play(1).get();
        // Level 1 allows 15 seconds: after 14 ticks one second remains, and the 15th tick ends the
        // game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(game.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(game.isFinishing());
        assertEquals("Time is up!", ShadowToast.getTextOfLatestToast());
        ImageView card = cards(game).get(0);
        // over blocks the click, so the card stays face down.
        card.performClick();
        assertEquals(R.drawable.card_back, face(card));
        assertEquals(Arrays.asList(1), recordedLevels());
    }

    @Test
    public void leavingTheGameStopsTheClock() {
        ActivityController<GameActivity> controller = play(1);
        GameActivity game = controller.get();
        game.onBackPressed();
        // destroy runs onDestroy, which removes the pending tick. Without that, the 20-second idle
        // would reach time-up at 15 s and show a toast.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** Opens the level as a player does: unlocked, tapped on the level screen. */
    private static ActivityController<GameActivity> play(int level) {
        // Recording the level first makes its button enabled.
        LevelActivityTest.unlock(level);
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // Buttons are found by their id name, button_level_N.
        levels.findViewById(levels.getResources().getIdentifier("button_level_" + level, "id", levels.getPackageName())).performClick();
        // Runs the click's posted work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // setup() takes the activity through create, start and resume, so the cards are dealt and
        // the clock is running.
        return Robolectric.buildActivity(GameActivity.class, shadowOf(levels).getNextStartedActivity()).setup();
    }

    /**
     * The cards come back in grid order, which is the shuffled order.
     */
    private static List<ImageView> cards(GameActivity game) {
        ViewGroup grid = game.findViewById(R.id.game_grid);
        List<ImageView> cards = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cards.add((ImageView) grid.getChildAt(i));
        }
        return cards;
    }

    private static void matchAll(GameActivity game) {
        List<ImageView> cards = cards(game);
        for (ImageView card : cards) {
            for (ImageView twin : cards) {
                // hasOnClickListeners turns false once a card is matched, so each pair is clicked
                // only once even though both cards meet the other as twin.
                if (twin != card && twin.getTag().equals(card.getTag()) && card.hasOnClickListeners()) {
                    card.performClick();
                    twin.performClick();
                    assertEquals(face(card), face(twin));
                }
            }
        }
    }

    private static int face(ImageView card) {
        // The shadow drawable records the resource id it was created from, so it can be compared
        // with R.drawable.card_back.
        return shadowOf(card.getDrawable()).getCreatedFromResId();
    }

    private static List<Integer> recordedLevels() {
        // A new helper opens the same levels.db the game wrote.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        List<Integer> levels = new ArrayList<>();
        try (Cursor cursor = db.getLevelStatus()) {
            while (cursor.moveToNext()) {
                levels.add(cursor.getInt(0));
            }
        }
        db.close();
        return levels;
    }
}
