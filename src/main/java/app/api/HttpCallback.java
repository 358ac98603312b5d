package app.api;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Text callback for {@link ApiClient#sendRequest}: hands the response body to
 * {@link #onSuccess(String)} and a failed request to {@link #onFailure(Throwable)}.
 */
public abstract class HttpCallback extends TextHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onSuccess(responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
