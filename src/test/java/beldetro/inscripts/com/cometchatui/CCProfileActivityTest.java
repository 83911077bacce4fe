/*
 * Robolectric tests that drive CCProfileActivity end to end against a real HTTP API server, run in
 * a separate JVM for the whole class. The server's base URL goes into the beldetro.api property,
 * so BeldeTro and the services post to it. The tests also call the server directly through call,
 * to seed users and check results. RowsProvider, backed by the shared rows list, serves the
 * contacts and media providers, and WorkRecorder keeps the intents given to JobIntentService.
 * setUp clears both before each test, and each test takes fresh UIDs from newUid so users left on
 * the server by earlier tests do not collide.
 */
package beldetro.inscripts.com.cometchatui;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.request.Request;
import com.inscripts.helpers.PreferenceHelper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowJobScheduler;

import services.AddFriendsService;
import services.AvatarService;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The profile screen's jobs against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CCProfileActivityTest.WorkRecorder.class)
public class CCProfileActivityTest {

    /**
     * Receives the server's stdout and stderr together; its first line is the base URL that
     * startServer reads.
     */
    private static final Path LOG = Paths.get("target/api-server.log");
    /**
     * Shared by both RowsProvider instances, so a test's rows serve as the contact phone numbers
     * and as the media paths looked up by index.
     */
    private static final List<String> rows = new ArrayList<>();
    private static Process server;
    private static String api;
    /**
     * The bytes of the app's default avatar PNG, used both as the upload payload and as the
     * content of the picked picture.
     */
    private static byte[] png;

    /** Keeps the work that JobIntentService enqueues, which Robolectric's JobScheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkRecorder extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is recorded first, and the call still goes to super, so JobIntentService
            // sees the scheduler's normal result.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    /** Android's contacts and media providers: the phones are all rows, an image one row. */
    public static class RowsProvider extends ContentProvider {
        /**
         * Stores the _data value and returns a Uri that ends in its index; the first insert gives
         * .../0, which query then matches.
         */
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                // The regex must match the whole last segment. A path ending in phones, as the
                // contacts phone Uri does, matches every row; a path ending in 3 matches only
                // rows.get(3), and 13 does not match row 1. Each row carries one value, so the
                // projection must name exactly one column, or MatrixCursor rejects the row.
                if (uri.getLastPathSegment().matches("phones|" + i)) {
                    cursor.addRow(new Object[]{rows.get(i)});
                }
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // A relative path, so the tests must run from the module's root directory.
        png = Files.readAllBytes(Paths.get("src/main/res/drawable/cc_default_avatar.png"));
        // The running JDK launches the single-file source. Port 0 lets the OS pick a free port,
        // and the server prints the URL it got.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiServer.java", "0")
                .redirectErrorStream(true).redirectOutput(LOG.toFile()).start();
        // Polls every 100 ms for at most 600 tries, about a minute. The URL is read only once a
        // newline is present, so a half-written first line is never taken.
        for (int i = 0; i < 600 && !serverLog().contains("\n"); i++) {
            Thread.sleep(100);
        }
        api = serverLog().split("\n")[0];
        // Set before any test builds an activity, because getApiUrl reads the property for each
        // request.
        System.setProperty("beldetro.api", api);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        // rows and work are static and shared across tests, so they are cleared before each one.
        rows.clear();
        WorkRecorder.work.clear();
        // Providers are registered anew for every test, so the activity's contact reads and its
        // media inserts and queries all go to rows.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new RowsProvider());
        ShadowContentResolver.registerProviderInternal("media", new RowsProvider());
    }

    private static String serverLog() throws Exception {
        return new String(Files.readAllBytes(LOG), "UTF-8");
    }

    private static String call(String call, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(api + call).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // Writing output makes HttpURLConnection send a POST. The \A delimiter makes next() return
        // the whole body at once. A status of 400 or more makes getInputStream throw, so a refused
        // call fails the test.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the main looper until the condition holds, twenty seconds at most. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked once before any wait, so one that already holds returns without
        // idling the looper.
        boolean done = condition.call();
        for (int i = 0; i < 800 && !done; i++) {
            Thread.sleep(25);
            // Idling the main looper runs queued work such as Volley's delivered responses and
            // Handler messages, which would otherwise stay in the queue.
            shadowOf(Looper.getMainLooper()).idle();
            done = condition.call();
        }
        assertTrue(done);
    }

