/*
 * Holds the outcome of one request for posting on an event bus. The setters return the event, so
 * it can be built and posted in one expression, and the getter for the side never set returns
 * null.
 */
package com.calbetor.sunhome.vendor.RESTful;

import com.android.volley.VolleyError;

/**
 * Carries either a request's reply or its error through EventBus.
 */
public class HttpResponseEvent<T> {
    private T response;
    private VolleyError volleyError;

    public HttpResponseEvent<T> setResponse(T response) {
        this.response = response;
        return this;
    }

    public HttpResponseEvent<T> setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
        return this;
    }

    public T getResponse() {
        return response;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }
}
