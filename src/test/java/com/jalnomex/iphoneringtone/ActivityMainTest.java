/*
 * Robolectric tests that drive the app the way a user would: they launch it through the manifest's
 * launcher intent, tap list rows, pick dialog items and deliver activity results, then check the
 * list, player, content-resolver and toast state. setUp pins each clip to 1.5 s and redirects
 * storage to a temporary folder. It also queues AsyncTask work on a paused executor, so SetTone
 * runs only at background.runAll(). The choreographer is paused too, so frames and delayed
 * callbacks advance only when a test moves the main looper's clock. The helpers chain: launch,
 * then tap or setAs, then checks through lastInsert, copied and assertInsertedRow.
 */
package com.jalnomex.iphoneringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.jalnomex.ads.CachedAd;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * Gives each test a fresh, empty root that stands in for device storage, so files copied by
     * one test cannot satisfy another.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Holds SetTone's background work until runAll, so the state before and after the copy and
     * insert can be checked separately.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityMain activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The phone's side: clips last 1.5 s, and Downloads lies in external storage.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // All three storage roots point at the same folder, so the clip copy lands under
        // Download/<app name> in it, where copied() looks.
        ShadowEnvironment.setStorageDirectory(storage.getRoot().toPath());
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.getRoot().toPath());
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Frames come only as the clock moves, so the moving equalizer lets no time pass by itself.
        ShadowChoreographer.setPaused(true);
    }

    /** Starts the activity that the manifest's launcher intent names, as the phone would. */
    private void launch() throws Exception {
        // Resolving the launcher from the manifest checks that ActivityMain is the entry point;
        // the cast fails if the manifest names another activity.
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (ActivityMain) Robolectric.buildActivity(launcher, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // Lets the RecyclerView lay out and bind its rows so row() can find their view holders.
        idle();
    }

    private View row(int position) {
        // Works only for positions already bound; the tests use 0 to 2, all laid out by launch.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs what is due and one frame. */
    private void idle() {
        // The clock must move for a frame to run, and 20 ms is well short of the 1000 ms ad load
        // and the 1500 ms clip, so a plain idle never completes either one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void tap(int position, int viewId) {
        // Idling after the click runs the UI updates that the click posted before any assertion
        // reads the row.
        row(position).findViewById(viewId).performClick();
        idle();
    }

    private void assertPlaying(int position, boolean playing) {
        ImageView play = row(position).findViewById(R.id.btn_play);
        EqualizerView equalizer = row(position).findViewById(R.id.equalizer_view);
        // The icon is identified by the resource it was created from; a playing row needs the
        // pause icon and an equalizer that is both animating and visible.
        assertEquals(playing ? R.drawable.ic_pause_btn : R.drawable.ic_play_btn,
                shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(playing, equalizer.isAnimating());
        assertEquals(playing, equalizer.getVisibility() == View.VISIBLE);
    }

    /** Picks one of the set-as dialog's rows for a clip and lets SetTone run to its end. */
    private void setAs(int position, int which) {
        // which indexes the set-as dialog's rows: 0 ringtone, 1 alarm, 2 notification, 3 contact,
        // 4 share.
        tap(position, R.id.btn_next);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // Runs SetTone's background work first, then idles so its main-thread results and any ad
        // callbacks posted to the main looper are delivered.
        background.runAll();
        idle();
    }

    private File copied(String name) {
        // For example, "bell.mp3" resolves to <root>/Download/<app name>/bell.mp3.
        return new File(storage.getRoot(), "Download/" + activity.getString(R.string.app_name) + "/" + name);
    }

    private byte[] raw(int id) throws Exception {
        try (InputStream in = activity.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    private ShadowContentResolver.InsertStatement lastInsert() {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Takes the latest insert, since one test may insert several times.
        return resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1);
    }

    /** Asserts that the URI names a row of the table that SetTone inserted into last. */
    private void assertInsertedRow(String uri) {
        // If the last insert went to table T, then "T/5" passes, while "T" alone or a row of
        // another table fails.
        assertTrue(uri, uri.startsWith(lastInsert().getUri() + "/"));
    }

    @Test
    public void launchListsTheClipsAndCachesAnInterstitial() throws Exception {
        // CachedAd is a singleton that may already hold an ad, so the earlier value is kept;
        // assertNotSame then shows that this launch stored a new one.
        InterstitialAd before = CachedAd.getInstance().mInterstitialAd;
        launch();
        assertEquals(3, list.getAdapter().getItemCount());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = ((TextView) row(i).findViewById(R.id.header_title)).getText().toString();
            assertPlaying(i, false);
        }
        assertArrayEquals(new String[]{"Bell", "Chime", "Beep"}, shown);
        // launch advanced the clock by only 20 ms, so the ad's load callback, due after
        // LOAD_MILLIS, fires only here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAd.LOAD_MILLIS));
        assertNotNull(CachedAd.getInstance().mInterstitialAd);
        assertNotSame(before, CachedAd.getInstance().mInterstitialAd);
    }

    @Test
    public void previewPlaysStopsSwitchesAndResetsAtTheEnd() throws Exception {
        launch();
        // Tapping the row area starts the preview; it is checked through both iPlayer and the
        // row's icon and equalizer.
        tap(0, R.id.relViewPlayButton);
        assertTrue(iPlayer.isPlaying());
        assertPlaying(0, true);
        assertPlaying(1, false);

        // Playing another row moves playback to its file and resets the first row's controls.
        tap(1, R.id.btn_play);
        assertEquals("chime.mp3", AdapterRingtone.ringtone);
        assertPlaying(0, false);
        assertPlaying(1, true);

        // Tapping the playing row again stops it.
        tap(1, R.id.relViewPlayButton);
        assertFalse(iPlayer.isPlaying());
        assertPlaying(1, false);

        tap(2, R.id.btn_play);
        // 1600 ms passes the 1500 ms duration set in setUp, so playback completes; the extra idle
        // redraws the row after completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        idle();
        assertFalse(iPlayer.isPlaying());
        assertPlaying(2, false);
    }

    @Test
    public void setAsDialogListsFiveActionsWithIcons() throws Exception {
        launch();
        tap(1, R.id.btn_next);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.set_txt_set_As), shadowOf(dialog).getTitle().toString());
        ListAdapter rows = dialog.getListView().getAdapter();
        int[] labels = {R.string.set_ringtone, R.string.set_alarm, R.string.set_notification,
                R.string.set_contact, R.string.set_share};
        int[] icons = {R.drawable.ic_ringtone, R.drawable.ic_alarm, R.drawable.ic_notifications,
                R.drawable.ic_contact, R.drawable.ic_menu_share};
        assertEquals(5, rows.getCount());
        // Each dialog row is a TextView whose start drawable is its icon, checked in step with its
        // label.
        for (int i = 0; i < 5; i++) {
            TextView text = (TextView) rows.getView(i, null, dialog.getListView());
            assertEquals(activity.getString(labels[i]), text.getText().toString());
            assertEquals(icons[i], shadowOf(text.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        }
    }

    @Test
    public void permissionGateAsksFirstThenRunsTheChosenAction() throws Exception {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // With write-settings access refused, choosing ringtone inserts nothing and shows the
        // permission dialog instead of setting the tone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ERRORED);
        launch();
        setAs(0, 0);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_title), shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity shadow = shadowOf(activity);
        // containsAll allows the request to carry more permissions than these two.
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS)));
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:" + pkg), settings.intent.getData());

        // Access is granted before the result arrives, because the 506 branch checks canWrite at
        // that moment; RESULT_CANCELED shows that the result code does not matter.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ALLOWED);
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // The SetTone started by the result runs only here.
        background.runAll();
        idle();
        assertEquals("Bell" + activity.getString(R.string.info_set_ringtone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsRingtoneShowsTheCachedAdFirstThenAlarmIsSetAtOnce() throws Exception {
        launch();
        // Waits out the load so the first setAs finds a cached ad to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAd.LOAD_MILLIS));
        assertNotNull(CachedAd.getInstance().mInterstitialAd);

        setAs(0, 0);
        // The copy must match the raw resource byte for byte.
        assertArrayEquals(raw(R.raw.bell), Files.readAllBytes(copied("bell.mp3").toPath()));
        ContentValues values = lastInsert().getContentValues();
        assertEquals(activity.getString(R.string.app_name), values.getAsString(MediaStore.Audio.Media.ARTIST));
        assertEquals("Bell", values.getAsString(MediaStore.Audio.Media.TITLE));
        assertEquals(Boolean.TRUE, values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(copied("bell.mp3").getAbsolutePath(), values.getAsString(MediaStore.Audio.Media.DATA));
        // The system ringtone setting must point at a row of the table SetTone inserted into.
        assertInsertedRow(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        // Showing the ad cleared the cache.
        assertNull(CachedAd.getInstance().mInterstitialAd);
        assertEquals("Bell" + activity.getString(R.string.info_set_ringtone), ShadowToast.getTextOfLatestToast());

        // The next interstitial is still loading, so the alarm is set without one.
        setAs(1, 1);
        assertNull(CachedAd.getInstance().mInterstitialAd);
        assertTrue(lastInsert().getContentValues().getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertInsertedRow(Settings.System.getString(activity.getContentResolver(), Settings.System.ALARM_ALERT));
        assertEquals("Chime" + activity.getString(R.string.info_set_alarm), ShadowToast.getTextOfLatestToast());

        // A second load period brings a new ad, so showing the first one started the next load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAd.LOAD_MILLIS));
        assertNotNull(CachedAd.getInstance().mInterstitialAd);
    }

    @Test
    public void setAsContactGivesThePickedContactTheClip() throws Exception {
        launch();
        // Row 2 is Beep, and item 3 is the contact action.
        setAs(2, 3);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // 505 is the request code that ActivityMain's contact branch handles.
        assertEquals(505, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());

        // Any contact URI works; it comes back as the picker's data with RESULT_OK, which takes
        // the 505 branch.
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
        idle();
        // The contact update is the only update, so it is at index 0.
        ShadowContentResolver.UpdateStatement update = shadowOf(activity.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        // The contact's ringtone must name a row of the table SetTone inserted into, which shows
        // that the insert ran before the picker opened.
        assertInsertedRow(update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals("Beep" + activity.getString(R.string.info_set_contact), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheCopiedClipThroughTheFileProvider() throws Exception {
        launch();
        setAs(1, 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        // Without the read-grant flag, the receiving app could not open the provider URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        // Reading the stream back through the resolver shows that the provider serves the copied
        // file, with Chime's raw bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(raw(R.raw.chime), in.readAllBytes());
        }
    }
}
