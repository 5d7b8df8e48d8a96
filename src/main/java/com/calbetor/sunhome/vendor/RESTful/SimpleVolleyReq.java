/*
 * Base for typed GET requests. A subclass fixes T in its extends clause. startRequest builds a
 * GsonRequest for that class, tags it with reqTag and queues it, and this same object receives the
 * success or error callback. cancelFlyRequest cancels every queued request that shares the tag.
 */
package com.calbetor.sunhome.vendor.RESTful;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.ParameterizedType;

public class SimpleVolleyReq<T>    implements Response.Listener<T>, Response.ErrorListener
{
   protected String reqTag = "SimpleVolleyReq";
   protected RequestQueue volleyQueue;
   
   public SimpleVolleyReq(RequestQueue volleyQueue,String reqTag)
   {
       this.volleyQueue = volleyQueue;
       this.reqTag = reqTag;
   }
   
   public void startRequest(String doUrl,String cookieToken,Boolean cache)
   {
	    
       Request<T> doRequest = buildRequest(doUrl, cookieToken);
       doRequest.setTag(reqTag);
       // Caching is always off, whatever the cache argument says.
       doRequest.setShouldCache(false);
       volleyQueue.add(doRequest);
   }

   public void cancelFlyRequest()
   {
       // Cancels all requests with this tag, including those started by other instances that use
       // the same tag string.
       volleyQueue.cancelAll(reqTag);
   }

   @SuppressWarnings("unchecked")
   protected Request<T> buildRequest(String doUrl, String cookieToken)
   {
       // T is read from the generic superclass of the runtime class, so the runtime class must
       // directly extend SimpleVolleyReq with a concrete type argument. Otherwise the cast to
       // ParameterizedType fails.
       final Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                        .getActualTypeArguments()[0];
       GsonRequest<T> request = new GsonRequest<T>(Request.Method.GET, doUrl, entityClass, cookieToken, this, this);
       return request;
   }


   @Override
   public void onErrorResponse(VolleyError error)
   {
           HttpResponseEvent<T> event = new HttpResponseEvent<T>();
           event.setVolleyError(error);
   }

   @Override
   public void onResponse(T response)
   {
    	   HttpResponseEvent<T> event = new HttpResponseEvent<T>();
           event.setResponse(response);
   }
}
