/*
 * Uploads a bitmap as PNG to the API's uploadAvatar call on the IntentService worker thread. The
 * caller sets the Handler first and then calls startActionChangeAvatar. That call keeps the
 * callbacks and bitmap in static fields rather than in the intent and starts the service with only
 * the file name. On success the Handler gets a message whose obj is the raw response; on failure
 * the callbacks are told.
 */
package services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;

import com.inscripts.helpers.VolleyHelper;
import com.inscripts.interfaces.BeldetroCallbacks;
import com.inscripts.interfaces.VolleyAjaxCallbacks;

import java.io.ByteArrayOutputStream;

import beldetro.inscripts.com.cometchatcore.coresdk.BeldeTro;

/** Uploads a new avatar as PNG; the server's answer goes to the handler with what 200. */
public class AvatarService extends IntentService {

    /**
     * These fields are shared by every start: a second startActionChangeAvatar before the first
     * intent is handled replaces the bitmap and callbacks that the first one will use.
     */
    private static Handler handler;
    private static BeldetroCallbacks callbacks;
    private static Bitmap bitmap;

    public AvatarService() {
        super("AvatarService");
    }

    public static void setHandler(Handler handler) {
        AvatarService.handler = handler;
    }

    public static void startActionChangeAvatar(Context context, String filename, BeldetroCallbacks callbacks, Bitmap bitmap) {
        AvatarService.callbacks = callbacks;
        AvatarService.bitmap = bitmap;
        context.startService(new Intent(context, AvatarService.class).putExtra("filename", filename));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (bitmap == null) {
            // A null bitmap fails at once, posted through the handler, so failCallback runs on the
            // handler's thread and not on this worker thread.
            handler.post(callbacks::failCallback);
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The quality argument has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        VolleyHelper volleyHelper = new VolleyHelper(this, BeldeTro.getApiUrl() + "uploadAvatar", new VolleyAjaxCallbacks() {
            @Override
            public void successCallback(String response) {
                handler.obtainMessage(200, response).sendToTarget();
            }

            @Override
            public void failCallback(String errorResponse, boolean exceptions) {
                // Unlike the null-bitmap path, this failure is not posted to the handler; it runs
                // on the thread where Volley delivers responses.
                callbacks.failCallback();
            }
        });
        volleyHelper.addNameValuePair("filename", intent.getStringExtra("filename"));
        // NO_WRAP keeps the Base64 text on one line, so the form value contains no newlines.
        volleyHelper.addNameValuePair("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        volleyHelper.sendAjax();
    }
}
