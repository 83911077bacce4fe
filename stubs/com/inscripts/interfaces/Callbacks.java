/* Stand-in for the com.inscripts library, which no registry serves. */
package com.inscripts.interfaces;

import org.json.JSONObject;

public interface Callbacks {
    void successCallback(JSONObject jsonObject);

    void failCallback(JSONObject jsonObject);
}
