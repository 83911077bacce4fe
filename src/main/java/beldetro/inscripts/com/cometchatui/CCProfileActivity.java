/*
 * Collects a display name and an optional avatar for the user whose UID arrives in the launching
 * intent, then creates or updates that user on the BeldeTro backend and logs in. onCreate sets up
 * the views and theme, reads the UID, and looks the user up; the lookup result decides between the
 * create and the update path. It also reads device contacts once that permission is held. Choosing
 * an avatar runs a gallery pick (request 1), then a crop (request 2), then an upload through
 * AvatarService, whose handler stores the returned profileURL. The Continue button is refused
 * while avtarUploading is set, and after a successful login the contacts go to AddFriendsService
 * before the main screen launches.
 */
package beldetro.inscripts.com.cometchatui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.inscripts.custom.ProfileRoundedImageView;
import com.inscripts.enums.SettingSubType;
import com.inscripts.enums.SettingType;
import com.inscripts.factories.LocalStorageFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.inscripts.helpers.CCPermissionHelper;
import com.inscripts.helpers.PreferenceHelper;
import com.inscripts.helpers.VolleyHelper;
import com.inscripts.interfaces.Callbacks;
import com.inscripts.interfaces.BeldetroCallbacks;
import com.inscripts.interfaces.VolleyAjaxCallbacks;
import com.inscripts.plugins.ImageSharing;
import com.inscripts.pojos.CCSettingMapper;
import com.inscripts.utils.Logger;

import beldetro.inscripts.com.cometchatcore.coresdk.CCUIHelper;
import beldetro.inscripts.com.cometchatcore.coresdk.BeldeTro;
import beldetro.inscripts.com.cometchatui.helper.LaunchHelper;

import helpers.ContactHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import services.AddFriendsService;
import services.AvatarService;

public class CCProfileActivity extends AppCompatActivity {

    private static final String TAG = CCProfileActivity.class.getSimpleName();

    private Button btnContinue;
    private EditText edtName;
    private ProfileRoundedImageView imageView;

    /**
     * Holds the uri returned by the crop step. It is static, so the value is shared by every
     * instance of this activity.
     */
    static private Uri fileUri;
    private static Uri tempFileURI;
    /**
     * Request code for the storage and camera permissions asked for by the avatar button. The
     * contacts request uses the literal 39 instead, and both are matched in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_STORAGE = 10;

    /**
     * Taken from the intent extra "UID". It is used for the lookup, create, update and login
     * calls, and after login it is saved as both USERNAME and PASSWORD.
     */
    private String UID;
    /**
     * Set only by the getUserDetails callbacks. It stays false until the lookup answers, so a tap
     * on Continue before then takes the update path.
     */
    private boolean isNewuser;

    private BeldeTro beldeTro;

    private int colorPrimary;
    private int colorPrimaryDark;
    private Toolbar toolbar;
    private ImageView imgUploadAvtar;
    /**
     * Set only when an avatar upload response carries a non-empty profile_url. Until then it is
     * null, and neither create nor update sends an avatar.
     */
    private String profileURL;

