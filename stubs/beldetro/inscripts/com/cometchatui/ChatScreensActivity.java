/* Stand-in for the chat app's chat screens, not rebuilt here: an empty screen. */
package beldetro.inscripts.com.cometchatui;

import android.app.Activity;

public class ChatScreensActivity extends Activity {
}
