/*
 * Robolectric tests for the account screen and cloud sync, driven through real views: clicks on
 * buttons and dialogs, then checks on the "pref" file, the DatabaseHandler tables, the remote
 * database tree and files in the storage folder. FirebaseAuth and FirebaseDatabase keep their
 * state across tests, so resetStandIns signs out and wipes the remote tree before each one. Every
 * test then creates its own account with a random email. Main-thread callbacks run only when
 * idle() drains the paused looper. Work on real threads, such as uploads or the Google client's
 * sign-out, is waited for with await, and settle gives it time to show up when a test expects
 * nothing to happen.
 */
package com.melvonex.diarynotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Account (UserHome) and cloud sync (UserHome, Passcode, CloudUploader, PhotoMemories) through the Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

    /**
     * A new folder is made and deleted for each test; stored() resolves storage paths against it.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same "pref" file the activities read, so tests set up state such as uid or synctime by
     * writing it directly.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    /**
     * Created after the storage property is set, so each test gets a handler bound to the fresh
     * state.
     */
    private DatabaseHandler db;

    @Before
    public void resetStandIns() {
        // The auth and database stand-ins are static for the JVM; storage goes to a fresh folder.
        FirebaseAuth.getInstance().signOut();
        // Clears all uids' entries left by earlier tests; remoteEntries would otherwise see them.
        FirebaseDatabase.getInstance().getReference().removeValue();
        System.setProperty("diary.storage.dir", storage.getRoot().getPath());
        db = new DatabaseHandler(context);
        // Runs callbacks queued by the sign-out and the wipe, so they cannot fire in the middle of
        // the test.
        idle();
    }

    private static void idle() {
        // Robolectric's paused looper runs posted tasks and listener callbacks only when idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For work on real background threads (AsyncTask, Glide): idles until the condition holds, at most 5 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once;
        // after 500 rounds of 10 ms the final assert fails with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Gives stray background work 200 ms to show itself. */
    static void settle() throws InterruptedException {
        // No assertion: callers use it before checking that something did not happen, such as a
        // folder still being absent.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    private static String newEmail() {
        // Eight characters of a random UUID keep each test's account distinct in the shared auth
        // state.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@diary.test";
    }

    /** An account made in the auth stand-in, signed in as sign-up leaves it. */
    private static FirebaseUser account(String email) {
        // Every account uses password "secret12", which later sign-ins in these tests reuse; idle
        // lets the creation task finish and sign in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret12");
        idle();
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String str(int id) {
        return context.getString(id);
    }

    private UserHome openUserHome() {
        return Robolectric.buildActivity(UserHome.class).setup().get();
    }

    private File cachedPhoto(String name) throws Exception {
        // Same location as CreateMemory's imageFile. The content is text, not an image, which
        // works because sync copies the bytes and never decodes them.
        File file = new File(context.getCacheDir(), "images/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("photo " + name).getBytes());
        return file;
    }

    private File stored(String path) {
        return new File(storage.getRoot(), path);
    }

    /**
     * A TreeMap orders keys as strings, which makes the keySet comparisons stable; note that
     * "10000" would sort before "2000".
     */
    private static Map<String, Items> remoteEntries(String uid) {
        Map<String, Items> entries = new TreeMap<>();
        // The single-value read delivers only when the looper is idled, so the map is empty until
        // the idle() below.
        FirebaseDatabase.getInstance().getReference(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    entries.put(child.getKey(), child.getValue(Items.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return entries;
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // start or null; the merge test relies on this to prove MainActivity was started once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void emailSignUpChecksFieldsSendsVerificationSignsOutThenSignInAndSignOut() throws Exception {
        String email = newEmail();
        UserHome home = openUserHome();
        home.findViewById(R.id.emailSignin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dontHaveAccount).performClick();
        Dialog signup = ShadowDialog.getLatestDialog();
        View signUp = signup.findViewById(R.id.sign_up_button);

        // With every field empty, the first check fails and the fill-the-fields toast shows.
        signUp.performClick();
        assertEquals(str(R.string.fill_the_fields), toast());
        type(signup, R.id.username, "Ann");
        // "ann@diary" has no dot in the domain, so the email check fails before the password is
        // looked at.
        type(signup, R.id.useremail, "ann@diary");
        type(signup, R.id.userpass1, "secret12");
        type(signup, R.id.userpass2, "secret12");
        signUp.performClick();
        assertEquals(str(R.string.enter_valid_email), toast());
        type(signup, R.id.useremail, email);
        type(signup, R.id.userpass1, "secret7"); // 7 characters
        signUp.performClick();
        assertEquals(str(R.string.weak_password), toast());
        // The passwords are both long enough now but differ, so the match check fails and no
        // account is created.
        type(signup, R.id.userpass1, "secret13");
        signUp.performClick();
        assertEquals(str(R.string.passwords_not_match), toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(signup, R.id.userpass1, "secret12");
        signUp.performClick();
        idle();
        // Created, told of the verification mail, then signed out to verify first. The Google
        // client's sign-out, which then resets the screen and the uid, completes on its own thread.
        await(() -> "".equals(prefs.getString("uid", null)));
        AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
        // The alert message starts with the verification text, a space and the new address.
        assertTrue(shadowOf(mail).getMessage().toString().startsWith(str(R.string.verification_mail_to) + " " + email));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, home.findViewById(R.id.emailSignin).getVisibility());

        home.findViewById(R.id.emailSignin).performClick();
        Dialog signin = ShadowDialog.getLatestDialog();
        type(signin, R.id.usersigninemail, email);
        type(signin, R.id.usersigninpass, "secret12");
        // Signing in with the verified-later account fills the uid, email and the display name
        // given at sign-up, and swaps the screen to the signed-in panel.
        signin.findViewById(R.id.sign_in_button).performClick();
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("Ann", user.getDisplayName());
        assertEquals(user.getUid(), prefs.getString("uid", ""));
        assertEquals(email, prefs.getString("email", ""));
        assertEquals("Ann", ((TextView) home.findViewById(R.id.profilename)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.logedindetailslin).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.emailSignin).getVisibility());

        home.findViewById(R.id.sign_out_button).performClick();
        // Sign-out also finishes on the Google client's thread, so the blanked uid is awaited
        // rather than read at once.
        await(() -> "".equals(prefs.getString("uid", null)));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.GONE, home.findViewById(R.id.logedindetailslin).getVisibility());
    }

    @Test
    public void signInRefusesShortWrongPasswordAndUnknownAccountAndForgotPasswordMailsKnownAccount() {
        String email = newEmail();
        account(email);
        FirebaseAuth.getInstance().signOut();
        UserHome home = openUserHome();
        home.findViewById(R.id.emailSignin).performClick();
        Dialog signin = ShadowDialog.getLatestDialog();
        View signIn = signin.findViewById(R.id.sign_in_button);
        type(signin, R.id.usersigninemail, email);
        type(signin, R.id.usersigninpass, "short");
        // No idle before the assertion, so a five-character password is turned down inside the
        // click without waiting for the auth call.
        signIn.performClick();
        assertEquals(str(R.string.wrong_password), toast());

        type(signin, R.id.usersigninpass, "wrongpass");
        // A long enough but wrong password needs the auth call, so the looper is idled before its
        // toast is read.
        signIn.performClick();
        idle();
        assertEquals(str(R.string.incorrect_password), toast());
        type(signin, R.id.usersigninemail, "nobody" + email);
        type(signin, R.id.usersigninpass, "secret12");
        signIn.performClick();
        idle();
        assertEquals(str(R.string.account_not_found), toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // After the failed attempts the signed-out screen has left uid as "" rather than unset.
        assertEquals("", prefs.getString("uid", null));

        type(signin, R.id.usersigninemail, email);
        // The reset uses the email still in the sign-in field, which now names a known account.
        signin.findViewById(R.id.forgotPassword).performClick();
        idle();
        assertEquals(str(R.string.password_reset_mail_sent), toast());
    }

    @Test
    public void googleButtonStartsGoogleSignInForResultAndAnUnansweredResultLeavesUserSignedOut() {
        UserHome home = openUserHome();
        // Starting an activity that the manifest does not declare throws, as on a phone.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // SignInButton passes on clicks of the button inside it.
        ((ViewGroup) home.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // The intent must target the Google sign-in hub; with checkActivities on, starting it
        // passes only if the manifest declares it.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(9001, started.requestCode);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                started.intent.getComponent().getClassName());

        // A cancelled result with null data must leave nobody signed in and keep the Google button
        // visible.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, home.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void profileNameAndPhotoChangeUpdateTheAccount() throws Exception {
        FirebaseUser user = account(newEmail());
        prefs.edit().putLong("synctime", System.currentTimeMillis()).commit(); // no automatic sync
        ActivityController<UserHome> controller = Robolectric.buildActivity(UserHome.class).setup();
        UserHome home = controller.get();

        home.findViewById(R.id.profilename).performClick();
        AlertDialog namePopup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) namePopup.findViewById(R.id.editname)).setText("New Name");
        // The name dialog updates the account's display name and the label at once; the pref lags
        // until onStart.
        namePopup.findViewById(R.id.save).performClick();
        idle();
        assertEquals("New Name", user.getDisplayName());
        assertEquals("New Name", ((TextView) home.findViewById(R.id.profilename)).getText().toString());
        controller.pause().stop().restart().start().resume(); // the pref follows on the next onStart
        assertEquals("New Name", prefs.getString("displayname", ""));

        // Granting storage permissions lets the upload button start the picker instead of asking
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.fabimage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.uploadimage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File picked = new File(context.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 500 by 300 image: scaling the longer side to 250 gives a factor of 0.5, so the
            // upload should be 250 by 150.
            Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        File profilepic = stored("diary/" + user.getUid() + "/profilepic.jpg");
        // The upload runs on a background thread and ends by setting the photo URL to the stored
        // file's Uri, so that is awaited.
        await(() -> Uri.fromFile(profilepic).equals(user.getPhotoUrl()));
        Bitmap uploaded = BitmapFactory.decodeFile(profilepic.getPath());
        assertEquals(250, uploaded.getWidth()); // scaled down to 250 px on the longer side
        assertEquals(150, uploaded.getHeight());
        assertEquals(str(R.string.image_saved), toast());
    }

    @Test
    public void syncUploadsEntriesAndPhotoThenRestoresThemIntoAnEmptyDiary() throws Exception {
        String uid = account(newEmail()).getUid();
        db.addcontent(1000L, "09:00 AM", "01-Jan-2024", "first", "");
        File photo = cachedPhoto("IMG_1.webp");
        byte[] photoBytes = Files.readAllBytes(photo.toPath());
        // The second entry references IMG_1 and the photo is queued in the cache table, as
        // CreateMemory would leave it.
        db.addcontent(2000L, "10:00 AM", "02-Jan-2024", "second", "IMG_1.webp, ");
        db.addcache("IMG_1.webp");
        prefs.edit().putLong("synctime", 1000L).commit(); // synced long ago: no automatic sync
        UserHome home = openUserHome();

        home.findViewById(R.id.sync).performClick();
        idle();
        Map<String, Items> remote = remoteEntries(uid);
        // Remote keys are the created values as strings, so both local entries arrived under their
        // own keys.
        assertEquals("[1000, 2000]", remote.keySet().toString());
        assertEquals("second", remote.get("2000").textcontent);
        assertEquals("02-Jan-2024", remote.get("2000").diarydate);
        assertEquals("IMG_1.webp, ", remote.get("2000").mediacontent);
        assertArrayEquals(photoBytes, Files.readAllBytes(stored("diary/" + uid + "/IMG_1.webp").toPath()));
        // A count of 0 shows a successful upload removes the name from the upload queue.
        assertEquals(0, db.CountCache("IMG_1.webp"));
        assertTrue(prefs.getLong("synctime", 0) > 1000L);
        assertTrue(((TextView) home.findViewById(R.id.cloudtxt2)).getText().toString()
                .startsWith(str(R.string.last_synced) + "\n"));
        assertEquals(str(R.string.synced_successfully), toast());

        // Wiping the local tables and the cached photo makes the next sync a pure restore from the
        // cloud.
        db.cleartables();
        photo.delete();
        home.findViewById(R.id.sync).performClick();
        idle();
        assertEquals(2, db.diarynotesCount());
        // Looks the entry up by its created key as a string; the restored row keeps time and media
        // as uploaded.
        Diary back = db.getPendingSingleContent("2000").get(0);
        assertEquals("second", back.getTextcontent());
        assertEquals("10:00 AM", back.getDiarytime());
        assertEquals("IMG_1.webp, ", back.getMediacontent());
        // A restore that brings entries down opens MainActivity and finishes UserHome.
        assertEquals(MainActivity.class.getName(), startedClass(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstSyncMergesBothWaysReuploadsPendingEditAndDoesQueuedRemoteDeletes() throws Exception {
        String uid = account(newEmail()).getUid();
        DatabaseReference remote = FirebaseDatabase.getInstance().getReference(uid);
        // Four cases in one sync: 1000 exists on both sides with a local pending edit, 2000 is
        // local only, 3000 is cloud only, and IMG_gone is stored and queued for deletion.
        remote.child("1000").setValue(new Items("09:00 AM", "01-Jan-2024", "old text", ""));
        remote.child("3000").setValue(new Items("11:00 AM", "03-Jan-2024", "from cloud", ""));
        db.addcontent(1000L, "09:00 AM", "01-Jan-2024", "edited text", "");
        db.addpendingedit(1000L);
        db.addcontent(2000L, "10:00 AM", "02-Jan-2024", "local only", "");
        File gone = stored("diary/" + uid + "/IMG_gone.webp");
        gone.getParentFile().mkdirs();
        Files.write(gone.toPath(), new byte[]{1});
        db.adddeleted("IMG_gone.webp");

        UserHome home = openUserHome(); // never synced (synctime 0): onStart syncs by itself
        idle();

        Map<String, Items> entries = remoteEntries(uid);
        assertEquals("[1000, 2000, 3000]", entries.keySet().toString());
        assertEquals("edited text", entries.get("1000").textcontent);
        assertEquals("local only", entries.get("2000").textcontent);
        // The pending-edit queue is emptied once entry 1000 is re-uploaded with the edited text.
        assertEquals(0, db.getpendingeditList().size());
        assertEquals("edited text", db.getPendingSingleContent("1000").get(0).getTextcontent());
        assertEquals("from cloud", db.getPendingSingleContent("3000").get(0).getTextcontent());
        assertFalse(gone.exists());
        // The delete queue is emptied after the stored file is removed.
        assertEquals(0, db.TotalCountDelete());
        assertTrue(prefs.getLong("synctime", 0) > 0);
        // An entry came down, so the home screen is reopened to show it, once, after the delete.
        assertEquals(MainActivity.class.getName(), startedClass(home));
        // Null here proves MainActivity was started only once.
        assertNull(startedClass(home));
        // Exactly one toast: the merge reports success a single time.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(str(R.string.synced_successfully), toast());
    }

    @Test
    public void lockScreenSyncNeedsSignInThenUploadsAndRestores() throws Exception {
        // A stored passcode makes Passcode the lock screen; the sync button on it works before
        // unlocking.
        prefs.edit().putString("pass_shared", "1234").putBoolean("biometricstatus", false).commit();
        cachedPhoto("IMG_2.webp");
        db.addcontent(1000L, "09:00 AM", "01-Jan-2024", "locked entry", "IMG_2.webp, ");
        db.addcache("IMG_2.webp");
        Passcode lock = Robolectric.buildActivity(Passcode.class).setup().get();
        lock.findViewById(R.id.sync).performClick();
        idle();
        // Without a stored uid the lock screen refuses to sync.
        assertEquals(str(R.string.sorry_not_signed_in), toast());

        String uid = account(newEmail()).getUid();
        // The lock screen's sync goes by the uid pref, so it is written along with signing in.
        prefs.edit().putString("uid", uid).commit();
        lock.findViewById(R.id.sync).performClick();
        idle();
        assertEquals("locked entry", remoteEntries(uid).get("1000").textcontent);
        assertTrue(stored("diary/" + uid + "/IMG_2.webp").exists());
        assertEquals(0, db.CountCache("IMG_2.webp"));
        assertTrue(prefs.getLong("synctime", 0) > 0);
        assertEquals(str(R.string.synced_successfully), toast());

        db.cleartables();
        // With the tables cleared, the same button restores entry 1000 from the cloud.
        lock.findViewById(R.id.sync).performClick();
        idle();
        assertEquals("locked entry", db.getPendingSingleContent("1000").get(0).getTextcontent());
    }

    @Test
    public void imageAutoSyncSwitchGatesCloudUploaderWhichUploadsOnePhotoPerLaunch() throws Exception {
        prefs.edit().putInt("termsaccept", 1).putInt("passcodeasked", 1).putInt("homepopup", 0).commit();
        for (String name : new String[]{"IMG_a.webp", "IMG_b.webp"}) {
            cachedPhoto(name);
            db.addcache(name);
        }
        db.addcontent(1000L, "09:00 AM", "01-Jan-2024", "two photos", "IMG_a.webp, IMG_b.webp, ");
        CheckBox autosync = openUserHome().findViewById(R.id.synccheck);
        prefs.edit().putString("uid", "u1").commit(); // the signed-out UserHome blanked it
        // Image auto-sync is on by default, and the click below turns it off in the prefs.
        assertTrue(autosync.isChecked());
        autosync.performClick();
        assertFalse(prefs.getBoolean("imageautosync", true));
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        File folder = stored("diary/u1");
        // With auto-sync off, a MainActivity launch plus 200 ms of settling creates no storage
        // folder for u1.
        assertFalse(folder.exists());

        autosync.performClick();
        assertTrue(prefs.getBoolean("imageautosync", false));
        Robolectric.buildActivity(MainActivity.class).setup();
        // With two names queued, one launch uploads one photo: the cache count drops from 2 to 1,
        // and settle checks that no second upload follows.
        await(() -> db.Cacheempty() == 1);
        settle();
        assertEquals(1, db.Cacheempty());
        String[] uploaded = folder.list();
        assertEquals(1, uploaded.length);
        // Whichever photo was uploaded has left the queue; the other stays for the next launch.
        assertEquals(0, db.CountCache(uploaded[0]));
    }

    @Test
    public void photoMemoriesCountsPendingPhotosAndBacksThemAllUp() throws Exception {
        prefs.edit().putString("uid", "u2").commit();
        File a = cachedPhoto("IMG_a.webp");
        cachedPhoto("IMG_b.webp");
        db.addcontent(1000L, "09:00 AM", "01-Jan-2024", "a", "IMG_a.webp, ");
        db.addcontent(2000L, "10:00 AM", "02-Jan-2024", "b", "IMG_b.webp, ");
        // Only IMG_b is queued; IMG_a is copied into storage to match an earlier backup.
        db.addcache("IMG_b.webp");
        File storedA = stored("diary/u2/IMG_a.webp"); // already backed up
        storedA.getParentFile().mkdirs();
        Files.copy(a.toPath(), storedA.toPath());

        PhotoMemories memories = Robolectric.buildActivity(PhotoMemories.class).setup().get();
        idle();
        View backup = memories.findViewById(R.id.imagesbackupbtn);
        assertEquals(View.VISIBLE, backup.getVisibility());
        backup.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The count comes from the upload queue (1), not from the photos in entries (2).
        assertEquals("1 " + str(R.string.pending_backup_dialog),
                ((TextView) popup.findViewById(R.id.pendingtext)).getText().toString());
        popup.findViewById(R.id.backupbutton).performClick();
        idle();
        assertTrue(stored("diary/u2/IMG_b.webp").exists());
        assertEquals(0, db.CountCache("IMG_b.webp"));
        assertEquals(str(R.string.synced_successfully), toast());
        // After the backup, PhotoMemories starts itself again.
        assertEquals(PhotoMemories.class.getName(), startedClass(memories));
    }

    @Test
    public void deleteAccountRemovesUserClearsDiaryAndPrefsAndRestartsThroughSplash() {
        String email = newEmail();
        account(email);
        // theme and synctime are set so the test can check that deletion removes them.
        prefs.edit().putInt("theme", R.style.colorTheme1).putLong("synctime", System.currentTimeMillis()).commit();
        db.addcontent(1000L, "09:00 AM", "01-Jan-2024", "entry", "IMG_1.webp, ");
        db.addcache("IMG_1.webp");
        // Fills the entry, cache and pending-edit tables, so the zero counts below show all three
        // were cleared.
        db.addpendingedit(1000L);
        UserHome home = openUserHome();

        home.findViewById(R.id.deleteAccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deletebtn).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Task<AuthResult> again = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret12");
        idle();
        // A fresh sign-in with the old password fails with an invalid-user error, so the account
        // is gone from auth.
        assertTrue(again.getException() instanceof FirebaseAuthInvalidUserException);
        assertEquals(0, db.diarynotesCount());
        assertEquals(0, db.Cacheempty());
        assertEquals(0, db.getpendingeditList().size());
        assertFalse(prefs.contains("theme"));
        assertFalse(prefs.contains("synctime"));
        assertEquals("", prefs.getString("uid", ""));
        // Restarting through SplashActivity, with "theme" now missing, sends the user to
        // ChooseTheme as on first run.
        assertEquals(SplashActivity.class.getName(), startedClass(home));
    }

    @Test
    public void deleteAccountAfterAnOldSignInAsksToSignInAgainAndKeepsTheAccount() throws Exception {
        FirebaseUser user = account(newEmail());
        prefs.edit().putLong("synctime", System.currentTimeMillis()).commit();
        db.addcontent(1000L, "09:00 AM", "01-Jan-2024", "entry", "");
        UserHome home = openUserHome();
        // Advances the looper clock six minutes so the account's sign-in counts as old when delete
        // is tried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));

        home.findViewById(R.id.deleteAccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deletebtn).performClick();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.signin_again_msg), shadowOf(again).getMessage().toString());
        // The refused delete leaves the diary untouched.
        assertEquals(1, db.diarynotesCount());
        // The positive button signs the user out so they can sign in again; the account survives,
        // as the later password sign-in shows.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "".equals(prefs.getString("uid", null)));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(user.getEmail(), "secret12");
        idle();
        assertTrue(signIn.isSuccessful());
    }
}
