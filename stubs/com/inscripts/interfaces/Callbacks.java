/* Stand-in for the com.inscripts chat library, which no registry serves: only what this project calls. */
package com.inscripts.interfaces;

import org.json.JSONObject;

public interface Callbacks {
    void successCallback(JSONObject jsonObject);

    void failCallback(JSONObject jsonObject);
}
