/*
 * Runs each network job on a new thread and posts its outcome through a main-looper Handler, so
 * the listeners and the database save run on the main thread. downLoadEmotion fetches a picture to
 * the emoticon's systemPath, checks that it decodes, records its size and type, then saves it to
 * the library. requestOcrWord uploads a file's raw bytes and returns the trimmed reply text.
 * instance() makes a new object on each call, holding the application context.
 */
package fenratra.emoticon.com.emoticon.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.listener.OnDownLoadEmotionListener;
import fenratra.emoticon.com.emoticon.listener.OnOcrListener;
import fenratra.emoticon.com.emoticon.utils.http.AsyncHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads of net emoticons into the library, and text recognition of pictures; answers on the main thread. */
public class ServerRequest {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private ServerRequest(Context context) {
        this.context = context;
    }

    public static ServerRequest instance(Context context) {
        // getApplicationContext is stored, so the object never holds the caller's own context for
        // the later database call; a new ServerRequest is made on every call.
        return new ServerRequest(context.getApplicationContext());
    }

    /** Fetches downUrl into systemPath, stores the picture's size and saves it in the library (type 1). */
    public void downLoadEmotion(final Emotion emotion, final OnDownLoadEmotionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Made before the try so the failure path can delete whatever was written at
                // systemPath.
                File file = new File(emotion.getSystemPath());
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(emotion.getDownUrl()).openConnection();
                    // Any status but 200, even another 2xx, becomes an IOException, so it takes
                    // the same cleanup and onFail path as a network error.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // The whole body is buffered in memory before the file is opened; readAll also
                    // closes the stream.
                    byte[] picture = AsyncHttpClient.readAll(connection.getInputStream());
                    // Creates the save folder on first use; the result is ignored, and a folder
                    // that cannot be made shows up as the FileOutputStream's IOException.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(picture);
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode reads width and height from the header without
                    // allocating pixels; a file BitmapFactory cannot read leaves them
                    // non-positive, which the next check turns into a failure, so a saved error
                    // page is deleted.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    if (options.outWidth <= 0 || options.outHeight <= 0) {
                        throw new IOException("not a picture: " + emotion.getDownUrl());
                    }
                    emotion.setWidth(options.outWidth);
                    emotion.setHeight(options.outHeight);
                    emotion.setType(1);
                    // The save, the static isDbUpdate flag and onSuccess run together on the main
                    // thread, so the listener receives the emoticon already stored with its width,
                    // height and type.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            DbEmotionSave.getInstance(context).saveEmotion(emotion);
                            DbEmotionSave.isDbUpdate = true;
                            listener.onSuccess(emotion);
                        }
                    });
                } catch (IOException e) {
                    // Every failure, from connecting to decoding, deletes the file at systemPath,
                    // including a file already there from before.
                    file.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail();
                        }
                    });
                }
            }
        }).start();
    }

    /** Posts the picture to the text recognition service and answers its words. */
    public void requestOcrWord(final String imagePath, final OnOcrListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // null is the failure marker: it stays null for a non-200 reply and is set again
                // on an exception.
                String words = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(Constant.Ocr_Url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // The image is sent as a raw byte body, not as a multipart form.
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    try (OutputStream out = connection.getOutputStream()) {
                        // The whole image is read into memory and readAll closes the
                        // FileInputStream; a missing file throws and is reported through onFail.
                        out.write(AsyncHttpClient.readAll(new FileInputStream(imagePath)));
                    }
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Decoded as UTF-8 and trimmed; an empty reply still counts as success and
                        // delivers an empty string.
                        words = new String(AsyncHttpClient.readAll(connection.getInputStream()), "UTF-8").trim();
                    }
                } catch (IOException e) {
                    words = null;
                }
                // Copied to a final local because the posted Runnable can only capture effectively
                // final variables, and words is reassigned.
                final String result = words;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }
}