    /**
     * Stays null when the contacts permission was never granted, because getContactsFromDevice
     * then never runs.
     */
    private String commaSeperatedContactsString;
    private HashSet<String> phoneNumberSet = new HashSet<>();
    private ProgressBar progressbar;
    /**
     * True from the start of an avatar upload until either upload callback runs. While it is true
     * the Continue button only shows a wait toast.
     */
    private boolean avtarUploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccprofile);
        // Must be obtained before setCCTheme and getUserDetails, since both call into beldeTro.
        beldeTro = BeldeTro.getInstance(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Profile");

        // Looks up the views first because setCCTheme tints them and setClickListners attaches
        // listeners to them.
        initFields();
        setCCTheme();

        // Must run before getUserDetails, which passes UID to the lookup.
        handleIntent(getIntent());

        getUserDetails();
        setClickListners();

        // Getting Contacts from the device
        if (CCPermissionHelper.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            getContactsFromDevice();
        } else {
            // The answer arrives in onRequestPermissionsResult under code 39, which then loads the
            // contacts.
            CCPermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 39);
        }
    }

    private void getContactsFromDevice() {
        // Concatenation turns the contact list into its string form. The substring then drops the
        // first and last characters, so a form like "[555, 777]" becomes "555, 777".
        commaSeperatedContactsString = "" + new ContactHelper(this).getContactList();
        // Strip the surrounding brackets of the list's string form
        commaSeperatedContactsString = commaSeperatedContactsString.substring(1, commaSeperatedContactsString.length() - 1);

        Logger.error(TAG, "onCreate: contacts: " + commaSeperatedContactsString);
    }

    /**
     * Leaves UID untouched, null on a fresh activity, when the intent has no "UID" extra.
     */
    private void handleIntent(Intent intent) {

        if (intent.hasExtra("UID")) {
            UID = intent.getStringExtra("UID");
            Logger.error(TAG, "handleIntent: UID: " + UID);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Both storage and camera must be granted before the picker opens. Indexes 0 and 1
            // follow the order of the PERMISSIONS array built in the avatar click listener.
            case PERMISSION_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        ) {
                    startImagePickerIntent();
                } else {
                    Toast.makeText(this, "PERMISSION NOT GRANTED", Toast.LENGTH_SHORT).show();
                }
            }
            // Returning here keeps the storage case from falling through into the contacts case.
            return;

            // Contacts permission result for the request made in onCreate. On a grant the contacts
            // string is built at once.
            case 39: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        ) {
                    getContactsFromDevice();
                } else {
                    Toast.makeText(this, "PERMISSION NOT GRANTED", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Handles the two stages of the avatar flow: request 1 is the gallery pick and request 2 is
     * the crop result. Results other than RESULT_OK are ignored. Any exception thrown anywhere in
     * the flow ends in the failure toast at the bottom.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    Bitmap bmp = null;
                    if (null != data) {
                        if (!data.hasExtra("output")) {

                        }
                    }

                    Logger.error(TAG, "File uri data = " + data.getData());

                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // Only a picked uri with an authority, such as a content uri, is processed.
                    // Otherwise no crop is started and the flow stops here.
                    if (data.getData() != null) {
                        if (data.getData().getAuthority() != null) {
                            InputStream inputStream = getContentResolver().openInputStream(data.getData());
                            bmp = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            // The picked image is decoded and rewritten as a temp image through
                            // ImageSharing. That temp path uri, not the original pick, is what the
                            // crop activity receives.
                            Uri pathUri = android.net.Uri.parse(ImageSharing.writeToTempImageAndGetPathUri(CCProfileActivity.this, bmp).toString());
                            intent.setDataAndType(pathUri, "image/*");
                            intent.putExtra("crop", "true");
                            // Equal aspect values request a square crop.
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("scale", true);
                            intent.putExtra("noFaceDetection", true);
                            // Asks the crop activity to return its image as a uri rather than as a
                            // "data" bitmap extra. That normally leads the request 2 branch into
                            // the profilePic == null path.
                            intent.putExtra("return-data", false);
                            // Its result re-enters this method with request code 2.
                            startActivityForResult(intent, 2);
                        }
                    }

                } else if (requestCode == 2) {
                    Bitmap profilePic = null;
                    String fileName = null;
                    // If the crop activity returned a bitmap in the "data" extra, it is used
                    // directly in the else branch below.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        profilePic = extras.getParcelable("data");
                    }


                    if (profilePic == null) {

                        fileUri = data.getData();
                        Logger.error(TAG, "File uri = " + fileUri);
                        // Below KITKAT, or when the uri has no authority, nothing is decoded.
                        // profilePic and fileName then stay null and reach changeAvatar as null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // The lines below for SDK 19 onwards are used to handle the cropped image data.
                            InputStream inputStream = null;
                            if (fileUri.getAuthority() != null) {
                                try {
                                    inputStream = getContentResolver().openInputStream(fileUri);
                                    Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                                    // The cropped image is decoded and written to a temp image
                                    // again. The MediaStore DATA column of that uri then gives a
                                    // filesystem path.
                                    Uri pathUri = Uri.parse(ImageSharing.writeToTempImageAndGetPathUri(CCProfileActivity.this, bmp).toString());
                                    if (pathUri != null) {

                                        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                                        Cursor cursor = PreferenceHelper.getContext().getContentResolver().query(pathUri, filePathColumn, null, null, null);

                                        cursor.moveToFirst();

                                        String myPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                                        Logger.error(TAG, "ACTION_SEND myPath = " + myPath);

                                        File imgFile = new File(myPath);

                                        Logger.error(TAG, "ACTION_SEND imgFile.exists() = " + imgFile.exists());

                                        // Only an existing file replaces the preview and sets
                                        // fileName. For example, currentTimeMillis 12345 gives
                                        // "temp12345.png".
                                        if (imgFile.exists()) {
                                            try {
                                                Logger.error(TAG, "onActivityResult: filePath: " + imgFile.getAbsolutePath());
                                                profilePic = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                                Logger.error(TAG, "Decoded ProfilePic = " + profilePic);
                                                imageView.setImageBitmap(profilePic);


                                            } catch (OutOfMemoryError e) {
                                                e.printStackTrace();
                                            }

                                            fileName = "temp" + System.currentTimeMillis() + ".png";
                                        }

                                        cursor.close();


                                    }

                                } catch (FileNotFoundException e2) {
                                    Logger.error(TAG, "ACTION_SEND e2 = " + e2.toString());

                                    Toast.makeText(getApplicationContext(), "Cant Send Empty File ", Toast.LENGTH_SHORT).show();

                                    e2.printStackTrace();
                                } finally {
                                    try {
                                        if (inputStream != null) {
                                            inputStream.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        imageView.setImageBitmap(profilePic);
                        // The name is the last path segment, so "/a/b/pic.jpg" gives "pic.jpg".
                        // Without a path the name falls back to "temp.png".
                        String filePath = LocalStorageFactory.getFilePathFromIntent(data);
                        if (filePath == null) {
                            fileName = "temp.png";
                        } else {
                            fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                        }
                    }

                    Logger.error(TAG, "profile data = " + profilePic);
                    // Set before the upload starts so that Continue is blocked. Both callbacks
                    // below clear it again.
                    avtarUploading = true;
                    changeAvatar(profilePic, fileName, new BeldetroCallbacks() {
                        @Override
                        public void successCallback() {
                            Toast.makeText(CCProfileActivity.this, getResources().getString(R.string.avatar_changed_success), Toast.LENGTH_SHORT).show();
                            avtarUploading = false;
                        }

                        @Override
                        public void failCallback() {
                            Toast.makeText(CCProfileActivity.this, getResources().getString(R.string.avatar_changed_failure), Toast.LENGTH_SHORT).show();
                            avtarUploading = false;
                        }
                    });
                }
            }

        } catch (Exception e) {
            Toast.makeText(this, R.string.avatar_changed_failure, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Binds the view fields from activity_ccprofile. This must happen before the theme is applied
     * or any listener is attached.
     */
    private void initFields() {
        btnContinue = findViewById(R.id.buttonContinue);
        edtName = findViewById(R.id.editTextName);
        imageView = findViewById(R.id.imageViewUserProfilePhoto);
        imgUploadAvtar = findViewById(R.id.iv_change_profile);
        progressbar = findViewById(R.id.progress_wheel);
    }

    /**
     * Reads the primary and primary-dark colors from the UI settings by casting them to int. It
     * tints the status bar, both buttons, the toolbar and the progress wheel with them.
     */
    private void setCCTheme() {
        colorPrimary = (int) beldeTro.getCCSetting(new CCSettingMapper(SettingType.UI_SETTINGS, SettingSubType.COLOR_PRIMARY));
        colorPrimaryDark = (int) beldeTro.getCCSetting(new CCSettingMapper(SettingType.UI_SETTINGS, SettingSubType.COLOR_PRIMARY_DARK));

        CCUIHelper.setStatusBarColor(this, colorPrimaryDark);

        btnContinue.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
        imgUploadAvtar.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
        toolbar.setBackgroundColor(colorPrimary);
        progressbar.getIndeterminateDrawable().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * A successful lookup marks the user as existing and pre-fills the name and avatar. A failure
     * marks the user as new, so Continue will call createUser.
     */
    private void getUserDetails() {
        beldeTro.getUserByUID(this, UID, new Callbacks() {
            @Override
            public void successCallback(JSONObject jsonObject) {
                Logger.error(TAG, "getUserByUID = " + jsonObject);

                isNewuser = false;
                try {
                    // Expects a "user" object with "name" and "avatar". A JSONException leaves
                    // isNewuser false but fills in nothing.
                    updateUserData(jsonObject.getJSONObject("user").getString("name"), jsonObject.getJSONObject("user").getString("avatar"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failCallback(JSONObject jsonObject) {
                Logger.error(TAG, "GetUserFail = " + jsonObject);
                isNewuser = true;
            }
        });
    }

    private void setClickListners() {

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While an avatar upload is running, no request is made and only the wait toast
                // below is shown.
                if (!avtarUploading) {
                    progressbar.setVisibility(View.VISIBLE);
                    if (isNewuser) {
                        String name = edtName.getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            // New-user path. profileURL is passed as both avatar arguments and may
                            // still be null. A successful create goes straight to login.
                            beldeTro.createUser(CCProfileActivity.this, UID, name, profileURL, profileURL, "", new Callbacks() {
                                @Override
                                public void successCallback(JSONObject jsonObject) {
                                    login();
                                }

                                @Override
                                public void failCallback(JSONObject jsonObject) {
                                    Logger.error("Create User fail = " + jsonObject);
                                    progressbar.setVisibility(View.GONE);
                                    Toast.makeText(CCProfileActivity.this, "Create User fail", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            Toast.makeText(CCProfileActivity.this, "Name Cannot be empty", Toast.LENGTH_SHORT).show();
                            progressbar.setVisibility(View.GONE);
                        }
                    } else {
                        String name = edtName.getText().toString();
                        if (!TextUtils.isEmpty(name)) {

                            // Existing-user path. It posts UID, name and, when present, the avatar
                            // URL to the "updateUser" endpoint via VolleyHelper, then logs in on
                            // success.
                            String url = BeldeTro.getApiUrl() + "updateUser";
                            VolleyHelper volleyHelper = new VolleyHelper(CCProfileActivity.this, url, new VolleyAjaxCallbacks() {
                                @Override
                                public void successCallback(String response) {
                                    login();
                                }

                                @Override
                                public void failCallback(String ErrorResponse, boolean exceptions) {
                                    progressbar.setVisibility(View.GONE);
                                    Toast.makeText(CCProfileActivity.this, "Update User fail", Toast.LENGTH_SHORT).show();
                                }
                            });
                            volleyHelper.addNameValuePair("UID", UID);
                            volleyHelper.addNameValuePair("name", name);
                            if (!TextUtils.isEmpty(profileURL)) {
                                if (!profileURL.startsWith("http"))
                                    profileURL = "https:" + profileURL;
                                volleyHelper.addNameValuePair("profileURL", profileURL);
                                volleyHelper.addNameValuePair("avatarURL", profileURL);
                            }
                            Logger.error(TAG, "onClick: profileUrl: " + profileURL);
                            volleyHelper.sendAjax();
                        } else {
                            Toast.makeText(CCProfileActivity.this, "Name Cannot be empty", Toast.LENGTH_SHORT).show();
                            progressbar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Toast.makeText(CCProfileActivity.this, "Avatar is getting uploaded, Please wait...!!!!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Without both permissions this asks for them under PERMISSION_STORAGE, and the picker
        // opens from onRequestPermissionsResult. Otherwise the picker opens at once.
        imgUploadAvtar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA

                };

                if (!hasPermissions(CCProfileActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(CCProfileActivity.this, PERMISSIONS, PERMISSION_STORAGE);
                } else {
                    startImagePickerIntent();
                }
            }
        });

    }

    /**
     * Fills the name field and loads the avatar into the round image with Glide, using centerCrop
     * and the default avatar as placeholder.
     */
    private void updateUserData(String userName, String avtarURl) {
        edtName.setText(userName);
        if (!avtarURl.contains("http")) {
            avtarURl = "http://" + avtarURl;
        }
        if (!TextUtils.isEmpty(avtarURl)) {
            RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.cc_default_avatar);

            Glide.with(this).load(avtarURl).apply(options).into(imageView);
        }
    }

    /**
     * Logs in with UID. Without the contacts permission the user gets only a toast and stays on
     * this screen; the progress wheel is hidden either way.
     */
    private void login() {
        beldeTro.loginWithUID(this, UID, new Callbacks() {
            @Override
            public void successCallback(JSONObject jsonObject) {
                if (CCPermissionHelper.hasPermissions(getBaseContext(), Manifest.permission.READ_CONTACTS)) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.putExtra("CONTACT_LIST", commaSeperatedContactsString);
                    serviceIntent.putExtra("UID", UID);

                    // Hands the comma-separated contacts and UID to AddFriendsService as queued
                    // work before leaving this screen.
                    AddFriendsService.enqueWork(CCProfileActivity.this, serviceIntent);

                    // Saves the login markers in preferences, with UID stored as both username and
                    // password, then launches the main screen.
                    PreferenceHelper.save("LOGGED_IN_AS_PHONE_NUMBER", "1");

                    PreferenceHelper.save("USERNAME", UID);
                    PreferenceHelper.save("PASSWORD", UID);

                    LaunchHelper.launchBeldeTro(CCProfileActivity.this);
                } else {
                    // The toast is posted through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CCProfileActivity.this, "Permission for reading contacts is not granted", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void failCallback(JSONObject jsonObject) {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(CCProfileActivity.this, "Login fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens a chooser over apps that can pick from external images. The result returns under
     * request code 1, the first stage of onActivityResult.
     */
    private void startImagePickerIntent() {

        Intent galleryIntent;

        galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");

        // List all apps that can handle the gallery intent
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Complete action using");

        startActivityForResult(chooserIntent, 1);
    }

    /**
     * Returns true below Android M, or when context or permissions is null, without checking
     * anything. Otherwise it returns false at the first permission not granted; for example,
     * storage granted but camera denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts the avatar upload through AvatarService and listens for the response on a Handler. On
     * a 200 response with a non-empty profile_url it stores that URL in profileURL and reports
     * success.
     */
    public void changeAvatar(Bitmap bitmap, final String filename, final BeldetroCallbacks callbacks) {
        try {

            // The no-argument Handler binds to the Looper of the calling thread, so handleMessage
            // runs there.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String response = msg.obj.toString();
                    Logger.error(TAG, "Response of change avatar =" + response);
                    // Only a message whose what is 200 is parsed. Any other value is only logged,
                    // and neither callback runs for it.
                    switch (msg.what) {
                        case 200: {
                            try {
                                JSONObject jsonresponse = new JSONObject(response);
                                // An empty profile_url calls neither callback. A missing key or
                                // invalid JSON throws, which ends in failCallback.
                                if (!jsonresponse.getString("profile_url").isEmpty()) {
                                    profileURL = jsonresponse.getString("profile_url");
                                    callbacks.successCallback();
                                }

                            } catch (Exception e) {
                                callbacks.failCallback();

                                e.printStackTrace();
                            }

                            break;
                        }
                    }
                }
            };

            Toast.makeText(this, "Uploading started....", Toast.LENGTH_SHORT).show();
            // The handler is registered before the upload starts, so it is already in place when
            // the response arrives.
            AvatarService.setHandler(handler);
            AvatarService.startActionChangeAvatar(this, filename, callbacks, bitmap);

        } catch (Exception e) {
            callbacks.failCallback();
            e.printStackTrace();
        }
    }
}
