/*
 * Prints, rather than asserts, what each screen shows after 200 run steps. For each screen that is
 * the title and row count, each laid-out row's URL and image size or "no image", and the banner's
 * unit id and size. It then taps row 0 of the last screen opened and prints the chooser title, the
 * send intent, its stream URI and the saved image's size. Waits are fixed, so a slow download
 * prints "no image" instead of failing.
 */
package com.app.universal.amizadeamorecarinhocomimagens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import imagehosts.ImageHosts;

/**
 * The start (README): runs the app under Robolectric from its launcher, MainActivity, with the
 * image hosts' stand-in up; opens each screen from the menu and prints what it shows, then taps the
 * first row and prints the share that it opens. Surefire's test run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Banner container ids in menu order. The index is the menu item id, and the length sets how
     * many screens are opened.
     */
    private static final int[] BANNERS = {R.id.banner_03, R.id.banner_07, R.id.banner_12};

    @Test
    public void start() throws Exception {
        ImageHosts.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = null;
        for (int screen = 0; screen < BANNERS.length; screen++) {
            shadowOf(activity).clickMenuItem(screen);
            run(200);
            // The list is taken as the container's first child rather than by its id.
            list = (ListView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
            System.out.println(activity.getTitle() + ": " + list.getAdapter().getCount() + " rows");
            // getChildCount counts only laid-out rows, which can be fewer than the adapter's
            // count.
            for (int i = 0; i < list.getChildCount(); i++) {
                BitmapDrawable image = (BitmapDrawable) ((ImageView) list.getChildAt(i)).getDrawable();
                System.out.println("  row " + i + " " + list.getAdapter().getItem(i) + ": " + (image == null
                        ? "no image" : image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight()));
            }
            AdView ad = (AdView) ((ViewGroup) activity.findViewById(BANNERS[screen])).getChildAt(0);
            System.out.println("  banner " + ad.getAdUnitId() + ", " + ad.getAdSize().getWidth() + "x"
                    + ad.getAdSize().getHeight() + " dp");
        }
        // list still holds the last screen opened, the third one.
        list.performItemClick(list.getChildAt(0), 0, 0);
        run(200);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("Tap on row 0: " + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\n  "
                + send + " " + send.getParcelableExtra(Intent.EXTRA_STREAM) + ", "
                + new File(activity.getFilesDir(), ".img.jpg").length() + " bytes");
    }

    /** Lets the main looper and the downloads run for about ten milliseconds a step. */
    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep gives download threads wall time while the looper's clock moves on.
            // 200 steps are about 2 s of each.
            Thread.sleep(10);
        }
    }
}
