/*
 * Shows a list of remote images and lets the user share any of them, with an adaptive banner ad
 * placed in a container that belongs to the hosting activity. Tapping a row passes that row's URL
 * to DownloadFileAsync. The task downloads the image in the background into one fixed file in the
 * app's files directory, then wraps that file in a FileProvider URI and opens a share chooser.
 * Every download writes the same path, so each new download replaces the last image. The banner is
 * built only after the container's layout pass, and the lifecycle callbacks pass pause, resume and
 * destroy on to it.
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

public class Declaracao_de_amor extends Fragment {
    private AdView adView;
    private FrameLayout adContainerView;
    ProgressDialog pDialog;
    AdapterAll adapter;
    ListView list;
    /**
     * Row position is used directly as an index into this array, so a row and its URL stay matched
     * only while the adapter keeps the array order.
     */
    String[] mStrings = {
            "https://cdn.example/declaracao/23-min.jpg",
            "https://cdn.example/declaracao/24-min.jpg",
            "https://cdn.example/declaracao/25-min.jpg",
            "https://cdn.example/declaracao/26-min.jpg",
            "https://cdn.example/declaracao/27-min.jpg",
            "https://cdn.example/declaracao/28-min.jpg",
            "https://cdn.example/declaracao/29-min.jpg",
            "https://cdn.example/declaracao/30-min.jpg",
            "https://cdn.example/declaracao/31-min.jpg",
            "https://cdn.example/declaracao/32-min.jpg",
            "https://cdn.example/declaracao/33-min.jpg",
            "https://cdn.example/declaracao/35-min.jpg",
            "https://cdn.example/declaracao/36-min.jpg",
            "https://cdn.example/declaracao/37-min.jpg",
            "https://cdn.example/declaracao/38-min.jpg",
            "https://cdn.example/declaracao/39-min.jpg",
            "https://cdn.example/declaracao/40-min.jpg",
            "https://cdn.example/declaracao/41-min.jpg",
            "https://cdn.example/declaracao/43-min.jpg",
            "https://cdn.example/declaracao/44-min.jpg",
            "https://cdn.example/declaracao/45-min.jpg",
            "https://cdn.example/declaracao/47-min.jpg",
            "https://cdn.example/declaracao/49-min.jpg",
            "https://cdn.example/declaracao/50-min.jpg",
            "https://cdn.example/declaracao/51-min.jpg",
            "https://cdn.example/declaracao/52-min.jpg",
            "https://cdn.example/declaracao/53-min.jpg",
            "https://cdn.example/declaracao/55-min.jpg",
            "https://cdn.example/declaracao/56-min.jpg",
            "https://cdn.example/declaracao/57-min.jpg",
            "https://cdn.example/declaracao/59-min.jpg",
            "https://cdn.example/declaracao/60-min.jpg",
            "https://cdn.example/declaracao/61-min.jpg",
            "https://cdn.example/declaracao/62-min.jpg",
            "https://cdn.example/declaracao/63-min.jpg",
            "https://cdn.example/declaracao/64-min.jpg",
            "https://cdn.example/declaracao/65-min.jpg",
            "https://cdn.example/declaracao/67-min.jpg",
            "https://cdn.example/declaracao/68-min.jpg",
            "https://cdn.example/declaracao/70-min.jpg",
            "https://cdn.example/declaracao/71-min.jpg",
            "https://cdn.example/declaracao/72-min.jpg",
            "https://cdn.example/declaracao/73-min.jpg",
            "https://cdn.example/declaracao/74-min.jpg",
            "https://cdn.example/declaracao/75-min.jpg",
            "https://cdn.example/declaracao/76-min.jpg",
            "https://cdn.example/declaracao/77-min.jpg",
            "https://cdn.example/declaracao/79-min.jpg",
            "https://cdn.example/declaracao/80-min.jpg",
            "https://cdn.example/declaracao/82-min.jpg",
            "https://cdn.example/declaracao/83-min.jpg",
            "https://cdn.example/declaracao/84-min.jpg",
            "https://cdn.example/declaracao/85-min.jpg",
            "https://cdn.example/declaracao/01-min.jpg",
            "https://cdn.example/declaracao/02-min.jpg",
            "https://cdn.example/declaracao/03-min.jpg",
            "https://cdn.example/declaracao/04-min.jpg",
            "https://cdn.example/declaracao/06-min.jpg",
            "https://cdn.example/declaracao/07-min.jpg",
            "https://cdn.example/declaracao/10-min.jpg",
            "https://cdn.example/declaracao/11-min.jpg",
            "https://cdn.example/declaracao/12-min.jpg",
            "https://cdn.example/declaracao/14-min.jpg",
            "https://cdn.example/declaracao/15-min.jpg",
            "https://cdn.example/declaracao/16-min.jpg",
            "https://cdn.example/declaracao/17-min.jpg",
            "https://cdn.example/declaracao/19-min.jpg",
            "https://cdn.example/declaracao/20-min.jpg"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_declaracao_de_amor, container,
                false);

        list = v.findViewById(R.id.list7);
        // The adapter receives the same array the click listener indexes, so both always see the
        // same URLs.
        adapter = new AdapterAll(getActivity(), mStrings);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = mStrings[position];
                // Each tap starts a fresh task, because an AsyncTask instance can run only once.
                new DownloadFileAsync().execute(url);

            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Declaração de Amor");

        // The container is looked up in the activity rather than in this fragment's view, so it
        // must exist in the hosting activity's layout.
        adContainerView = getActivity().findViewById(R.id.banner_07);

        // This configuration is global to MobileAds and is set here, before loadBanner runs from
        // the posted runnable below, so it applies to that request.
        List<String> testDeviceIds = Arrays.asList("8CA50D9B7394342C6294A05A87119B99");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Posting defers loadBanner until the container has been laid out, so getAdSize can
        // usually read a real width.
        adContainerView.post(new Runnable() {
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
        // The ad is paused before the fragment's own pause handling runs.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter stops the list from holding on to it after the fragment is
        // destroyed.
        list.setAdapter(null);

        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void loadBanner() {

        // A new AdView is made on each call; removeAllViews below keeps the container at one ad
        // view.
        adView = new AdView(requireActivity());
        adView.setAdUnitId(getString(R.string.banner));

        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();

        // The size has to be set before loadAd, which reads it when the request is made.
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp and asks for an anchored adaptive banner of
     * that width in the current orientation.
     */
    private AdSize getAdSize() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // Container not laid out yet: fall back to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Truncating division to dp: a 1080 px container at density 2.625 gives 411.43, stored as
        // 411.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }


    /**
     * Does the same as the list's click listener for a given position, but first shows a longer
     * loading toast.
     */
    public void onItemClick(int position) {
        String url = mStrings[position];
        Toast.makeText(getActivity(), "Carregando Imagem...", Toast.LENGTH_LONG).show();
        new DownloadFileAsync().execute(url);

    }

    /**
     * An inner class, so it reaches the fragment's activity and context through getActivity and
     * getContext. Its result is null on success and the exception text on failure.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        /**
         * Set only in onPostExecute, to the application's files directory.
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

                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                // This first connection is used only to read the content length for progress; the
                // body is read through a second connection opened by url.openStream below.
                conexion.connect();

                // The server may not report a length, in which case URLConnection returns -1.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                // Both streams are closed by try-with-resources even when a read or write throws.
                // The output path must equal the one rebuilt in onPostExecute.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/.img.jpg")) {

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Percent of bytes so far: 51200 of 204800 bytes gives 51200 * 100 /
                        // 204800 = 25.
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
            // Progress is only written to the log; no progress UI is updated.
            Log.d("ANDRO_ASYNC", progress[0]);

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
            // Rebuilds the same path that doInBackground wrote, from the activity's files
            // directory.
            File imagePath = new File(getActivity().getFilesDir().getAbsolutePath() + "/");
            File newFile = new File(imagePath.getAbsolutePath() + "/.img.jpg");
            // The authority must match a FileProvider entry declared as the package name plus
            // ".provider". getUriForFile throws if no provider matches or the file lies outside
            // its configured paths.
            String authority = getContext().getPackageName() + ".provider";
            Log.d("ContentValues", "authority: " + authority);
            Uri uri = FileProvider.getUriForFile(getContext(), authority, newFile);
            filesDir = App.getApplication().getFilesDir();
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
            // setType sets "text/html" first, but the later setDataAndType replaces the type with
            // "image/JPEG". The stream extra is set twice to the same URI, and both read and write
            // grants go on the intent.
            Intent sendIntent = ShareCompat.IntentBuilder.from(getActivity())
                    .setStream(uri)
                    .setType("text/html")
                    .getIntent()
                    .setAction(Intent.ACTION_SEND)
                    .setDataAndType(uri, "image/JPEG")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Let every app that can handle the share read the image
            for (final ResolveInfo resolveInfo : App.getApplication().getPackageManager()
                    .queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                final String packageName = resolveInfo.activityInfo.packageName;
                // Grants read and write on the URI to each package found, in addition to the flags
                // carried by the intent.
                App.getApplication()
                        .grantUriPermission(packageName, uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // The chooser wraps the send intent, so the user picks a target app each time.
            // startActivity is the fragment's method, reached only after the getActivity check
            // above has passed.
            startActivity(Intent.createChooser(sendIntent, "Selecione o aplicativo e Compartilhe sua mensagem "));
        }


    }
}
