/*
 * Tests the level screen through Robolectric. unlock records levels in the database before a
 * screen is built, and assertUnlocked checks all 20 buttons both ways. tap sends real touch
 * events, so a disabled button ignores it where performClick would not. Other tests cover what a
 * tap stores in AppUtil, the network alert dialog and isTablet at several screen sizes.
 */
package com.mi.btspairgame.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.mi.btspairgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    /**
     * The start: the host resolves the launcher activity from the manifest and starts it; a tap on
     * level 1 opens the game. Both screens go to PNG files under target/.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is limited to the app's own package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The activity is looked up in the manifest rather than named, so the test follows
        // whichever activity the manifest marks as launcher.
        String name = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity levels = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        // NATIVE graphics mode makes Robolectric draw real pixels into the bitmap.
        screenshot(levels, "target/level_screen.png");
        // A new database holds only the seeded level 1.
        assertUnlocked(levels, 1);

        tap(levels.findViewById(R.id.button_level_1));
        Intent game = shadowOf(levels).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        screenshot(Robolectric.buildActivity(GameActivity.class, game).setup().get(), "target/game_screen.png");
    }

    @Test
    public void recordedLevelsAreUnlocked() {
        unlock(3, 7);
        // Level 1 comes from the seed, levels 3 and 7 from the rows recorded here.
        assertUnlocked(Robolectric.buildActivity(LevelActivity.class).setup().get(), 1, 3, 7);
    }

    @Test
    public void tapOnUnlockedLevelSetsItAndOpensGame() {
        unlock(9);
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // 0 is a marker: the tap on locked level 2 must leave it as it is and start nothing.
        AppUtil.Level = 0;
        tap(levels.findViewById(R.id.button_level_2));
        assertEquals(0, AppUtil.Level);
        assertNull(shadowOf(levels).getNextStartedActivity());

        tap(levels.findViewById(R.id.button_level_9));
        // Level 9 gives 6 × 3 = 18 cards in 3 columns and 72 seconds.
        assertEquals(Arrays.asList(9, 6, 3, 3, 72),
                Arrays.asList(AppUtil.Level, AppUtil.row, AppUtil.column, AppUtil.grid_column, AppUtil.time));
        assertEquals(GameActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.slide_in_left, shadowOf(levels).getPendingTransitionEnterAnimationResourceId());
    }

    /** Ad setup in onCreate failed and left no interstitial: a level still opens the game. */
    @Test
    public void tapOpensGameWhenAdSetupFailed() {
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // Reflection sets the private field to null, as a failed setup would leave it.
        ReflectionHelpers.setField(levels, "interstitialAd", null);
        tap(levels.findViewById(R.id.button_level_1));
        assertEquals(GameActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkAlertCannotBeCancelled() {
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        levels.showNetworkAlert();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that cannot be cancelled stays open after a back press.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("OK", ((Button) dialog.findViewById(R.id.btnConOk)).getText().toString());
    }

    @Test
    public void isTabletOnLargeAndXlargeScreensOnly() {
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        // Each setQualifiers call switches the screen-size qualifier before the next check.
        RuntimeEnvironment.setQualifiers("normal");
        assertFalse(levels.isTablet(app));
        RuntimeEnvironment.setQualifiers("large");
        assertTrue(levels.isTablet(app));
        RuntimeEnvironment.setQualifiers("xlarge");
        assertTrue(levels.isTablet(app));
    }

    /**
     * GameActivityTest.play also calls this. Recording a level twice is harmless because
     * unlockLevel ignores conflicts.
     */
    static void unlock(int... levels) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (int level : levels) {
            db.unlockLevel(level);
        }
        db.close();
    }

    private static void assertUnlocked(Activity levels, Integer... unlocked) {
        // Every level from 1 to 20 is checked, so any level enabled without being listed also
        // fails.
        for (int level = 1; level <= 20; level++) {
            View button = levels.findViewById(levels.getResources().getIdentifier("button_level_" + level, "id", levels.getPackageName()));
            boolean expected = Arrays.asList(unlocked).contains(level);
            assertEquals("level " + level, expected, button.isEnabled());
            // The background's type tells an unlocked button from a locked one.
            assertEquals("level " + level, expected, button.getBackground() instanceof StateListDrawable);
        }
    }

    /** A finger's tap: a disabled view ignores it. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. DOWN at (1, 1)
        // and UP 50 ms later make a click inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // An enabled view may post its click instead of running it at once, so idling runs it
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
