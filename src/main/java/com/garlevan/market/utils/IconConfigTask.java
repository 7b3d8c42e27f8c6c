/*
 * Fetches a small remote settings file off the main thread. When its first line reads ON, the
 * second line becomes the result and the third is an image URL; that image is downloaded and saved
 * as the private file "icon". Otherwise "empty" is stored under urlKey. onPostExecute stores a
 * non-null result under urlKey on the main thread, and loadIconFile reads the saved image back.
 */
package com.garlevan.market.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class IconConfigTask extends AsyncTask<Void, Void, String> {

    private Context context;

    public IconConfigTask(Context context) {
        this.context = context;
    }

    public static Bitmap loadIconFile(Context context) {
        Bitmap bitmap = null;

        // Any failure, including a missing file, gives null instead of an exception.
        try {
            File file = context.getFileStreamPath("icon");
            FileInputStream fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch(Exception e){
        }

        return bitmap;
    }

    public static void saveBitmap(Bitmap bitmap, String imageName, Context context){
        // Writes a private PNG, replacing any earlier file of that name; PNG is lossless, so
        // the quality of 100 is ignored. The stream is closed even when compress throws.
        try (FileOutputStream fos = context.openFileOutput(imageName, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap downloadBitmap(String url){
        Bitmap bitmap = null;
        try {
            // Reads from the network on the calling thread; doInBackground calls it off the main
            // thread. Any failure gives null.
            InputStream inputStream = (InputStream)new URL(url).getContent();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch(Exception e){
        }

        return bitmap;
    }

    // The remote file holds a switch line, the url key and an icon url.
    @Override
    protected String doInBackground(Void... params) {
        String result = null;

        try {
            URL url = new URL("https://www.config-host.example/files/magic.txt");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // readLine returns null at the end of the stream, so an empty body throws here;
                // the outer catch logs it and result stays null.
                String adEnabled = bufferedReader.readLine();

                if(adEnabled.equals("ON")) {
                    result = bufferedReader.readLine();
                    String iconUrl = bufferedReader.readLine();
                    // When the download fails and gives a null bitmap, saveBitmap prints the
                    // failure instead of throwing.
                    Bitmap icon = downloadBitmap(iconUrl);
                    IconConfigTask.saveBitmap(icon, "icon", context);
                }
                else {
                    PrefsStore.putStringPref(context, "urlKey", "empty");
                }
            } finally {
                // Disconnects in finally, even when reading or saving fails.
                urlConnection.disconnect();
            }
        }
        catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result, from the off path or a failure, leaves any value already stored under
        // urlKey in place.
        if(result != null) {
            PrefsStore.putStringPref(context, "urlKey", result);
        }
    }
}
