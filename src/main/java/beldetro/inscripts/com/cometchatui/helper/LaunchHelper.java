/*
 * Starts ChatScreensActivity from the given activity with a plain explicit intent that carries no
 * extras.
 */
package beldetro.inscripts.com.cometchatui.helper;

import android.app.Activity;
import android.content.Intent;

import beldetro.inscripts.com.cometchatui.ChatScreensActivity;

public class LaunchHelper {

    /** Opens the chat screens for the user who has logged in. */
    public static void launchBeldeTro(Activity activity) {
        activity.startActivity(new Intent(activity, ChatScreensActivity.class));
    }
}
