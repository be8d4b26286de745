/*
 * Runs a JDK HttpServer on the loopback address and points the adlist.url property at it, so
 * WebRequest.getAllAdsUrl reaches it. Each test sets answer before the fetch. The first test
 * checks which answers replace AppUtil.apps. The second fills a ListView through AppAdListAdapter
 * and waits for the icon to load over the same server.
 */
package com.mi.btspairgame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.btspairgame.R;
import com.mi.btspairgame.pair.AppUtil;
import com.mi.btspairgame.pair.LevelActivity;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdListTest {

    private HttpServer server;
    private String base;
    /**
     * volatile because the server's dispatcher thread reads what the test thread writes.
     */
    private volatile String answer;

    @Before
    public void startServer() throws Exception {
        // The path is relative to the working directory the tests run in.
        byte[] icon = Files.readAllBytes(Paths.get("stubs/adserver/icon1.png"));
        // Port 0 lets the system pick a free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // /icon.png gets the PNG bytes; any other path gets whatever answer holds when the
            // request arrives.
            byte[] body = exchange.getRequestURI().getPath().equals("/icon.png") ? icon : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every later call to WebRequest.getAllAdsUrl in this test returns this server's address.
        System.setProperty("adlist.url", base + "/app_list.json");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the property restores the default address for later tests.
        System.clearProperty("adlist.url");
    }

    @Test
    public void onlyAListWithSuccessOneReplacesApps() throws Exception {
        LevelActivity activity = Robolectric.buildActivity(LevelActivity.class).setup().get();
        answer = "{\"success\": 1, \"app_list\": [{\"app_name\": \"Red Square\"}]}";
        new AppAdFetchTask(activity).execute().get();
        // The reference is kept so the later checks can test that it is the same object.
        JSONArray fetched = AppUtil.apps;
        assertEquals("Red Square", fetched.getJSONObject(0).getString("app_name"));

        // An answer with success 0 and text that is not JSON must each leave the same array object
        // in place.
        for (String other : new String[] {"{\"success\": 0, \"app_list\": []}", "not json"}) {
            answer = other;
            new AppAdFetchTask(activity).execute().get();
            // other is the failure message, naming which answer replaced the list.
            assertSame(other, fetched, AppUtil.apps);
        }
        // With the server stopped, the request fails and WebRequest returns an empty string, which
        // must also leave apps unchanged.
        server.stop(0);
        new AppAdFetchTask(activity).execute().get();
        assertSame(fetched, AppUtil.apps);
    }

    /** The README's example: the fetched list goes into a ListView, a row an app. */
    @Test
    public void rowsShowEachAppWithItsIcon() throws Exception {
        // Registers PicassoProvider under the app's authority before any icon is loaded.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mi.btspairgame.com.squareup.picasso");
        answer = "{\"success\": 1, \"app_list\": [{\"app_name\": \"Red Square\", \"p_name\": \"com.example.redsquare\", "
                + "\"icon_url\": \"" + base + "/icon.png\"}]}";
        LevelActivity activity = Robolectric.buildActivity(LevelActivity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        // The override fills the list from AppUtil.apps once the task reports its result. 64 is
        // the icon size in pixels, as the width and height asserts below check.
        new AppAdFetchTask(activity) {
            @Override
            protected void onResult(String result) {
                list.setAdapter(new AppAdListAdapter(activity, AppUtil.apps, 64));
            }
        }.execute().get();
        // Runs the main-thread work the task posted, including onResult.
        shadowOf(Looper.getMainLooper()).idle();

        // The row is built straight from the adapter, without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Red Square", ((TextView) row.findViewById(R.id.txtAdAppTitle)).getText().toString());
        assertEquals("com.example.redsquare", ((TextView) row.findViewById(R.id.txtAdAppPackage)).getText().toString());
        ImageView logo = row.findViewById(R.id.imgAdAppLogo);
        assertEquals(64, logo.getLayoutParams().width);
        assertEquals(64, logo.getLayoutParams().height);
        // Polls up to 100 times. Each round sleeps 50 ms of real time for the download and idles
        // the looper 100 ms so posted results land, at most about five seconds in all.
        for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(logo.getDrawable());
        // The drawable keeps the bitmap's own width of 48 even though the view is 64 pixels
        // square.
        assertEquals(48, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }
}
