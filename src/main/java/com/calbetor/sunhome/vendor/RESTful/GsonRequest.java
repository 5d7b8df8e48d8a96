/*
 * Sends one HTTP request through Volley and maps the reply body onto an instance of clazz with
 * Gson. Volley asks getHeaders for the headers when sending. It then calls parseNetworkResponse on
 * a worker thread to build the object, and finally deliverResponse, which hands the object to the
 * listener. A body that cannot be decoded or parsed reaches the error listener as a ParseError
 * instead.
 */
package com.calbetor.sunhome.vendor.RESTful;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose reply body is turned into an object of the given class by Gson.
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    /**
     * Sends cookieToken as the Cookie header, unless it is empty.
     */
    public GsonRequest(int method, String url, Class<T> clazz, String cookieToken,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Delegates with a fresh, mutable HashMap so the Cookie put below has a map of its own to
        // write into. A null or empty token leaves that map empty.
        this(method, url, clazz, new HashMap<String, String>(), listener, errorListener);
        if (cookieToken != null && cookieToken.length() > 0) {
            headers.put("Cookie", cookieToken);
        }
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map can only come through the second constructor; in that case Volley's default
        // headers are used.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and is UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // parseCacheHeaders lets Volley's cache follow the server's caching headers for this
            // reply.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
