package app.api;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Text callback for {@link ApiClient#sendRequest}: hands the response body to
 * {@link #onSuccess(String)} and a failed request to {@link #onFailure(Throwable)}.
 */
public abstract class HttpCallback extends AsyncHttpResponseHandler {

    /**
     * Reports on the thread that made the callback, or on the main thread when that one has no
     * looper (a request sent from a screen's worker thread).
     */
    public HttpCallback() {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(TextHttpResponseHandler.getResponseString(responseBody, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
        onFailure(throwable);
    }

    public void onSuccess(String result) {
    }

    public void onFailure(Throwable t) {
        onError(t);
    }

    public void onError(Throwable t) {
    }
}
