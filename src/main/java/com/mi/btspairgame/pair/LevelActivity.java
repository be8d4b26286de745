/*
 * Shows the level-selection screen of a pairs game and sends the player into GameActivity with the
 * chosen level's settings. onCreate builds a full-screen layout with a banner ad, then creates an
 * interstitial ad without loading it. It then reads level numbers from the database and enables
 * the matching buttons. Each button click writes five static AppUtil fields (level, row, column,
 * grid_column, time) and then calls displayInterstitialR. That method loads the interstitial, and
 * its listener starts GameActivity when the ad is dismissed or fails, so the AppUtil fields are
 * always set before the game opens.
 */
package com.mi.btspairgame.pair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mi.btspairgame.R;

import java.io.IOException;

/**
 * Plain Activity with no saved state of its own; all level settings travel through static AppUtil
 * fields rather than Intent extras.
 */
public class LevelActivity extends Activity{
    /**
     * One field per level button, bound in onCreate. Only buttons whose number appears in the
     * level-status query are enabled and restyled; any others keep whatever state the layout gives
     * them.
     */
    Button level1Button, level2Button, level3Button, level4Button, level5Button, level6Button, level7Button, level8Button, level9Button, level10Button,
            level11Button, level12Button, level13Button, level14Button, level15Button, level16Button, level17Button, level18Button, level19Button, level20Button;

    /**
     * Stays null if anything in the ad-setup try block throws before its assignment;
     * displayInterstitialR and onDestroy both check for that.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created and loaded once in onCreate and released in onDestroy.
     */
    private AdView adView;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android rejects the request,
        // so these three calls keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.level_activity);

        // Ad setup failures are only logged, so the level screen still builds without ads. An
        // exception here can leave adView set but interstitialAd null.
        try{
            adView = new AdView(this, getString(R.string.BANNER_AD_PUB_ID), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.loadAd();
            // The interstitial is only constructed here; it is loaded afresh on each level click
            // in displayInterstitialR.
            interstitialAd = new InterstitialAd(this, getString(R.string.INTRESTITIAL_AD_PUB_ID));
        }catch (Exception e){
            e.printStackTrace();
        }

        TextView levelTitle = findViewById(R.id.level_title);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "JoeJack.ttf");
        levelTitle.setTypeface(typeface);

        // createDataBase is run here with an IOException that is only logged, so later queries run
        // against whatever database file is present.
        DatabaseHelper myDbHelper = new DatabaseHelper(getApplicationContext());

        try {
            myDbHelper.createDataBase();
        }catch (IOException ioe) {
            ioe.printStackTrace();
        }

        level1Button = findViewById(R.id.button_level_1);
        level2Button = findViewById(R.id.button_level_2);
        level3Button = findViewById(R.id.button_level_3);
        level4Button = findViewById(R.id.button_level_4);
        level5Button = findViewById(R.id.button_level_5);
        level6Button = findViewById(R.id.button_level_6);
        level7Button = findViewById(R.id.button_level_7);
        level8Button = findViewById(R.id.button_level_8);
        level9Button = findViewById(R.id.button_level_9);
        level10Button = findViewById(R.id.button_level_10);
        level11Button = findViewById(R.id.button_level_11);
        level12Button = findViewById(R.id.button_level_12);
        level13Button = findViewById(R.id.button_level_13);
        level14Button = findViewById(R.id.button_level_14);
        level15Button = findViewById(R.id.button_level_15);
        level16Button = findViewById(R.id.button_level_16);
        level17Button = findViewById(R.id.button_level_17);
        level18Button = findViewById(R.id.button_level_18);
        level19Button = findViewById(R.id.button_level_19);
        level20Button = findViewById(R.id.button_level_20);

        // A second helper instance runs createDataBase again; this is the one that is queried and
        // then closed after the loop.
        DatabaseHelper myDb = new DatabaseHelper(getApplicationContext());

