/* Stand-in for the com.inscripts chat library, which no registry serves: only what this project calls. */
package com.inscripts.interfaces;

public interface VolleyAjaxCallbacks {
    void successCallback(String response);

    void failCallback(String errorResponse, boolean exceptions);
}
