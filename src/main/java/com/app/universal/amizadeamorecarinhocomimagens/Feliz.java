/*
 * Shows a fixed list of image URLs and, when a row is tapped, downloads that image and offers it
 * to other apps through a share chooser. onCreateView binds mStrings to an AdapterAll and maps
 * each row position to the same index in mStrings. That URL goes to a new DownloadFileAsync, which
 * writes the bytes to one file, .img.jpg, in the app's files directory. Its onPostExecute turns
 * that file into a FileProvider URI and grants read access before sharing. Every download
 * overwrites that file. Separately, onViewCreated posts loadBanner so an adaptive banner is sized
 * after layout, and the lifecycle callbacks pause, resume and destroy it.
 */
package com.app.universal.amizadeamorecarinhocomimagens;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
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

public class Feliz extends Fragment {
    ListView list;
    ProgressDialog pDialog;
    /**
     * Built in onCreateView from mStrings, so row positions and array indices match.
     */
    AdapterAll adapter;

    /**
     * Stays null until loadBanner runs, which is why onResume, onPause and onDestroy each check
     * for null first.
     */
    private AdView adView;
    /**
     * Looked up through the host activity rather than the inflated fragment view, so banner_12
     * must exist in the activity's layout.
     */
    private FrameLayout adContainerView;

    /**
     * The order here is the order of rows in the list, and a tapped row's position is used
     * directly as an index into this array.
     */
    String mStrings[] = new String[]{

            "https://images.example/gratid%C3%A3o/21-min.jpg",
            "https://images.example/gratid%C3%A3o/22-min.jpg",
            "https://images.example/gratid%C3%A3o/24-min.jpg",
            "https://images.example/gratid%C3%A3o/25-min.jpg",
            "https://images.example/gratid%C3%A3o/26-min.jpg",
            "https://images.example/gratid%C3%A3o/28-min.jpg",
            "https://images.example/gratid%C3%A3o/29-min.jpg",
            "https://images.example/gratid%C3%A3o/30-min.jpg",
            "https://images.example/gratid%C3%A3o/33-min.jpg",
            "https://images.example/gratid%C3%A3o/35-min.jpg",
            "https://images.example/gratid%C3%A3o/36-min.jpg",
            "https://images.example/gratid%C3%A3o/37-min.jpg",
            "https://images.example/gratid%C3%A3o/38-min.jpg",
            "https://images.example/gratid%C3%A3o/40-min.jpg",
            "https://images.example/gratid%C3%A3o/41-min.jpg",
            "https://images.example/gratid%C3%A3o/42-min.jpg",
            "https://images.example/gratid%C3%A3o/43-min.jpg",
            "https://images.example/gratid%C3%A3o/44-min.jpg",
            "https://images.example/gratid%C3%A3o/45-min.jpg",
            "https://images.example/gratid%C3%A3o/47-min.jpg",
            "https://images.example/gratid%C3%A3o/48-min.jpg",
            "https://images.example/gratid%C3%A3o/50-min.jpg",
            "https://images.example/gratid%C3%A3o/51-min.jpg",
            "https://images.example/gratid%C3%A3o/52-min.jpg",
            "https://images.example/gratid%C3%A3o/53-min.jpg",
            "https://images.example/gratid%C3%A3o/54-min.jpg",
            "https://images.example/gratid%C3%A3o/55-min.jpg",
            "https://images.example/gratid%C3%A3o/56-min.jpg",
            "https://images.example/gratid%C3%A3o/57-min.jpg",
            "https://images.example/gratid%C3%A3o/58-min.jpg",
            "https://images.example/gratid%C3%A3o/59-min.jpg",
            "https://images.example/gratid%C3%A3o/60-min.jpg",
            "https://images.example/gratid%C3%A3o/61-min.jpg",
            "https://images.example/gratid%C3%A3o/62-min.jpg",
            "https://images.example/gratid%C3%A3o/63-min.jpg",
            "https://images.example/gratid%C3%A3o/64-min.jpg",
            "https://images.example/gratid%C3%A3o/65-min.jpg",
            "https://images.example/gratid%C3%A3o/66-min.jpg",
            "https://images.example/gratid%C3%A3o/67-min.jpg",
            "https://images.example/gratid%C3%A3o/01-min.jpg",
            "https://images.example/gratid%C3%A3o/02-min.jpg",
            "https://images.example/gratid%C3%A3o/03-min.jpg",
            "https://images.example/gratid%C3%A3o/04-min.jpg",
            "https://images.example/gratid%C3%A3o/05-min.jpg",
            "https://images.example/gratid%C3%A3o/06-min.jpg",
            "https://images.example/gratid%C3%A3o/07-min.jpg",
            "https://images.example/gratid%C3%A3o/08-min.jpg",
            "https://images.example/gratid%C3%A3o/09-min.jpg",
            "https://images.example/gratid%C3%A3o/10-min.jpg",
            "https://images.example/gratid%C3%A3o/11-min.jpg",
            "https://images.example/gratid%C3%A3o/12-min.jpg",
            "https://images.example/gratid%C3%A3o/13-min.jpg",
            "https://images.example/gratid%C3%A3o/14-min.jpg",
            "https://images.example/gratid%C3%A3o/15-min.jpg",
            "https://images.example/gratid%C3%A3o/16-min.jpg",
            "https://images.example/gratid%C3%A3o/17-min.jpg",
            "https://images.example/gratid%C3%A3o/18-min.jpg",
            "https://images.example/gratid%C3%A3o/19-min.jpg",
            "https://images.example/gratid%C3%A3o/20-min.jpg",
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feliz, container, false);

