/*
 * Shows the app's raw clips in a RecyclerView through AdapterRingtone, wires iPlayer to that
 * adapter, and starts caching an interstitial in CachedAd that nothing here waits for. It also
 * acts as the return point for the actions chosen elsewhere. openDialogForPermission is static and
 * reaches the screen only through the static activity field, so it works only after onCreate has
 * run. A contact picked under request 505 gets CONST.SELECTED_URL as its custom ringtone. A return
 * under request 506 re-runs SetTone with the selection still held in CONST, once settings are
 * writable.
 */
package com.jalnomex.iphoneringtone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.ads.AdmobAdsCached;

import java.util.Arrays;

/**
 * Lists the clips in res/raw. It also receives the contact picked for a clip (request 505) and
 * the return from the write-settings screen (request 506).
 */
public class ActivityMain extends AppCompatActivity {

    /**
     * Holds the most recently created instance; openDialogForPermission builds its dialog and
     * starts activities from it, so it must be set before any row can trigger that dialog.
     */
    private static ActivityMain activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Assigned before the list is built, so a tap on any row already finds a live activity.
        activity = this;
        // The rows appear in this order (Bell, Chime, Beep), and each row pairs a raw file name
        // with the title shown for it.
        AdapterRingtone adapter = new AdapterRingtone(this, Arrays.asList(
                new GSRingtone("bell.mp3", "Bell"),
                new GSRingtone("chime.mp3", "Chime"),
                new GSRingtone("beep.mp3", "Beep")));
        // iPlayer must exist before any row binds.
        new iPlayer(adapter);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The loaded ad lands in CachedAd later, when the load callback fires on the main looper;
        // the list is usable before then.
        new AdmobAdsCached(this).load_Admob_Interstitial("ActivityMain");
    }

    /**
     * Leads the user to this app's write-settings screen and asks for the storage and contacts
     * permissions. The selected action runs once settings are writable.
     */
    static void openDialogForPermission() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both requests fire from the same click: the permission prompt under 507,
                        // and the write-settings screen, whose return comes back to
                        // onActivityResult as 506.
                        ActivityCompat.requestPermissions(activity, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_CONTACTS}, 507);
                        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName())), 506);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no data, changes nothing; data.getData() is the
        // picked contact's URI, and SELECTED_URL was stored by SetTone before the picker opened.
        if (requestCode == 505 && resultCode == RESULT_OK && data != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, CONST.SELECTED_URL);
            getContentResolver().update(data.getData(), values, null, null);
            Toast.makeText(this, CONST.SELECTED_SHOW_FILE_NAME + getString(R.string.info_set_contact),
                    Toast.LENGTH_SHORT).show();
        } else if (requestCode == 506 && Settings.System.canWrite(this)) {
            // resultCode is not checked for 506, because only whether writing is now allowed
            // matters; SetTone then runs the action that was pending in CONST.
            new SetTone(this).execute();
        }
    }
}
