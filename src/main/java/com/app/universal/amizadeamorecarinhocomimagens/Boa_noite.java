/*
 * Shows a scrolling list of night-greeting images taken from a fixed array of remote URLs, and
 * lets the user share any of them. Tapping a row downloads that image on an AsyncTask into one
 * hidden file in the activity's files directory. When the download finishes, the file is offered
 * to other apps through a FileProvider content URI and a chooser. The fragment also hosts an
 * adaptive anchored banner ad in a container that lives in the host activity. The banner is loaded
 * after layout, and the fragment's pause, resume and destroy callbacks drive it. The tapped row
 * position indexes mStrings directly, so the adapter's order must match the array's order.
 */
package com.app.universal.amizadeamorecarinhocomimagens;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

public class Boa_noite extends Fragment {
    ProgressDialog pDialog;
    /**
     * Assigned in onCreateView and cleared of its adapter in onDestroy.
     */
    ListView list;
    /**
     * Built from the same mStrings array the click handlers index, which keeps row positions and
     * URLs in step.
     */
    AdapterAll adapter;
    /**
     * Stays null until the posted loadBanner call runs, which is why onResume, onPause and
     * onDestroy check it before use.
     */
    private AdView adView;
    /**
     * Looked up in the activity's view tree, not this fragment's, so the host layout must contain
     * banner_03. It is set in onViewCreated before loadBanner reads its width.
     */
    private FrameLayout adContainerView;
    /**
     * Each entry is one list row, and row i downloads entry i. The entries are not in numeric file
     * order, so reordering them changes which image each row shows and shares.
     */
    String mStrings[] = {"https://storage.example/boa%20noite/n111.jpg",
            "https://storage.example/boa%20noite/n112.jpg",
            "https://storage.example/boa%20noite/n113.jpg",
            "https://storage.example/boa%20noite/n114.jpg",
            "https://storage.example/boa%20noite/n115.jpg",
            "https://storage.example/boa%20noite/n116.jpg",
            "https://storage.example/boa%20noite/n117.jpg",
            "https://storage.example/boa%20noite/n118.jpg",
            "https://storage.example/boa%20noite/n119.jpg",
            "https://storage.example/boa%20noite/n120.jpg",
            "https://storage.example/boa%20noite/n21-min.jpg",
            "https://storage.example/boa%20noite/n22-min.jpg",
            "https://storage.example/boa%20noite/n23-min.jpg",
            "https://storage.example/boa%20noite/n24-min.jpg",
            "https://storage.example/boa%20noite/n25-min.jpg",
            "https://storage.example/boa%20noite/n26-min.jpg",
            "https://storage.example/boa%20noite/n27-min.jpg",
            "https://storage.example/boa%20noite/n28-min.jpg",
            "https://storage.example/boa%20noite/n96.jpg",
            "https://storage.example/boa%20noite/n97.jpg",
            "https://storage.example/boa%20noite/n98.jpg",
            "https://storage.example/boa%20noite/n99.jpg",
            "https://storage.example/boa%20noite/n100.jpg",
            "https://storage.example/boa%20noite/n101.jpg",
            "https://storage.example/boa%20noite/n102.jpg",
            "https://storage.example/boa%20noite/n103.jpg",
            "https://storage.example/boa%20noite/n104.jpg",
            "https://storage.example/boa%20noite/n105.jpg",
            "https://storage.example/boa%20noite/n106.jpg",
            "https://storage.example/boa%20noite/n107.jpg",
            "https://storage.example/boa%20noite/n108.jpg",
            "https://storage.example/boa%20noite/n109.jpg",
            "https://storage.example/boa%20noite/n110.jpg",
            "https://storage.example/boa%20noite/n29-min.jpg",
            "https://storage.example/boa%20noite/n30-min.jpg",
            "https://storage.example/boa%20noite/n31-min.jpg",
            "https://storage.example/boa%20noite/n32-min.jpg",
            "https://storage.example/boa%20noite/n33-min.jpg",
            "https://storage.example/boa%20noite/n34-min.jpg",
            "https://storage.example/boa%20noite/n35-min.jpg",
            "https://storage.example/boa%20noite/n121.jpg",
            "https://storage.example/boa%20noite/n123.jpg",
            "https://storage.example/boa%20noite/n124.jpg",
            "https://storage.example/boa%20noite/n125.jpg",
            "https://storage.example/boa%20noite/n126.jpg",
            "https://storage.example/boa%20noite/n127.jpg",
            "https://storage.example/boa%20noite/n128.jpg",
            "https://storage.example/boa%20noite/n129.jpg",
            "https://storage.example/boa%20noite/n130.JPG",
            "https://storage.example/boa%20noite/n131.jpg",
            "https://storage.example/boa%20noite/n132.jpg",
            "https://storage.example/boa%20noite/n133.jpg",
            "https://storage.example/boa%20noite/n134.jpg",
            "https://storage.example/boa%20noite/n36-min.jpg",
            "https://storage.example/boa%20noite/n37-min.jpg",
            "https://storage.example/boa%20noite/n38-min.jpg",
            "https://storage.example/boa%20noite/n39-min.jpg",
            "https://storage.example/boa%20noite/n40-min.jpg",
            "https://storage.example/boa%20noite/n41-min.jpg",
            "https://storage.example/boa%20noite/n42-min.jpg",
            "https://storage.example/boa%20noite/n43-min.jpg",
            "https://storage.example/boa%20noite/n44-min-min.jpg",
            "https://storage.example/boa%20noite/n45-min.jpg",
            "https://storage.example/boa%20noite/n46-min.jpg",
            "https://storage.example/boa%20noite/n47-min.jpg",
            "https://storage.example/boa%20noite/n48-min.jpg",
            "https://storage.example/boa%20noite/n135.jpg",
            "https://storage.example/boa%20noite/n136.jpg",
            "https://storage.example/boa%20noite/n137.jpg",
            "https://storage.example/boa%20noite/n138.jpg",
            "https://storage.example/boa%20noite/n139.jpg",
            "https://storage.example/boa%20noite/n140.jpg",
            "https://storage.example/boa%20noite/n141.jpg",
            "https://storage.example/boa%20noite/n142.jpg",
            "https://storage.example/boa%20noite/n143.jpg",
            "https://storage.example/boa%20noite/n144.jpg",
            "https://storage.example/boa%20noite/n145.jpg",
            "https://storage.example/boa%20noite/n146.jpg",
            "https://storage.example/boa%20noite/n147.jpg",
            "https://storage.example/boa%20noite/n148.jpg",
            "https://storage.example/boa%20noite/n149.jpg",
            "https://storage.example/boa%20noite/n150.jpg",
            "https://storage.example/boa%20noite/n49-min.jpg",
            "https://storage.example/boa%20noite/n50-min.jpg",
            "https://storage.example/boa%20noite/n51-min.jpg",
            "https://storage.example/boa%20noite/n52-min.jpg",
            "https://storage.example/boa%20noite/n53-min.jpg",
            "https://storage.example/boa%20noite/n55-min.jpg",
            "https://storage.example/boa%20noite/n54-min.jpg",
            "https://storage.example/boa%20noite/n56-min.jpg",
            "https://storage.example/boa%20noite/n151.jpg",
            "https://storage.example/boa%20noite/n152.jpg",
            "https://storage.example/boa%20noite/n153.jpg",
            "https://storage.example/boa%20noite/n154.jpg",
            "https://storage.example/boa%20noite/n155.jpg",
            "https://storage.example/boa%20noite/n156.jpg",
            "https://storage.example/boa%20noite/n157.jpg",
            "https://storage.example/boa%20noite/n158.jpg",
            "https://storage.example/boa%20noite/n159.jpg",
            "https://storage.example/boa%20noite/n160.jpg",
            "https://storage.example/boa%20noite/n161.jpg",
            "https://storage.example/boa%20noite/n162.jpg",
            "https://storage.example/boa%20noite/n163.jpg",
            "https://storage.example/boa%20noite/n164.jpg",
            "https://storage.example/boa%20noite/n165.jpg",
            "https://storage.example/boa%20noite/n166.jpg",
            "https://storage.example/boa%20noite/n168.jpg",
            "https://storage.example/boa%20noite/n169.jpg",
            "https://storage.example/boa%20noite/n57-min.jpg",
            "https://storage.example/boa%20noite/n58-min.jpg",
            "https://storage.example/boa%20noite/n59-min.jpg",
            "https://storage.example/boa%20noite/n60-min.jpg",
            "https://storage.example/boa%20noite/n61-min.jpg",
            "https://storage.example/boa%20noite/n62-min.jpg",
            "https://storage.example/boa%20noite/n63-min.jpg",
            "https://storage.example/boa%20noite/n64-min.jpg",
            "https://storage.example/boa%20noite/n65-min.jpg",
            "https://storage.example/boa%20noite/n66-min.jpg",
            "https://storage.example/boa%20noite/n67-min.jpg",
            "https://storage.example/boa%20noite/n68-min.jpg",
            "https://storage.example/boa%20noite/n170.jpg",
            "https://storage.example/boa%20noite/n171.jpg",
            "https://storage.example/boa%20noite/n172.jpg",
            "https://storage.example/boa%20noite/n173.jpg",
            "https://storage.example/boa%20noite/n177.jpg",
            "https://storage.example/boa%20noite/n178.jpg",
            "https://storage.example/boa%20noite/n180.jpg",
            "https://storage.example/boa%20noite/n181.jpg",
            "https://storage.example/boa%20noite/n182.jpg",
            "https://storage.example/boa%20noite/n183.jpg",
            "https://storage.example/boa%20noite/n184.jpg",
            "https://storage.example/boa%20noite/n186.jpg",
            "https://storage.example/boa%20noite/n187.jpg",
            "https://storage.example/boa%20noite/n188.jpg",
            "https://storage.example/boa%20noite/n190.jpg",
            "https://storage.example/boa%20noite/n191.jpg",
            "https://storage.example/boa%20noite/n192.jpg",
            "https://storage.example/boa%20noite/n193.jpg",
            "https://storage.example/boa%20noite/n194.jpg",
            "https://storage.example/boa%20noite/n195.jpg",
            "https://storage.example/boa%20noite/n69-min.jpg",
            "https://storage.example/boa%20noite/n70-min.jpg",
            "https://storage.example/boa%20noite/n71-min.jpg",
            "https://storage.example/boa%20noite/n72-min.jpg",
            "https://storage.example/boa%20noite/n73.jpg",
            "https://storage.example/boa%20noite/n74.jpg",
            "https://storage.example/boa%20noite/n75.jpg",
            "https://storage.example/boa%20noite/n76.jpg",
            "https://storage.example/boa%20noite/n77.jpg",
            "https://storage.example/boa%20noite/n78.jpg",
            "https://storage.example/boa%20noite/n79.jpg",
            "https://storage.example/boa%20noite/n196.jpg",
            "https://storage.example/boa%20noite/n197.jpg",
            "https://storage.example/boa%20noite/n198.jpg",
            "https://storage.example/boa%20noite/n199.jpg",
            "https://storage.example/boa%20noite/n200.jpg",
            "https://storage.example/boa%20noite/n201.jpg",
            "https://storage.example/boa%20noite/n202.jpg",
            "https://storage.example/boa%20noite/n203.jpg",
            "https://storage.example/boa%20noite/n204.jpg",
            "https://storage.example/boa%20noite/n205.jpg",
            "https://storage.example/boa%20noite/n206.jpg",
            "https://storage.example/boa%20noite/n207.jpg",
            "https://storage.example/boa%20noite/n208.jpg",
            "https://storage.example/boa%20noite/n209.jpg",
            "https://storage.example/boa%20noite/n210.jpg",
            "https://storage.example/boa%20noite/n211.jpg",
            "https://storage.example/boa%20noite/n212.jpg",
            "https://storage.example/boa%20noite/n213.jpg",
            "https://storage.example/boa%20noite/n214.jpg",
            "https://storage.example/boa%20noite/n215.jpg",
            "https://storage.example/boa%20noite/n216.jpg",
            "https://storage.example/boa%20noite/n80.jpg",
            "https://storage.example/boa%20noite/n81.jpg",
            "https://storage.example/boa%20noite/n82.jpg",
            "https://storage.example/boa%20noite/n83.jpg",
            "https://storage.example/boa%20noite/n84.jpg",
            "https://storage.example/boa%20noite/n85.jpg",
            "https://storage.example/boa%20noite/n86.jpg",
            "https://storage.example/boa%20noite/n87.jpg",
            "https://storage.example/boa%20noite/n217.jpg",
            "https://storage.example/boa%20noite/n218.jpg",
            "https://storage.example/boa%20noite/n219.jpg",
            "https://storage.example/boa%20noite/n220.jpg",
            "https://storage.example/boa%20noite/n221.jpg",
            "https://storage.example/boa%20noite/n222.jpg",
            "https://storage.example/boa%20noite/n223.jpg",
            "https://storage.example/boa%20noite/n224.jpg",
            "https://storage.example/boa%20noite/n225.jpg",
            "https://storage.example/boa%20noite/n226.jpg",
            "https://storage.example/boa%20noite/n228.jpg",
            "https://storage.example/boa%20noite/n229.jpg",
            "https://storage.example/boa%20noite/n230.jpg",
            "https://storage.example/boa%20noite/n231.jpg",
            "https://storage.example/boa%20noite/n232.jpg",
            "https://storage.example/boa%20noite/n233.jpg",
            "https://storage.example/boa%20noite/n234.jpg",
            "https://storage.example/boa%20noite/n236.jpg",
            "https://storage.example/boa%20noite/n237.jpg",
            "https://storage.example/boa%20noite/n238.jpg",
            "https://storage.example/boa%20noite/n240.jpg",
            "https://storage.example/boa%20noite/n88.jpg",
            "https://storage.example/boa%20noite/n89.jpg",
            "https://storage.example/boa%20noite/n90.jpg",
            "https://storage.example/boa%20noite/n91.jpg",
            "https://storage.example/boa%20noite/n92.jpg",
            "https://storage.example/boa%20noite/n93.jpg",
            "https://storage.example/boa%20noite/n94.jpg",
            "https://storage.example/boa%20noite/n95.jpg",
            "https://storage.example/boa%20noite/n1-min.jpg",
            "https://storage.example/boa%20noite/n241.jpg",
            "https://storage.example/boa%20noite/n242.jpg",
            "https://storage.example/boa%20noite/n243.jpg",
            "https://storage.example/boa%20noite/n246.jpg",
            "https://storage.example/boa%20noite/n247.jpg",
            "https://storage.example/boa%20noite/n248.jpg",
            "https://storage.example/boa%20noite/n249.jpg",
            "https://storage.example/boa%20noite/n250.jpg",
            "https://storage.example/boa%20noite/n251.jpg",
            "https://storage.example/boa%20noite/n252.jpg",
            "https://storage.example/boa%20noite/n253.jpg",
            "https://storage.example/boa%20noite/n2-min.jpg",
            "https://storage.example/boa%20noite/n3-min.jpg",
            "https://storage.example/boa%20noite/n4-min.jpg",
            "https://storage.example/boa%20noite/n5-min.jpg",
            "https://storage.example/boa%20noite/n6-min.jpg",
            "https://storage.example/boa%20noite/n7-min.jpg",
            "https://storage.example/boa%20noite/n8-min.jpg",
            "https://storage.example/boa%20noite/n9-min.jpg",
            "https://storage.example/boa%20noite/n10-min.jpg",
            "https://storage.example/boa%20noite/n254.jpg",
            "https://storage.example/boa%20noite/n255.jpg",
            "https://storage.example/boa%20noite/n256.jpg",
            "https://storage.example/boa%20noite/n257.jpg",
            "https://storage.example/boa%20noite/n258.jpg",
            "https://storage.example/boa%20noite/n11-min-min.jpg",
            "https://storage.example/boa%20noite/n12-min.jpg",
            "https://storage.example/boa%20noite/n13-min.jpg",
            "https://storage.example/boa%20noite/n14-min.jpg",
            "https://storage.example/boa%20noite/n15-min.jpg",
            "https://storage.example/boa%20noite/n16-min.jpg",
            "https://storage.example/boa%20noite/n17-min.jpg",
            "https://storage.example/boa%20noite/n18-min.jpg",
            "https://storage.example/boa%20noite/n19-min.jpg",
            "https://storage.example/boa%20noite/n20-min.jpg",
            "https://storage.example/boa%20noite/n259.jpg",
            "https://storage.example/boa%20noite/n260.jpg",
            "https://storage.example/boa%20noite/n261.jpg",
            "https://storage.example/boa%20noite/n262.jpg",
            "https://storage.example/boa%20noite/n263.jpg",

            };

