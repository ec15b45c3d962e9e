/*
 * Binds an array of image URLs to list rows. getView inflates a row or reuses a recycled one, tags
 * it with its URL and starts an ImageLoader. The loader's result is set on the main thread only if
 * the row still carries that URL. The view tag is the only state a row and its download share.
 */
package com.app.universal.amizadeamorecarinhocomimagens;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * The list adapter of the three screens: one row per URL, in array order, each showing the image
 * downloaded from its URL.
 */
public class AdapterAll extends BaseAdapter {
    private final Activity activity;
    /**
     * Indexed by list position. Count, item and id all come straight from this array, so rows keep
     * array order.
     */
    private final String[] data;

    public AdapterAll(Activity activity, String[] data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a click's id argument equals its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView != null ? (ImageView) convertView
                : (ImageView) activity.getLayoutInflater().inflate(R.layout.row, parent, false);
        // A row bound again to the URL it holds keeps its image or its download.
        if (data[position].equals(image.getTag())) {
            return image;
        }
        // A recycled row drops the image of its former URL, and a download that ends after the row
        // has moved on to another URL is not shown.
        image.setTag(data[position]);
        image.setImageDrawable(null);
        // The thread pool lets the rows' downloads run side by side; the default AsyncTask
        // executor would run them one at a time.
        new ImageLoader(image, data[position]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return image;
    }

    static class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView image;
        private final String url;

        ImageLoader(ImageView image, String url) {
            this.image = image;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... unused) {
            // Any failure gives null and leaves the row blank. This covers a malformed URL, a
            // network error or an HTTP error that makes openStream throw. decodeStream also
            // returns null for bytes it cannot decode.
            try (InputStream input = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The tag check drops a bitmap whose row has been rebound to another URL while this
            // download ran.
            if (bitmap != null && url.equals(image.getTag())) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