        list = view.findViewById(R.id.list12);

        // Passing the same array to the adapter keeps position i of the list pointing at
        // mStrings[i] in the click handler below.
        adapter = new AdapterAll(getActivity(), mStrings);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String url = mStrings[i];
                // Each tap starts a separate task, and all of them write to the same file, so a
                // later download replaces an earlier one.
                new DownloadFileAsync().execute(url);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Feliz");
        adContainerView = getActivity().findViewById(R.id.banner_12);
        // Register the test device so it receives test ads.

        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList("8CA50D9B7394342C6294A05A87119B99")).build());

        // Posting defers loadBanner until the container has been laid out, so getAdSize can read a
        // real width instead of zero.
        adContainerView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner that onPause paused.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the fragment's own pause work runs.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    /** Called when the fragment is destroyed. */
    @Override
    public void onDestroy() {
        // Detaching the adapter lets the list drop its reference to the adapter before the
        // fragment goes away.
        list.setAdapter(null);
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void loadBanner() {


        // Create a new ad view.
        adView = new AdView(requireActivity());
        // The ad unit id comes from the string resource banner.
        adView.setAdUnitId(getString(R.string.banner));
        // Clearing the container first keeps only the newest AdView in it if loadBanner runs
        // again.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Request an anchored adaptive banner sized to the container width.
        AdSize adSize = getAdSize();
        // The size must be set before loadAd, because the request is made for this size.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Converts the container's width from pixels to density-independent units, which is what the
     * adaptive banner size expects.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // This is zero when the container has not been measured yet.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Dividing by density turns pixels into dp, and the cast truncates. For example, 1080 px
        // at density 2.75 gives 392.7, stored as 392.
        int adWidth = (int) (adWidthPixels / density);


            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);

    }
    /**
     * Does the same work as the list's click handler, but shows a loading toast first and takes
     * the position as an argument.
     */
    public void onItemClick(int position)
    {
        String url = mStrings[position];
        Toast.makeText(getActivity(), "Carregando Imagem...", Toast.LENGTH_LONG).show();
        new DownloadFileAsync().execute(url);
    }

    /**
     * Inner task bound to this fragment. getActivity() and getContext() are called on completion,
     * so nothing is shared once the fragment has been detached.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {


        /**
         * Set in onPostExecute to the application's files directory, which is created if it is
         * missing.
         */
        private File filesDir;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Toast.makeText(getActivity(), "Buscando Imagem...", Toast.LENGTH_SHORT).show();

        }


        @Override
        protected String doInBackground(String... aurl) {
            int count;
            try {
                // Only the first argument is used, so each execute call handles one URL.
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // The connection here is used only to read the content length, which URLConnection
                // reports as -1 when the server does not send it. The body is read through a
                // second connection opened by url.openStream below.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                // Try-with-resources closes both streams even when a read or write fails. The
                // output path is fixed, so any previous image is truncated and overwritten.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/.img.jpg")) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // The percentage is computed with long arithmetic before the cast. For
                        // example, 51200 bytes read of 102400 gives 5120000 / 102400 = 50.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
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

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress values are only logged and never shown to the user.
            Log.d("ANDRO_ASYNC", progress[0]);

        }

        @Override
        protected void onPostExecute(String error) {
            // The screen may have been left while the image downloaded; it then has nothing to
            // share from.
            if (getActivity() == null) {
                return;
            }
            // Any non-null result is the exception text from doInBackground, so nothing is shared
            // in that case.
            if (error != null) {
                Toast.makeText(getActivity(), "Não foi possível baixar a imagem", Toast.LENGTH_SHORT).show();
                return;
            }
            File imageDir = new File(getActivity().getFilesDir().getAbsolutePath() + "/");
            // Rebuilds the same path that doInBackground wrote to.
            File imageFile = new File(imageDir.getAbsolutePath() + "/.img.jpg");
            // FileProvider.getUriForFile throws IllegalArgumentException unless this authority
            // matches a provider declared for the app whose paths include this file.
            String authority = getContext().getPackageName() + ".provider";
            Log.d("ContentValues", "authority: " + authority);
            Uri imageUri = FileProvider.getUriForFile(
                    getContext(), authority,
                    imageFile);
            filesDir = App.getApplication().getFilesDir();
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }

            // Both setType and setDataAndType are applied, and the later setDataAndType call sets
            // the type used by the intent, image/JPEG.
            Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                    .setStream(imageUri)
                    .setType("text/html")
                    .getIntent()
                    .setAction(Intent.ACTION_SEND)
                    .setDataAndType(imageUri, "image/JPEG")
                    .putExtra(Intent.EXTRA_STREAM, imageUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Lists every activity that can receive this share intent, so each one can be given
            // access to the content URI up front.
            List<ResolveInfo> resInfoList = App.getApplication().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            // Grant every app that can handle the share access to the image.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                App.getApplication().grantUriPermission(packageName, imageUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // Wrapping the intent in a chooser lets the user pick the target app each time instead
            // of using a default.
            startActivity(Intent.createChooser(intent, "Selecione o aplicativo e Compartilhe sua mensagem "));

        }
    }


}
