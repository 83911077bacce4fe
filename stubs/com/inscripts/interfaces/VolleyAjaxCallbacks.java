/* Stand-in for the com.inscripts library, which no registry serves. */
package com.inscripts.interfaces;

public interface VolleyAjaxCallbacks {
    void successCallback(String response);

    void failCallback(String errorResponse, boolean exceptions);
}
