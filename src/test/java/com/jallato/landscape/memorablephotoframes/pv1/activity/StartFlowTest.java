/*
 * Jobs "start", "home", "exit", "apps hub" and "full-screen house ad", run as a user runs them from
 * the launcher with the content server up (and down, and with no network).
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jallato.landscape.memorablephotoframes.AppHost;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.VersionResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartFlowTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private Application app;
    private ActivityController<StartActivity> started;
    private HttpServer failing;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        app = RuntimeEnvironment.getApplication();
        // a new process: nothing fetched, no ad shown yet
        SharedState.adsConfig = null;
        SharedState.adsDetails = null;
        AdManager.fullScreenAdIndex = 0;
        AdManager.houseAdIndex = 0;
        VersionResponse.forceUpdate = false;
        ContentServer.start();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
        if (failing != null) failing.stop(0);
    }

    /** A server in the content server's place that answers every request with status 500. */
    private void serveErrors() throws Exception {
        ContentServer.stop();
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
    }

    private StartActivity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        started = Robolectric.buildActivity(StartActivity.class, launch).setup();
        AppHost.idle(15);
        return started.get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Start: the interstitial has no fill, so the house ad comes, asked for result 100; its close
     * hands that back and Start goes on to the home screen, whose intent this returns.
     */
    private Intent openHome(StartActivity start) throws Exception {
        start.findViewById(R.id.layoutStart).performClick();
        AppHost.idle(2);
        ShadowActivity.IntentForResult adRequest = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(100, adRequest.requestCode);
        FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class, adRequest.intent).setup().get();
        AppHost.idle(10);
        assertEquals("Red Frames", text(ad.getWindow().getDecorView(), R.id.txtAppName));
        assertTrue(ad.findViewById(R.id.imgAppBanner).getBackground() instanceof BitmapDrawable);
        ad.findViewById(R.id.btnClose).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(100, shadowOf(ad).getResultCode());
        shadowOf(start).receiveResult(adRequest.intent, shadowOf(ad).getResultCode(), null);
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /**
     * Start with the server up: lists and banner from its configuration, a tap on an entry opens
     * its store page; Start goes through the house ad, whose close hands back the resultCode it was
     * given, on to the home screen; Back opens the exit screen, which follows the connectivity.
     */
    @Test
    public void startWithServer() throws Exception {
        StartActivity start = launch();
        RecyclerView top = start.findViewById(R.id.recyclerViewAdTop);
        RecyclerView bottom = start.findViewById(R.id.recyclerViewAdBottom);
        assertEquals(View.VISIBLE, start.findViewById(R.id.layoutAdTop).getVisibility());
        assertEquals(3, top.getAdapter().getItemCount());
        assertEquals(3, bottom.getAdapter().getItemCount());
        assertEquals("Green Mirror", text(bottom.getChildAt(2), R.id.txtAppName));
        assertTrue(start.findViewById(R.id.imgAd).getBackground() instanceof BitmapDrawable);
        assertTrue(FileHelper.getHomeAdDataDir(app).length() > 0);
        top.getChildAt(1).performClick();
        assertEquals(STORE + "com.example.bluesketch", shadowOf(start).getNextStartedActivity().getDataString());

        // a rotation: the recreated Start shows the same lists and goes on as the first one did
        AppHost.recreate(started);
        AppHost.idle(15);
        start = started.get();
        assertEquals(3, ((RecyclerView) start.findViewById(R.id.recyclerViewAdTop)).getAdapter().getItemCount());
        Intent home = openHome(start);
        // the server's version_code is the app's own (10), so no update
        assertFalse(home.getBooleanExtra("isUpdateAvailable", true));

        // Back: the exit screen lists the back entries of the same configuration
        start.onBackPressed();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        AppHost.idle(10);
        RecyclerView backList = exit.findViewById(R.id.recyclerViewAds);
        assertEquals(3, backList.getAdapter().getItemCount());
        assertEquals("Red Frames", text(backList.getChildAt(0), R.id.txtAppName));
        View noNetwork = exit.findViewById(R.id.noNetworkText);
        assertEquals(View.GONE, noNetwork.getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(2);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(2);
        assertEquals(View.GONE, noNetwork.getVisibility());
        exit.findViewById(R.id.imgClose).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(206, shadowOf(exit).getResultCode());
    }

    /**
     * Server down: the copy cached by the last good fetch fills the lists, none hides them; with no
     * network Start goes straight on to the home screen.
     */
    @Test
    public void startOffline() throws Exception {
        launch();
        ContentServer.stop();
        SharedState.adsConfig = null;
        SharedState.adsDetails = null;
        StartActivity start = launch();
        assertEquals(View.VISIBLE, start.findViewById(R.id.layoutAdBottom).getVisibility());
        assertEquals(3, ((RecyclerView) start.findViewById(R.id.recyclerViewAdTop)).getAdapter().getItemCount());
        // a server that answers with an error: the cached copy as well
        serveErrors();
        start = launch();
        assertEquals(View.VISIBLE, start.findViewById(R.id.layoutAdTop).getVisibility());
        failing.stop(0);

        // a configuration with no back-press list: Back leaves Start
        FileHelper.writeText(FileHelper.getHomeAdDataDir(app), "{\"advDetail\":[]}");
        start = launch();
        start.onBackPressed();
        assertTrue(start.isFinishing());

        assertTrue(FileHelper.getHomeAdDataDir(app).delete());
        start = launch();
        assertEquals(View.GONE, start.findViewById(R.id.layoutAdTop).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.layoutAdBottom).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.llAdView).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start = launch();
        start.findViewById(R.id.layoutStart).performClick();
        assertEquals(FirstActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Home: each entry opens its screen (the photo ones after the storage permission, asked for
     * first), the promo button rotates through the configuration's circle ads, the banner opens the
     * promo dialog; the update dialog; with no network the apps hub says so.
     */
    @Test
    public void homeEntries() throws Exception {
        Intent homeIntent = openHome(launch());
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class, homeIntent).setup().get();
        AppHost.idle(10);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        home.findViewById(R.id.linearStart).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        Store.read.clear();
        int[] entries = {R.id.linearStart, R.id.linearBlurShape, R.id.linearBWShape, R.id.linearPencilSketch, R.id.linearMirror, R.id.gallery};
        FirstActivity.EditMode[] modes = FirstActivity.EditMode.values();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == R.id.gallery) {
                home.findViewById(R.id.linearMotion).performClick();
                assertEquals(View.VISIBLE, home.findViewById(R.id.pop).getVisibility());
            }
            home.findViewById(entries[i]).performClick();
            assertEquals(PicsSelectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertEquals(modes[i], FirstActivity.launchMode);
        }
        // each entry read the device's photos, and closed what it read
        assertEquals(entries.length, Store.read.size());
        for (Cursor read : Store.read) assertTrue(read.isClosed());
        home.findViewById(R.id.linearMotion).performClick();
        home.findViewById(R.id.cam).performClick();
        assertEquals(MotionCameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, home.findViewById(R.id.pop).getVisibility());
        home.findViewById(R.id.linearMyAlbum).performClick();
        assertEquals(ViewAlbumActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.linearAppHub).performClick();
        ShadowActivity.IntentForResult hub = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppsHubActivity.class.getName(), hub.intent.getComponent().getClassName());
        assertEquals(600, hub.requestCode);
        home.findViewById(R.id.text_privacy).performClick();
        assertEquals("http://apps.example/privacy.html", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + app.getPackageName()));

        // promo button: the circle ads in turn, a tap opens the one shown
        TextView promoName = home.findViewById(R.id.promo_button_text);
        assertEquals("Red Frames", promoName.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Blue Sketch", promoName.getText().toString());
        home.findViewById(R.id.layoutPromo).performClick();
        assertEquals(STORE + "com.example.bluesketch", shadowOf(home).getNextStartedActivity().getDataString());

        // the banner's promo dialog: the entry after the one Start showed
        home.findViewById(R.id.imgAd).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        AppHost.idle(5);
        assertEquals("Blue Sketch", text(promo.getWindow().getDecorView(), R.id.txtAppName));
        promo.findViewById(R.id.btnInstall).performClick();
        assertEquals(STORE + "com.example.bluesketch", shadowOf(home).getNextStartedActivity().getDataString());
        promo.findViewById(R.id.imgClose).performClick();
        assertFalse(promo.isShowing());

        // the update flag as Start sends it when the server's version_code is above 10
        FirstActivity updating = Robolectric.buildActivity(FirstActivity.class,
                new Intent(homeIntent).putExtra("isUpdateAvailable", true)).setup().get();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(1);
        assertEquals(STORE + app.getPackageName(), shadowOf(updating).getNextStartedActivity().getDataString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.linearAppHub).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
    }

    /** The device's MediaStore, keeping each cursor it gives. */
    public static class Store extends AppHost.MediaStoreProvider {
        static final List<Cursor> read = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            read.add(cursor);
            return cursor;
        }
    }

    /**
     * Apps hub as home opens it: the house ad first (its close hands back the 0 it was given), the
     * tabs and lists from getAppsHub, a tap opens the store link; offline from its cached copy.
     */
    @Test
    public void appsHub() throws Exception {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class, openHome(launch())).setup().get();
        home.findViewById(R.id.linearAppHub).performClick();
        Intent hubIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        AppsHubActivity hub = Robolectric.buildActivity(AppsHubActivity.class, hubIntent).setup().get();
        Intent adIntent = shadowOf(hub).getNextStartedActivity();
        FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class, adIntent).setup().get();
        ad.findViewById(R.id.btnClose).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(0, shadowOf(ad).getResultCode());
        AppHost.idle(10);
        TabLayout tabs = hub.findViewById(R.id.tabViewPagerApps);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Photo", tabs.getTabAt(3).getText().toString());
        ViewPager pager = hub.findViewById(R.id.viewpagerApps);
        View page = pager.getChildAt(0);
        assertEquals("Red Frames", text(page, R.id.txtAppName));
        RecyclerView grid = page.findViewById(R.id.recyclerViewAdGridTop);
        assertEquals(2, grid.getAdapter().getItemCount());
        View item = grid.getChildAt(1);
        item.findViewById(R.id.layoutAd).performClick();
        String name = text(item, R.id.txtAppName);
        assertEquals(STORE + (name.equals("Red Frames") ? "com.example.redframes" : "com.example.bluesketch"),
                shadowOf(hub).getNextStartedActivity().getDataString());
        tabs.getTabAt(3).select();
        AppHost.idle(3);
        View photo = null;
        for (Fragment tab : hub.getSupportFragmentManager().getFragments()) {
            if (tab.getArguments().getInt("position") == 3) photo = tab.getView();
        }
        assertEquals("Red Frames", text(photo, R.id.txtAppName));
        assertEquals(2, ((RecyclerView) photo.findViewById(R.id.recyclerViewAdGridTop)).getAdapter().getItemCount());
        hub.findViewById(R.id.img_likeApp).performClick();
        assertEquals(STORE + app.getPackageName(), shadowOf(hub).getNextStartedActivity().getDataString());

        // a rotation: the recreated hub shows the same tabs
        ActivityController<AppsHubActivity> turned = Robolectric.buildActivity(AppsHubActivity.class, hubIntent).setup();
        AppHost.idle(10);
        AppHost.recreate(turned);
        AppHost.idle(15);
        assertEquals(4, ((TabLayout) turned.get().findViewById(R.id.tabViewPagerApps)).getTabCount());

        ContentServer.stop();
        hub = Robolectric.buildActivity(AppsHubActivity.class, hubIntent).setup().get();
        AppHost.idle(5);
        assertEquals(4, ((TabLayout) hub.findViewById(R.id.tabViewPagerApps)).getTabCount());
        // a server that answers with an error: the cached copy as well
        serveErrors();
        hub = Robolectric.buildActivity(AppsHubActivity.class, hubIntent).setup().get();
        AppHost.idle(5);
        assertEquals(4, ((TabLayout) hub.findViewById(R.id.tabViewPagerApps)).getTabCount());
    }
}
