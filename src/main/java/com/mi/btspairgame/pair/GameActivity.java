/*
 * Runs one round of the pair game. onCreate reads the level settings from AppUtil, deals a
 * shuffled list in which each face appears twice, and starts a one-second clock on the main-thread
 * handler. Clicks move cards through the shared fields firstUp and secondUp. A mismatch schedules
 * turnDown, and a full match or the clock reaching zero calls end. Once end has run, over blocks
 * further clicks, and onDestroy drops every pending callback.
 */
package com.mi.btspairgame.pair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.btspairgame.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pair game for the level chosen in LevelActivity: row × column face-down cards in
 * grid_column columns, and time seconds to match every pair. Each card's tag is its face number.
 */
public class GameActivity extends Activity implements View.OnClickListener {

    /**
     * Built while the activity is created, so it uses the main looper: tick and turnDown run
     * between clicks, never during one.
     */
    private final Handler handler = new Handler();
    /**
     * firstUp is the one face-up card still waiting for a partner. secondUp is set only while a
     * mismatched pair waits to turn down. Both are null when no unmatched card is showing.
     */
    private ImageView firstUp, secondUp;
    private TextView timeText;
    /**
     * matched grows by two per matched pair, and the game is won when it equals cardCount.
     */
    private int cardCount, matched, secondsLeft;
    /**
     * Uptime in milliseconds at which the next tick is scheduled.
     */
    private long nextTick;
    private boolean over;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The clock ends the game as a loss at zero. Otherwise it schedules the next tick 1000
            // ms after the previous scheduled time, not after now: from a start at 5000, ticks
            // fall at 6000 and 7000 even if one of them runs late at 7300.
            secondsLeft--;
            showTime();
            if (secondsLeft <= 0) {
                end(R.string.time_up);
            } else {
                nextTick += 1000;
                handler.postAtTime(this, nextTick);
            }
        }
    };

    // Turns an unmatched pair face down again.
    private final Runnable turnDown = new Runnable() {
        @Override
        public void run() {
            // This guard makes both calls harmless when nothing is pending: the call onClick makes
            // before every flip, and a delayed post that is no longer needed.
            if (secondUp != null) {
                firstUp.setImageResource(R.drawable.card_back);
                secondUp.setImageResource(R.drawable.card_back);
                firstUp = secondUp = null;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.game_activity);

        ((TextView) findViewById(R.id.game_level)).setText(getString(R.string.level, AppUtil.Level));
        timeText = findViewById(R.id.game_time);

        // For example, row 6 and column 3 give 18 cards.
        cardCount = AppUtil.row * AppUtil.column;
        List<Integer> faces = new ArrayList<>();
        for (int i = 0; i < cardCount; i++) {
            // i / 2 + 1 gives each face twice: i = 0 and 1 give 1, i = 2 and 3 give 2, so 18 cards
            // hold faces 1 to 9.
            faces.add(i / 2 + 1);
        }
        Collections.shuffle(faces);

        GridLayout grid = findViewById(R.id.game_grid);
        grid.setColumnCount(AppUtil.grid_column);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The width is split into grid_column + 1 shares and the height into rows + 2 shares, and
        // the smaller share wins. On a 1080×1920 screen with 3 columns and 18 cards, that is
        // min(270, 1920 / 8 = 240) = 240 px.
        int size = Math.min(metrics.widthPixels / (AppUtil.grid_column + 1),
                metrics.heightPixels / (cardCount / AppUtil.grid_column + 2));
        for (int face : faces) {
            ImageView card = new ImageView(this);
            card.setImageResource(R.drawable.card_back);
            // The Integer tag is what onClick compares between two cards and uses to name the face
            // drawable.
            card.setTag(face);
            card.setOnClickListener(this);
            grid.addView(card, size, size);
        }

        // showTime runs here so the full count shows before the first tick.
        secondsLeft = AppUtil.time;
        showTime();
        // Ticks are placed on whole seconds from the start, so slow frames don't stretch the clock.
        nextTick = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(tick, nextTick);
    }

    @Override
    public void onClick(View view) {
        // A card that is already up is ignored, so it cannot pair with itself. Matched cards lose
        // their listener and never get here.
        if (over || view == firstUp || view == secondUp) {
            return;
        }
        // A click during the 800 ms wait turns the mismatched pair down first. The delayed post
        // then finds secondUp null and does nothing.
        turnDown.run();
        ImageView card = (ImageView) view;
        // The face drawable is looked up by name, for example tag 3 gives card_3.
        card.setImageResource(getResources().getIdentifier("card_" + card.getTag(), "drawable", getPackageName()));
        if (firstUp == null) {
            firstUp = card;
        } else if (firstUp.getTag().equals(card.getTag())) {
            // A matched pair stays up and no longer responds.
            firstUp.setOnClickListener(null);
            card.setOnClickListener(null);
            // secondUp is already null here, because turnDown.run cleared it above.
            firstUp = null;
            matched += 2;
            // For example, 18 cards are won after nine matches.
            if (matched == cardCount) {
                // Levels 1 to 19 unlock the next one, so a win on level 20 writes no new row.
                if (AppUtil.Level < 20) {
                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                    db.unlockLevel(AppUtil.Level + 1);
                    db.close();
                }
                end(R.string.level_complete);
            }
        } else {
            // Both cards stay face up. Removing any earlier queued turnDown before posting gives
            // this pair its full 800 ms, instead of being turned down early by the stale post.
            secondUp = card;
            handler.removeCallbacks(turnDown);
            handler.postDelayed(turnDown, 800);
        }
    }

    private void showTime() {
        timeText.setText(getString(R.string.seconds_left, secondsLeft));
    }

    /** Stops the game and goes back to the one level screen, made anew so it reads the database. */
    private void end(int message) {
        // over is set first so that clicks arriving before finish completes are ignored. Removing
        // tick stops the clock.
        over = true;
        handler.removeCallbacks(tick);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // With CLEAR_TOP, the activities above an existing LevelActivity are cleared.
        startActivity(new Intent(this, LevelActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The null token removes every callback, tick and turnDown alike, so neither runs after
        // the screen is gone, for example after a back press in mid-game.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