    /** Whether the chat screens are among the activities started since the last call. */
    private static boolean chatScreensOpened(Activity activity) {
        // getNextStartedActivity consumes each recorded start, and starts of other activities are
        // skipped over.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (new ComponentName(activity, ChatScreensActivity.class).equals(next.getComponent())) {
                return true;
            }
        }
        return false;
    }

    private static CCProfileActivity open(String uid, String... permissions) {
        // Permissions are granted before the activity is built, so it sees them while it is set
        // up.
        shadowOf(getApplication()).grantPermissions(permissions);
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(CCProfileActivity.class, new Intent().putExtra("UID", uid)).setup().get();
    }

    private static CCProfileActivity openNewUser(String uid, String... permissions) throws Exception {
        CCProfileActivity activity = open(uid, permissions);
        // isNewuser is private, so it is read by reflection, and the wait lasts until the activity
        // sets it.
        Field isNewuser = CCProfileActivity.class.getDeclaredField("isNewuser");
        isNewuser.setAccessible(true);
        waitFor(() -> isNewuser.getBoolean(activity));
        return activity;
    }

    private static CCProfileActivity openKnownUser(String uid, String... permissions) throws Exception {
        // The user exists on the server before the screen opens, and the wait ends once the name
        // field has been filled.
        call("createUser", "UID=" + uid + "&name=Cy");
        CCProfileActivity activity = open(uid, permissions);
        waitFor(() -> name(activity).length() > 0);
        return activity;
    }

    private static EditText name(Activity activity) {
        return activity.findViewById(R.id.editTextName);
    }

    private static void clickContinue(Activity activity) {
        activity.findViewById(R.id.buttonContinue).performClick();
    }

    private static String newUid() {
        // The nano clock gives each test a UID the server has not yet seen, which matters because
        // the server keeps its users between tests.
        return "" + System.nanoTime();
    }

    @Test
    public void knownUserOpensWithNameAvatarAndColours() throws Exception {
        String uid = newUid();
        // The server answers {"profile_url":"URL"}. Splitting on quotes gives {, profile_url, :,
        // URL and }, so index 3 is the URL.
        String answer = call("uploadAvatar", "filename=a.png&image=" + URLEncoder.encode(Base64.getEncoder().encodeToString(png), "UTF-8"));
        call("createUser", "UID=" + uid + "&name=Ann&avatarURL=" + answer.split("\"")[3]);
        CCProfileActivity activity = open(uid);
        View avatar = activity.findViewById(R.id.imageViewUserProfilePhoto);
        // The wait ends only when the avatar view's tag is a Glide Request that has completed.
        waitFor(() -> avatar.getTag() instanceof Request && ((Request) avatar.getTag()).isComplete());
        assertEquals("Ann", name(activity).getText().toString());
        assertEquals("Profile", activity.getSupportActionBar().getTitle());
        // The toolbar and status bar are checked against colorPrimary and colorPrimaryDark, the
        // two colours getCCSetting can return.
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void newUserIsCreatedThenLoggedIn() throws Exception {
        String uid = newUid();
        CCProfileActivity activity = openNewUser(uid, READ_CONTACTS);
        name(activity).setText("Bea");
        clickContinue(activity);
        waitFor(() -> chatScreensOpened(activity));
        // The server writes the fields in the order uid, name, avatar, friends, so the name can be
        // matched as a literal substring.
        assertTrue(call("getUser", "UID=" + uid).contains("\"name\":\"Bea\""));
    }

    @Test
    public void knownUserIsUpdatedThenLoggedIn() throws Exception {
        String uid = newUid();
        CCProfileActivity activity = openKnownUser(uid, READ_CONTACTS);
        name(activity).setText("Cyd");
        // Setting the private profileURL by reflection takes the place of a finished upload, and
        // the server check below expects it as the new avatar.
        Field uploaded = CCProfileActivity.class.getDeclaredField("profileURL");
        uploaded.setAccessible(true);
        uploaded.set(activity, "https://h/a.png");
        clickContinue(activity);
        waitFor(() -> chatScreensOpened(activity));
        // Name and avatar sit next to each other in the server's JSON, so one substring checks
        // that both were updated.
        assertTrue(call("getUser", "UID=" + uid).contains("\"name\":\"Cyd\",\"avatar\":\"https://h/a.png\""));
        // Index 0 is the first add-friends work queued in this test, since setUp empties the list.
        assertEquals(uid, WorkRecorder.work.get(0).getStringExtra("UID"));
        for (String key : new String[]{"USERNAME", "PASSWORD", "LOGGED_IN_AS_PHONE_NUMBER"}) {
            String saved = activity.getSharedPreferences(PreferenceHelper.FILE, 0).getString(key, null);
            // startsWith picks the expected value: only LOGGED_IN_AS_PHONE_NUMBER expects "1",
            // while the other two keys expect the UID.
            assertEquals(key.startsWith("LOGGED") ? "1" : uid, saved);
        }
    }

    @Test
    public void refusesEmptyNameTakenUidDeniedPermissionsAndLoginWithoutContacts() throws Exception {
        String uid = newUid();
        CCProfileActivity activity = openNewUser(uid, READ_CONTACTS);
        // An empty name is refused with a toast right away, so no wait is needed.
        clickContinue(activity);
        assertEquals("Name Cannot be empty", getTextOfLatestToast());

        // Creating the UID on the server behind the activity's back makes its own createUser fail
        // with 409, so Continue must not open the chat screens.
        call("createUser", "UID=" + uid + "&name=First");
        name(activity).setText("Second");
        clickContinue(activity);
        // Idles for a fixed two seconds, 40 rounds of 50 ms. The test waits for something not to
        // happen, so no condition can end the wait early.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(chatScreensOpened(activity));

        activity.findViewById(R.id.iv_change_profile).performClick();
        // Without storage and camera permissions, the change-avatar click asks for them with
        // request code 10. The denial is then reported by hand, with -1 (PERMISSION_DENIED) for
        // both.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(10, new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, new int[]{-1, -1});
        assertEquals("PERMISSION NOT GRANTED", getTextOfLatestToast());

        // The second activity is opened with no permissions, and contacts are explicitly denied.
        shadowOf(getApplication()).denyPermissions(READ_CONTACTS);
        CCProfileActivity withoutContacts = openKnownUser(newUid());
        clickContinue(withoutContacts);
        waitFor(() -> "Permission for reading contacts is not granted".equals(getTextOfLatestToast()));
        assertFalse(chatScreensOpened(withoutContacts));
    }

    @Test
    public void contactsAreReadOncePermittedAndThoseThatAreUsersBecomeFriends() throws Exception {
        String uid = newUid();
        String friend = newUid();
        call("createUser", "UID=" + friend + "&name=Eve");
        // The contacts hold 555 twice and the friend's UID once; ContactHelper's ordered set
        // reduces them to 555 and the friend, which is why the list below reads "555, " plus the
        // friend.
        rows.addAll(Arrays.asList("555", friend, "555"));
        // Opened without READ_CONTACTS, so the activity asks for it with request code 39. The
        // grant is then reported by hand with 0 (PERMISSION_GRANTED).
        CCProfileActivity activity = openKnownUser(uid);
        assertEquals(39, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(getApplication()).grantPermissions(READ_CONTACTS);
        activity.onRequestPermissionsResult(39, new String[]{READ_CONTACTS}, new int[]{0});
        clickContinue(activity);
        waitFor(() -> chatScreensOpened(activity));
        Intent work = WorkRecorder.work.get(0);
        assertEquals("555, " + friend, work.getStringExtra("CONTACT_LIST"));

        // WorkRecorder only records the work, so the protected onHandleWork is invoked by
        // reflection on a service built by Robolectric.
        Method onHandleWork = AddFriendsService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(AddFriendsService.class).create().get(), work);
        // The server adds friends in both directions and only for numbers that are users, so 555
        // is skipped. The first check is waited for because the request is asynchronous.
        waitFor(() -> call("getUser", "UID=" + uid).contains("\"friends\":[\"" + friend + "\"]"));
        assertTrue(call("getUser", "UID=" + friend).contains("\"friends\":[\"" + uid + "\"]"));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSaved() throws Exception {
        String uid = newUid();
        CCProfileActivity activity = openKnownUser(uid, READ_CONTACTS, WRITE_EXTERNAL_STORAGE, CAMERA);
        ShadowActivity screen = shadowOf(activity);
        Uri picked = Uri.parse("content://pictures/1");
        // Reading the picked Uri yields the default avatar's bytes, so both results below point at
        // a real PNG.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));

        activity.findViewById(R.id.iv_change_profile).performClick();
        // Two results are answered in turn, request codes 1 then 2, and each returns the picked
        // Uri as its data.
        for (int requestCode = 1; requestCode <= 2; requestCode++) {
            ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
            assertEquals(requestCode, started.requestCode);
            screen.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        clickContinue(activity);
        // While the avatar is still pending, Continue only shows this toast. The upload is the
        // AvatarService start that is driven by hand next.
        assertEquals("Avatar is getting uploaded, Please wait...!!!!", getTextOfLatestToast());
        // Robolectric records started services without running them, so the AvatarService intent
        // is taken from the recorded starts and handled synchronously.
        Robolectric.buildIntentService(AvatarService.class, shadowOf(getApplication()).getNextStartedService()).create().handleIntent();
        waitFor(() -> activity.getString(R.string.avatar_changed_success).equals(getTextOfLatestToast()));

        // This second Continue comes after the upload succeeded, so it logs in and opens the chat
        // screens.
        clickContinue(activity);
        waitFor(() -> chatScreensOpened(activity));
        // The server stores an upload under avatars/ plus its filename, so the saved avatar must
        // start with the API base followed by avatars/temp.
        assertTrue(call("getUser", "UID=" + uid).contains("\"avatar\":\"" + api + "avatars/temp"));
    }
}