    /**
     * Inflates the fragment layout and binds the URL array to the list. Each tap then starts its
     * own download-and-share task.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View ll = inflater.inflate(R.layout.fragment_boa_noite, container, false);
        list = ll.findViewById(R.id.list3);
        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached.
        adapter = new AdapterAll(getActivity(), mStrings);
        list.setAdapter(adapter);
        // The lambda receives the row position as i. Because the adapter was built from mStrings,
        // mStrings[i] is the tapped image. Unlike onItemClick, this path shows no loading toast
        // before the task's own toast.
        list.setOnItemClickListener((adapterView, view, i, l) -> {
            String url = mStrings[i];
            // AsyncTask.execute runs tasks one after another on the default serial executor.
            // Several quick taps therefore queue up, and each one rewrites the same file and then
            // opens its own chooser.
            new DownloadFileAsync().execute(url);
        });
        return ll;
    }

    /**
     * Runs after onCreateView has returned the inflated view. It sets up the title and the banner
     * that sits outside this fragment's layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set again every time the view is recreated, for example when the user
        // returns from another fragment.
        getActivity().setTitle("Boa Noite");

        // The post call below dereferences this result, so it must not be null when the fragment
        // is shown.
        adContainerView = getActivity().findViewById(R.id.banner_03);

        // Set your test devices. Check your logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList("ABCDEF012345"))
        // to get test ads on this device."
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList("8CA50D9B7394342C6294A05A87119B99"))
                        .build());

        // Post in the parent's message queue to make sure the parent
        // lays out its children before we call loadBanner().
        adContainerView.post(
                new Runnable() {
                    // Runs on the UI thread after the container's parent has laid out, so
                    // getAdSize can read a real container width.
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });

    }

    @Override
    public void onResume() {
        // adView is still null when onResume comes before the posted loadBanner has run, which the
        // null check covers.
        super.onResume();
        // Resumes the banner that onPause paused.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the fragment's own pause handling, reversing the order used
        // in onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public  void onDestroy() {
        // Detaching the adapter drops the list's reference to it before the fragment is torn down.
        // This assumes onCreateView ran and set list.
        list.setAdapter(null);
        super.onDestroy();
        if (adView != null) {
            // Releases the banner created by the latest loadBanner call.
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Creates a fresh AdView, places it in the container, sizes it from the container width and
     * starts loading. Because of removeAllViews, the container holds only the newest banner, and
     * adView always points to that one.
     */
    private void loadBanner() {
        adView = new AdView(requireActivity());
        // The ad unit id comes from the banner string resource, so switching units only needs a
        // resource change.
        adView.setAdUnitId(getString(R.string.banner));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();

        // The Mobile Ads SDK requires both the unit id and the size to be set before loadAd is
        // called.
        adView.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }
    /**
     * Converts the container width from pixels to density-independent pixels and asks the SDK for
     * the matching anchored adaptive size. For example, 1080 px at density 2.75 gives 1080 / 2.75
     * = 392.7, which truncates to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Get the density of the screen to calculate the ad width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Density is the ratio of physical pixels to dp, for example 2.0 on a screen with two
        // pixels per dp.
        float density = outMetrics.density;

        // Calculate the ad width.
        float adWidthPixels = adContainerView.getWidth();

          // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            // If the container has not been laid out yet, for example with a screen width of 720
            // px at density 2.0, the fallback gives 360 dp, the full screen width.
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates rather than rounds, so the requested width never exceeds the
        // available space.
        int adWidth = (int) (adWidthPixels/density);

        // The SDK picks the banner height for this width and the device's current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(),adWidth);
    }
    /**
     * Follows the same download path as the list's click listener, but first shows a loading
     * toast. The position must lie within mStrings, or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public void onItemClick(int position){
        String url = mStrings[position];
        Toast.makeText(getActivity(), "Carregando Imagem...", Toast.LENGTH_LONG).show();
        // execute this when the downloader must be fired
        new DownloadFileAsync().execute(url);
    }


    /**
     * This inner class uses the enclosing fragment's getActivity() and getContext() in its
     * background and post-execute steps. If the fragment has been detached by then, the download
     * fails or nothing is shared.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        /**
         * Assigned only in onPostExecute, from the application's files directory.
         */
        private File filesDir;
        /**
         * Runs on the UI thread before doInBackground starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getActivity(), "Buscando Imagem...", Toast.LENGTH_SHORT).show();
        }

        /**
         * Only the first URL passed to execute is used. It returns null on success or the
         * exception text on failure, and onPostExecute branches on that result.
         */
        @Override
        protected String doInBackground(String... aurl) {
            int count;

            try {

                URL url = new URL(aurl[0]);
                // This first connection only supplies the content length. The image bytes are read
                // through a second request made by url.openStream below.
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // getContentLength reports -1 when the server sends no length. Here the value only
                // feeds the log line and the progress percentage.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                // Try-with-resources closes both streams even when reading or writing throws. The
                // output path is the same fixed hidden file every time, so each download replaces
                // the previous image.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(getActivity().getFilesDir().getAbsolutePath()+"/.img.jpg")) {

                    // Reads in 1 KB chunks. count holds how many bytes each read actually filled,
                    // which can be fewer than 1024.
                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // total is a long, so total*100 cannot overflow for large files. For
                        // example, 51200 bytes read of 204800 gives 5120000 / 204800 = 25 percent.
                        publishProgress(""+(int)((total*100)/lenghtOfFile));
                        // Only the first count bytes are written, so a short final chunk does not
                        // copy stale bytes left in the buffer.
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
            } catch (Exception e) {
                // A failed download comes back as its error, so onPostExecute shares no file.
                return e.toString();
            }
            // The result is null when the image was downloaded.
            return null;

        }
        /**
         * Runs on the UI thread with the percentage string from publishProgress. It only logs it.
         */
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC",progress[0]);
        }

        @Override
        protected void onPostExecute(String error) {
            // The screen may have been left while the image downloaded; it then has nothing to
            // share from.
            if (getActivity() == null) {
                return;
            }
            if (error != null) {
                Toast.makeText(getActivity(), "Não foi possível baixar a imagem", Toast.LENGTH_SHORT).show();
                return;
            }
            // Rebuilds the exact path doInBackground wrote to, so the two must stay identical.
            File parent = new File(getActivity().getFilesDir().getAbsolutePath()+"/");
            File imageFile = new File(parent.getAbsolutePath() + "/.img.jpg");
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the files directory. Otherwise FileProvider.getUriForFile throws
            // IllegalArgumentException.
            String authority = getContext().getPackageName() + ".provider";
            Log.d(ContentValues.TAG, "authority: " + authority);
            // Receiving apps get a content URI rather than a file path, so they can read the image
            // without direct access to this app's private storage.
            Uri imageUri = FileProvider.getUriForFile(getContext(), authority, imageFile);

            filesDir = App.getApplication().getFilesDir();
            // Creates the application's files directory if it does not exist yet.
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }

            // setDataAndType replaces the text/html type set just before it, so the final intent
            // type is image/JPEG. The URI is attached both as the stream and as EXTRA_STREAM, and
            // the flags grant read and write access to whichever app receives the intent.
            Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                    .setStream(imageUri)
                    .setType("text/html")
                    .getIntent()
                    .setAction(Intent.ACTION_SEND)
                    .setDataAndType(imageUri, "image/JPEG")
                    .putExtra(Intent.EXTRA_STREAM, imageUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Lists every activity that can handle this share intent and grants each package
            // access to the URI explicitly. This means the grant does not depend on the intent
            // flags reaching the app the user picks. Such grants stay in effect until they are
            // revoked.
            List<ResolveInfo> resInfoList = App.getApplication().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                App.getApplication().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // startActivity is called on the fragment, which needs it to be attached. The
            // getActivity check at the top of this method covers that.
            startActivity(Intent.createChooser(shareIntent, "Selecione o aplicativo e Compartilhe sua mensagem "));
        }
    }
}
