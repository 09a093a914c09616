package fenratra.emoticon.com.emoticon.utils.http;

import org.apache.http.Header;

/** The answer to an AsyncHttpClient request, on the main thread. */
public abstract class AsyncHttpResponseHandler {
    /** A 2xx answer; nothing is done with it here. */
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    /** Any other answer, or no answer (statusCode 0). */
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
