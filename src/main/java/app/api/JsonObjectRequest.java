/*
 * A Volley POST request that sends a string map as form parameters with two fixed headers and
 * hands the parsed JSON object body to a listener; charset and JSON parse failures go to the error
 * listener instead.
 */
package app.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ParseError;

import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {
    private Map<String, String> params;
    private Response.Listener<JSONObject> listener;

    public JsonObjectRequest(String url, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with Volley's default used when none
            // is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Cache headers from the response build the cache entry, which is used only when the
            // request is queued with caching on.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        try {
            // Exceptions thrown by the listener are printed and swallowed, so they do not escape
            // Volley's delivery on the main thread.
            listener.onResponse(response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("api_key", "YOUR_API_KEY");
        headers.put("Client-Sign", "S3/APP");
        return headers;
    }

    // Request parameters passed in through the constructor
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes this map as the form body; a null or empty map sends no body.
        return params;
    }
}