        try {
            myDb.createDataBase();
        }catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // Each row carries a level number in its "lev" column; every level present in the result
        // is treated as unlocked.
        Cursor cursor = myDb.getLevelStatus();
        // Unlock every level recorded in the database
        if (cursor.moveToFirst()){
            do{
                // A value outside 1 to 20 matches no branch below and is ignored; a repeated value
                // just enables the same button again. For example, rows 1, 2 and 3 enable and
                // restyle the first three buttons.
                int id = cursor.getInt(cursor.getColumnIndex("lev"));

                if (id == 1) {
                    level1Button.setEnabled(true);
                    level1Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 2) {
                    level2Button.setEnabled(true);
                    level2Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 3) {
                    level3Button.setEnabled(true);
                    level3Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 4) {
                    level4Button.setEnabled(true);
                    level4Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 5) {
                    level5Button.setEnabled(true);
                    level5Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 6) {
                    level6Button.setEnabled(true);
                    level6Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 7) {
                    level7Button.setEnabled(true);
                    level7Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 8) {
                    level8Button.setEnabled(true);
                    level8Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 9) {
                    level9Button.setEnabled(true);
                    level9Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 10) {
                    level10Button.setEnabled(true);
                    level10Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 11) {
                    level11Button.setEnabled(true);
                    level11Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 12) {
                    level12Button.setEnabled(true);
                    level12Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 13) {
                    level13Button.setEnabled(true);
                    level13Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 14) {
                    level14Button.setEnabled(true);
                    level14Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 15) {
                    level15Button.setEnabled(true);
                    level15Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 16) {
                    level16Button.setEnabled(true);
                    level16Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 17) {
                    level17Button.setEnabled(true);
                    level17Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 18) {
                    level18Button.setEnabled(true);
                    level18Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 19) {
                    level19Button.setEnabled(true);
                    level19Button.setBackgroundResource(R.drawable.rate_selector);

                }
                if (id == 20) {
                    level20Button.setEnabled(true);
                    level20Button.setBackgroundResource(R.drawable.rate_selector);

                }

            }
            while (cursor.moveToNext());
        }


        // Both the cursor and its helper are closed once the loop ends; the buttons keep the
        // enabled state set above.
        cursor.close();
        myDb.close();


