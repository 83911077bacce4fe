/* Stand-in for the com.inscripts library, which no registry serves. */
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

/** POSTs the pairs as a form; the answer goes to successCallback, an error to failCallback. */
public class VolleyHelper implements Response.Listener<String>, Response.ErrorListener {
    private static RequestQueue queue;
    private final String url;
    private final VolleyAjaxCallbacks callbacks;
    private final Map<String, String> params = new HashMap<>();

    public VolleyHelper(Context context, String url, VolleyAjaxCallbacks callbacks) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        this.url = url;
        this.callbacks = callbacks;
    }

    public void addNameValuePair(String name, String value) {
        params.put(name, value);
    }

    public void sendAjax() {
        queue.add(new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    @Override
    public void onResponse(String response) {
        callbacks.successCallback(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        boolean exception = error.networkResponse == null;
        callbacks.failCallback(exception ? String.valueOf(error) : new String(error.networkResponse.data), exception);
    }
}
