/* Stand-in for the com.inscripts chat library, which no registry serves: only what this project calls. */
package com.inscripts.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.inscripts.interfaces.VolleyAjaxCallbacks;

import java.util.HashMap;
import java.util.Map;

/** POSTs its name-value pairs as a form; the answer goes to successCallback, an error to failCallback. */
public class VolleyHelper {
    private static RequestQueue queue;
    private final Context context;
    private final String url;
    private final VolleyAjaxCallbacks callbacks;
    private final Map<String, String> params = new HashMap<>();

    public VolleyHelper(Context context, String url, VolleyAjaxCallbacks callbacks) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.callbacks = callbacks;
    }

    public void addNameValuePair(String name, String value) {
        params.put(name, value);
    }

    public void sendAjax() {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        queue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callbacks.successCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                boolean exception = error.networkResponse == null;
                callbacks.failCallback(exception ? String.valueOf(error) : new String(error.networkResponse.data), exception);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
