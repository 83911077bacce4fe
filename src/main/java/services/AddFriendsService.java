/*
 * A background job that posts a user's UID and contact list to the API's addFriends call; the
 * reply is only logged. Callers queue the work through enqueWork, JobIntentService later runs
 * onHandleWork with that intent, and the service itself acts as the VolleyAjaxCallbacks that
 * receives the answer.
 */
package services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.inscripts.helpers.VolleyHelper;
import com.inscripts.interfaces.VolleyAjaxCallbacks;
import com.inscripts.utils.Logger;

import beldetro.inscripts.com.cometchatcore.coresdk.BeldeTro;

/** Sends the UID and the contact list to the chat API, which makes friends of the contacts that are users. */
public class AddFriendsService extends JobIntentService implements VolleyAjaxCallbacks {

    private static final String TAG = AddFriendsService.class.getSimpleName();

    public static void enqueWork(Context context, Intent work) {
        // JobIntentService expects every piece of work for one service class to use the same job
        // id, and this id is that one.
        enqueueWork(context, AddFriendsService.class, 39, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        VolleyHelper volleyHelper = new VolleyHelper(this, BeldeTro.getApiUrl() + "addFriends", this);
        volleyHelper.addNameValuePair("UID", intent.getStringExtra("UID"));
        // Both extras are copied unchanged from the intent. The caller decides how CONTACT_LIST is
        // joined; the tests expect ", " between numbers.
        volleyHelper.addNameValuePair("CONTACT_LIST", intent.getStringExtra("CONTACT_LIST"));
        volleyHelper.sendAjax();
    }

    @Override
    public void successCallback(String response) {
        Logger.error(TAG, "addFriends: " + response);
    }

    @Override
    public void failCallback(String errorResponse, boolean exceptions) {
        Logger.error(TAG, "addFriends failed: " + errorResponse);
    }
}
