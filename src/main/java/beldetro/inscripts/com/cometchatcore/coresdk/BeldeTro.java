/*
 * Keeps one shared instance that maps the two colour sub-types to the app's theme colours and
 * turns the user calls (get, create, log in) into form POSTs to the chat API. Each public call
 * names its endpoint and hands alternating names and values to post. post appends the endpoint to
 * getApiUrl, leaves out null values, sends the form through VolleyHelper and gives the reply to
 * the caller's Callbacks as a JSONObject. getCCSetting resolves colours through PreferenceHelper's
 * context, which getInstance initializes.
 */
package beldetro.inscripts.com.cometchatcore.coresdk;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.inscripts.enums.SettingSubType;
import com.inscripts.helpers.PreferenceHelper;
import com.inscripts.helpers.VolleyHelper;
import com.inscripts.interfaces.Callbacks;
import com.inscripts.interfaces.VolleyAjaxCallbacks;
import com.inscripts.pojos.CCSettingMapper;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import beldetro.inscripts.com.cometchatui.R;

/** The chat SDK's core: its UI settings and the user calls to the chat API. */
public class BeldeTro {

    private static BeldeTro instance;

    public static BeldeTro getInstance(Context context) {
        // Runs on every call, before the null check, so PreferenceHelper is initialized even when
        // the instance already exists.
        PreferenceHelper.initialize(context);
        if (instance == null) {
            instance = new BeldeTro();
        }
        return instance;
    }

    /** The chat API's address; the system property beldetro.api points it elsewhere. */
    public static String getApiUrl() {
        // The property is read on each call, so setting it later, as the tests do, takes effect
        // for every request sent after that.
        return System.getProperty("beldetro.api", "https://api.cometondemand.net/api/v2/");
    }

    public Object getCCSetting(CCSettingMapper mapper) {
        // Only COLOR_PRIMARY gives colorPrimary; every other sub-type, COLOR_PRIMARY_DARK
        // included, gives colorPrimaryDark. The result is the resolved colour int, boxed as
        // Object.
        int color = mapper.settingSubType == SettingSubType.COLOR_PRIMARY ? R.color.colorPrimary : R.color.colorPrimaryDark;
        return ContextCompat.getColor(PreferenceHelper.getContext(), color);
    }

    public void getUserByUID(Context context, String UID, Callbacks callbacks) {
        post(context, "getUser", callbacks, "UID", UID);
    }

    public void createUser(Context context, String UID, String name, String avatarURL, String profileURL, String role, Callbacks callbacks) {
        post(context, "createUser", callbacks, "UID", UID, "name", name, "avatarURL", avatarURL, "profileURL", profileURL, "role", role);
    }

    public void loginWithUID(Context context, String UID, Callbacks callbacks) {
        post(context, "login", callbacks, "UID", UID);
    }

    /** POSTs the pairs that have a value; the answer goes to the callbacks as JSON. */
    private static void post(Context context, String call, final Callbacks callbacks, String... pairs) {
        // Both outcomes are wrapped so the caller always receives a JSONObject, never the raw
        // response string.
        VolleyHelper volleyHelper = new VolleyHelper(context, getApiUrl() + call, new VolleyAjaxCallbacks() {
            @Override
            public void successCallback(String response) {
                callbacks.successCallback(toJson(response));
            }

            @Override
            public void failCallback(String errorResponse, boolean exceptions) {
                callbacks.failCallback(toJson(errorResponse));
            }
        });
        // Even indexes hold names and the next index holds the value, so createUser's twelve
        // strings give six pairs. A null value, such as a missing avatarURL, is left out of the
        // form rather than sent.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                volleyHelper.addNameValuePair(pairs[i], pairs[i + 1]);
            }
        }
        volleyHelper.sendAjax();
    }

    private static JSONObject toJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // A reply that is not a JSON object, such as a network error message, is put under the
            // key error, so the callbacks still receive an object.
            return new JSONObject(Collections.singletonMap("error", text));
        }
    }
}
