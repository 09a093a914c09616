/*
 * Performs one GET per call on its own thread, collects the status, headers and body, and posts
 * them to a main-looper Handler that picks onSuccess or onFailure. readAll is the shared stream
 * reader, also used by ServerRequest.
 */
package fenratra.emoticon.com.emoticon.utils.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** GET requests on a worker thread, answered on the main thread. */
public class AsyncHttpClient {
    private final Handler main = new Handler(Looper.getMainLooper());

    public void get(final String url, final AsyncHttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults mean no answer: if the connection throws before a response,
                // onFailure gets status 0 with null headers and body.
                int status = 0;
                Header[] headers = null;
                byte[] body = null;
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    status = connection.getResponseCode();
                    List<Header> list = new ArrayList<>();
                    for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
                        // The status line comes under a null key and is skipped; for a repeated
                        // header only its first value is kept.
                        if (e.getKey() != null) list.add(new BasicHeader(e.getKey(), e.getValue().get(0)));
                    }
                    headers = list.toArray(new Header[0]);
                    // From 400 up the body comes from the error stream, so onFailure still sees
                    // the server's message; a null error stream gives an empty array through
                    // readAll.
                    body = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                } catch (IOException e) {
                    error = e;
                }
                answer(handler, status, headers, body, error);
            }
        }).start();
    }

    private void answer(final AsyncHttpResponseHandler handler, final int status, final Header[] headers,
                        final byte[] body, final Throwable error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Only a 2xx answer with no exception succeeds; a 304, or a 500 with a body, both
                // go to onFailure.
                if (error == null && status >= 200 && status < 300) {
                    handler.onSuccess(status, headers, body);
                } else {
                    handler.onFailure(status, headers, body, error);
                }
            }
        });
    }

    /**
     * Reads to the end of the stream and always closes it, even when a read throws; null input
     * returns an empty array instead of throwing.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
