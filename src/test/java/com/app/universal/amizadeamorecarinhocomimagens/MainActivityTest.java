/*
 * Robolectric tests that drive MainActivity through its menu and check each of the three screens.
 * They cover the rows and their downloaded images, the banner's size and lifecycle, and the share
 * chooser a row opens. ImageHosts is started once so every image URL is answered from files under
 * ImageHosts.ROOT. Each test builds a new activity, and helpers open a screen, find its banner,
 * map a URL to its served file and run the main looper until a condition holds.
 */
package com.app.universal.amizadeamorecarinhocomimagens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import imagehosts.ImageHosts;

/** The app as it starts from its launcher, with the image hosts' and the ad service's stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MainActivityTest {
    /** Each screen: its menu item, title, list, banner container, and the URLs it lists. */
    static final class Screen {
        /**
         * The id MainActivity gives this screen's options-menu item. list and banner below are
         * view ids looked up on the activity.
         */
        final int menuItem;
        final String title;
        final int list;
        final int banner;
        final String[] urls;

        Screen(int menuItem, String title, int list, int banner, String[] urls) {
            this.menuItem = menuItem;
            this.title = title;
            this.list = list;
            this.banner = banner;
            this.urls = urls;
        }
    }

    /**
     * Rebuilt before every test.
     */
    private Screen[] screens;

    @BeforeClass
    public static void startImageHosts() throws Exception {
        // start() returns at once if the server is already up, and its proxy settings hold for the
        // whole JVM.
        ImageHosts.start();
    }

    @Before
    public void setUp() throws Exception {
        // The URLs are read from fresh fragment instances, so changing a screen's list changes
        // what these tests expect.
        screens = new Screen[] {
                new Screen(0, "Boa Noite", R.id.list3, R.id.banner_03, new Boa_noite().mStrings),
                new Screen(1, "Declaração de Amor", R.id.list7, R.id.banner_07, new Declaracao_de_amor().mStrings),
                new Screen(2, "Feliz", R.id.list12, R.id.banner_12, new Feliz().mStrings)};
        // androidx FileProvider caches its roots statically, and each test has a new files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void startsOnBoaNoiteAndOpensEachScreenWithItsRowsImagesAndBanner() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so the first screen
        // is laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // App is the manifest's application, so its static must hold Robolectric's application
        // object.
        assertSame(RuntimeEnvironment.getApplication(), App.getApplication());
        // The first screen needs no menu click.
        assertEquals("Boa Noite", activity.getTitle().toString());
        for (Screen screen : screens) {
            open(activity, screen);
            assertEquals(screen.title, activity.getTitle().toString());
            ListView list = activity.findViewById(screen.list);
            assertEquals(screen.urls.length, list.getAdapter().getCount());
            for (int i = 0; i < screen.urls.length; i++) {
                assertEquals(screen.urls[i], list.getAdapter().getItem(i));
            }
            // Only rows 0 and 1 are checked, because each screen's third URL has no served file
            // (see the failed-download test).
            for (int i = 0; i < 2; i++) {
                Bitmap served = BitmapFactory.decodeFile(served(screen.urls[i]).getPath());
                int row = i;
                // row is a final copy of i for the lambda. The wait ends once the row is laid out
                // and its download has set a drawable.
                idleUntil(() -> list.getChildAt(row) != null && ((ImageView) list.getChildAt(row)).getDrawable() != null);
                Bitmap shown = ((BitmapDrawable) ((ImageView) list.getChildAt(i)).getDrawable()).getBitmap();
                assertEquals(served.getWidth(), shown.getWidth());
                assertEquals(served.getHeight(), shown.getHeight());
            }
            AdView ad = banner(activity, screen);
            assertEquals(activity.getString(R.string.banner), ad.getAdUnitId());
            // In the ad library's test copy, isLoading is true from loadAd until destroy.
            assertTrue(ad.isLoading());
        }
    }

    @Test
    public void bannerTakesTheContainersWidthInDpOrTheDisplaysWhenItIsZeroWide() {
        // The first pass keeps the containers visible and 300 px wide. The second hides them, so
        // they measure zero wide.
        for (boolean zeroWide : new boolean[] {false, true}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                    .create().start().resume();
            MainActivity activity = controller.get();
            for (Screen screen : screens) {
                View container = activity.findViewById(screen.banner);
                // The width is set before visible(), so the first layout already uses it.
                container.getLayoutParams().width = 300;
                container.setVisibility(zeroWide ? View.GONE : View.VISIBLE);
            }
            controller.visible();
            for (Screen screen : screens) {
                open(activity, screen);
                // xhdpi: density 2, the display 640 px wide.
                assertEquals(zeroWide ? 320 : 150, banner(activity, screen).getAdSize().getWidth());
            }
        }
    }

    @Test
    public void leavingAScreenDetachesItsAdapterAndDestroysItsBanner() {
        // The controller is kept so the test can pause and resume the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (Screen screen : screens) {
            open(activity, screen);
            ListView list = activity.findViewById(screen.list);
            AdView ad = banner(activity, screen);
            // Pausing the activity must pause the banner. resume() comes before switching so the
            // next screen opens on a resumed activity.
            controller.pause();
            assertTrue(ad.isPaused());
            controller.resume();
            // Switches to the second screen when on the first, otherwise to the first.
            open(activity, screen == screens[0] ? screens[1] : screens[0]);
            assertNull(list.getAdapter());
            assertTrue(ad.isDestroyed());
        }
    }

    @Test
    public void pauseAndDestroyBeforeTheBannerLoads() {
        // No visible() here, so no layout pass runs before the activity is torn down.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .create().start().resume();
        ListView list = controller.get().findViewById(R.id.list3);
        controller.pause().stop().destroy();
        // After destroy the Boa Noite banner container must be empty and the list must have no
        // adapter.
        assertEquals(0, ((FrameLayout) controller.get().findViewById(R.id.banner_03)).getChildCount());
        assertNull(list.getAdapter());
    }

    @Test
    public void tappingARowSharesItsImageOnEachScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Screen screen : screens) {
            open(activity, screen);
            ListView list = activity.findViewById(screen.list);
            // Taps row 1 with position 1 and id 1, matching AdapterAll's ids.
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertEquals("Buscando Imagem...", ShadowToast.getTextOfLatestToast());
            assertShared(activity);
            // The shared file must equal the served file of row 1's URL byte for byte.
            assertArrayEquals(Files.readAllBytes(served(screen.urls[1]).toPath()), Files.readAllBytes(image(activity).toPath()));
        }
    }

    @Test
    public void onItemClickToastsAndSharesThatRowsImageOnEachScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Screen screen : screens) {
            open(activity, screen);
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // Calls the fragment's public onItemClick(int) by reflection, since the fragment is
            // only known as Fragment here.
            fragment.getClass().getMethod("onItemClick", int.class).invoke(fragment, 0);
            // showedToast looks at every toast since the last reset, so reset() at the end keeps
            // each screen's check separate.
            assertTrue(ShadowToast.showedToast("Carregando Imagem..."));
            assertShared(activity);
            assertArrayEquals(Files.readAllBytes(served(screen.urls[0]).toPath()), Files.readAllBytes(image(activity).toPath()));
            ShadowToast.reset();
        }
    }

    @Test
    public void aRecycledRowShowsNoImageOfTheUrlItHadBefore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list3);
        Adapter adapter = list.getAdapter();
        // One row moves on to a URL with no image before its first image has come, one after.
        ImageView pending = (ImageView) adapter.getView(1, null, list);
        // getView must reuse the view it is given. Row 1's download is still running when this row
        // moves to URL 2.
        assertSame(pending, adapter.getView(2, pending, list));
        ImageView shown = (ImageView) adapter.getView(0, null, list);
        idleUntil(() -> shown.getDrawable() != null);
        // This row already shows URL 0's image, and rebinding it to URL 2 must clear that.
        adapter.getView(2, shown, list);
        // A new row for URL 1 waits for that image. The 200 ms after it let the first, now
        // outdated, download of URL 1 finish too.
        ImageView other = (ImageView) adapter.getView(1, null, list);
        idleUntil(() -> other.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The outdated result must not land, because the row's tag is now URL 2, which has no
        // served file.
        assertNull(pending.getDrawable());
        assertNull(shown.getDrawable());
    }

    @Test
    public void aFailedDownloadIsToldAndSharesNoEarlierImageOnEachScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Screen screen : screens) {
            open(activity, screen);
            ListView list = activity.findViewById(screen.list);
            // A successful share comes first, so a chooser and a saved image already exist when
            // the failing download runs.
            list.performItemClick(list.getChildAt(0), 0, 0);
            assertShared(activity);
            assertFalse(served(screen.urls[2]).exists());
            list.performItemClick(list.getChildAt(2), 2, 2);
            idleUntil(() -> ShadowToast.showedToast("Não foi possível baixar a imagem"));
            // assertShared consumed the first chooser, so any activity started now would have to
            // come from the failed download.
            assertNull(shadowOf(activity).getNextStartedActivity());
            ShadowToast.reset();
        }
    }

    @Test
    public void leavingAScreenWhileItsImageDownloadsSharesNothing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Screen screen : screens) {
            open(activity, screen);
            ListView list = activity.findViewById(screen.list);
            list.performItemClick(list.getChildAt(0), 0, 0);
            // Leaves for another screen while row 0's download is still running.
            // executePendingTransactions applies the replace now instead of on the next looper
            // pass.
            shadowOf(activity).clickMenuItem(screen == screens[0] ? 1 : 0);
            activity.getSupportFragmentManager().executePendingTransactions();
            // The serial executor runs this after the download, once its result is posted.
            CountDownLatch downloaded = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
            assertTrue(downloaded.await(10, TimeUnit.SECONDS));
            // Runs the download's posted result. The screen has been left, so it must start
            // nothing.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    private static void open(MainActivity activity, Screen screen) {
        shadowOf(activity).clickMenuItem(screen.menuItem);
        // 100 ms of looper time lets the fragment commit and the first layout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static AdView banner(MainActivity activity, Screen screen) {
        FrameLayout container = activity.findViewById(screen.banner);
        // Exactly one banner view must sit in the container.
        assertEquals(1, container.getChildCount());
        return (AdView) container.getChildAt(0);
    }

    private static File served(String url) {
        Uri uri = Uri.parse(url);
        return new File(ImageHosts.ROOT, uri.getHost() + uri.getPath());
    }

    private static File image(MainActivity activity) {
        // The file name the share writes into the app's files dir.
        return new File(activity.getFilesDir(), ".img.jpg");
    }

    /** Waits for the download and checks the chooser that it starts for the downloaded file. */
    private static void assertShared(MainActivity activity) {
        // peek leaves the intent queued. getNext then consumes it, so later checks see only
        // activities started after this.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Selecione o aplicativo e Compartilhe sua mensagem ", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The FileProvider authority is the package name plus ".provider", with the files-dir root
        // named files.
        Uri uri = Uri.parse("content://com.app.universal.amizadeamorecarinhocomimagens.provider/files/.img.jpg");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The MIME type is compared exactly, capitals included.
        assertEquals("image/JPEG", send.getType());
        assertEquals(uri, send.getData());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masks out other flags. Both read and write grants must be set.
        assertEquals(grants, send.getFlags() & grants);
    }

    private static void idleUntil(BooleanSupplier condition) {
        // The deadline is 10 s of wall time. Each step advances the paused main looper 10 ms, so
        // results posted by download threads get run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
