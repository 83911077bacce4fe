/* Stand-in for the chat app's chat screens, not rebuilt here: it shows who is logged in. */
package beldetro.inscripts.com.cometchatui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.inscripts.helpers.PreferenceHelper;

public class ChatScreensActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("Logged in as " + getSharedPreferences(PreferenceHelper.FILE, MODE_PRIVATE).getString("USERNAME", ""));
        setContentView(textView);
    }
}