        // The twenty listeners differ only in their values. Because the AppUtil fields are static,
        // the most recent click wins. Levels come in pairs that share a grid, with the even level
        // getting less time: levels 1 and 2 both use 3 rows by 2 columns, which is 6 cells, with
        // time 15 and 13.
        level1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 1;
                AppUtil.row = 3;
                AppUtil.column = 2;
                // In every listener grid_column gets the same value as column.
                AppUtil.grid_column = 2;
                AppUtil.time = 15;
                displayInterstitialR();
            }
        });

        level2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 2;
                AppUtil.row = 3;
                AppUtil.column = 2;
                AppUtil.grid_column = 2;
                // Same 3 by 2 grid as level 1, with time lowered from 15 to 13.
                AppUtil.time = 13;
                displayInterstitialR();
            }
        });

        level3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 3;
                AppUtil.row = 4;
                AppUtil.column = 2;
                AppUtil.grid_column = 2;
                // The grid grows to 4 by 2, which is 8 cells, and the time rises to 25.
                AppUtil.time = 25;
                displayInterstitialR();
            }
        });

        level4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 4;
                AppUtil.row = 4;
                AppUtil.column = 2;
                AppUtil.grid_column = 2;
                AppUtil.time = 18;
                displayInterstitialR();
            }
        });

        level5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 5;
                AppUtil.row = 5;
                AppUtil.column = 2;
                AppUtil.grid_column = 2;
                AppUtil.time = 30;
                displayInterstitialR();
            }
        });

        level6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 6;
                AppUtil.row = 5;
                AppUtil.column = 2;
                AppUtil.grid_column = 2;
                AppUtil.time = 23;
                displayInterstitialR();
            }
        });

        level7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 7;
                AppUtil.row = 6;
                AppUtil.column = 2;
                AppUtil.grid_column = 2;
                AppUtil.time = 40;
                displayInterstitialR();
            }
        });

        level8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 8;
                AppUtil.row = 6;
                AppUtil.column = 2;
                AppUtil.grid_column = 2;
                AppUtil.time = 32;
                displayInterstitialR();
            }
        });

        level9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 9;
                AppUtil.row = 6;
                // From level 9 the grid widens to 3 columns: 6 by 3 gives 18 cells, with time 72.
                AppUtil.column = 3;
                AppUtil.grid_column = 3;
                AppUtil.time = 72;
                displayInterstitialR();
            }
        });

        level10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 10;
                AppUtil.row = 6;
                AppUtil.column = 3;
                AppUtil.grid_column = 3;
                AppUtil.time = 66;
                displayInterstitialR();
            }
        });

        level11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 11;
                AppUtil.row = 6;
                // 6 by 4 gives 24 cells, with time 84.
                AppUtil.column = 4;
                AppUtil.grid_column = 4;
                AppUtil.time = 84;
                displayInterstitialR();
            }
        });

        level12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 12;
                AppUtil.row = 6;
                AppUtil.column = 4;
                AppUtil.grid_column = 4;
                AppUtil.time = 78;
                displayInterstitialR();
            }
        });

        level13Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 13;
                // 8 by 3 gives the same 24 cells as level 11, in a taller and narrower shape, with
                // the same time of 84.
                AppUtil.row = 8;
                AppUtil.column = 3;
                AppUtil.grid_column = 3;
                AppUtil.time = 84;
                displayInterstitialR();
            }
        });

        level14Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 14;
                AppUtil.row = 8;
                AppUtil.column = 3;
                AppUtil.grid_column = 3;
                AppUtil.time = 78;
                displayInterstitialR();
            }
        });

        level15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 15;
                // 7 by 4 gives 28 cells, with time 98.
                AppUtil.row = 7;
                AppUtil.column = 4;
                AppUtil.grid_column = 4;
                AppUtil.time = 98;
                displayInterstitialR();
            }
        });

        level16Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 16;
                AppUtil.row = 7;
                AppUtil.column = 4;
                AppUtil.grid_column = 4;
                AppUtil.time = 94;
                displayInterstitialR();
            }
        });

        level17Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 17;
                AppUtil.row = 8;
                AppUtil.column = 4;
                AppUtil.grid_column = 4;
                AppUtil.time = 118;
                displayInterstitialR();
            }
        });

        level18Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 18;
                AppUtil.row = 8;
                AppUtil.column = 4;
                AppUtil.grid_column = 4;
                AppUtil.time = 112;
                displayInterstitialR();
            }
        });

        level19Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 19;
                AppUtil.row = 8;
                // The largest grid, 8 by 5, gives 40 cells, with time 134. Every row times column
                // product across the twenty levels is even.
                AppUtil.column = 5;
                AppUtil.grid_column = 5;
                AppUtil.time = 134;
                displayInterstitialR();
            }
        });

        level20Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.Level = 20;
                AppUtil.row = 8;
                AppUtil.column = 5;
                AppUtil.grid_column = 5;
                // Same 40-cell grid as level 19, with time cut from 134 to 120.
                AppUtil.time = 120;
                displayInterstitialR();
            }
        });

    }

    /**
     * Reads the screen size bits from the given context's configuration rather than from this
     * activity's own resources.
     */
    public boolean isTablet(Context context) {
        // Together with the LARGE check this returns true for the large and xlarge size buckets
        // only.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Only delegates to the default back behaviour, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both ad objects are released before super.onDestroy; the null checks cover the case where ad
     * setup in onCreate failed.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * Each click starts a new interstitial load and installs a fresh listener, replacing the
     * previous one. The game opens only through that listener, either when the ad is dismissed or
     * when it fails. When ad setup in onCreate failed there is no interstitial, and the game opens
     * through the error path at once.
     */
    public void displayInterstitialR() {
        // Calls the listener's onError directly with null arguments. onError never reads its
        // arguments, so the nulls go unused, and GameActivity starts at once.
        if (interstitialAd == null) {
            new LevelInterstitialListener().onError(null, null);
            return;
        }
        // Every tap triggers a new load, so repeated taps each request an ad and each install
        // their own listener object in place of the last.
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new LevelInterstitialListener());
    }

    /**
     * Inner class, so it uses the enclosing activity for startActivity and
     * overridePendingTransition and reads the outer interstitialAd field.
     */
    class LevelInterstitialListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // The game is reached only through this path or onError. GameActivity reads its level
            // settings from the static fields set by the click handler, not from this Intent.
            Intent activityChangeIntent = new Intent(getApplicationContext(), GameActivity.class);
            startActivity(activityChangeIntent);
            // overridePendingTransition has to follow startActivity to apply the slide animations
            // to that transition.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Same launch as onInterstitialDismissed, so a failed or unavailable ad never blocks
            // entry to the game.
            Intent activityChangeIntent = new Intent(getApplicationContext(), GameActivity.class);
            startActivity(activityChangeIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The ad is shown as soon as it loads. The game only starts after the user dismisses
            // it, through onInterstitialDismissed.
            interstitialAd.show();
        }

        /**
         * These three callbacks need no action; the game launch hangs only on dismissal or error.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }
    }

    /**
     * Builds a blocking alert whose only way out ends the whole process.
     */
    public void showNetworkAlert() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_No_Border);
        // Not cancelable, so back presses and outside touches cannot close it; the OK button is
        // the only exit.
        dialog.setCancelable(false);
        // The title feature must be requested before setContentView is called on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflating with a null root means the layout_ parameters on the XML root element are not
        // applied; the dialog window sizes the view instead.
        View view = LayoutInflater.from(this).inflate(R.layout.network_alert_dialog, null);
        Button btnConOk = view.findViewById(R.id.btnConOk);
        btnConOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System.exit(0) ends the whole process, not just this dialog or activity.
                System.exit(0);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
}
