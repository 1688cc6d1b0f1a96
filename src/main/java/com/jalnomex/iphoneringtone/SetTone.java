/*
 * Copies the chosen raw sound into a folder under public Downloads on a background thread. Then,
 * on the main thread, it registers the copy in MediaStore and acts on the selection: it sets the
 * default ringtone, notification or alarm sound, opens a contact picker, or opens a share chooser.
 * The raw file name, display name and type code all come from static CONST fields, so callers set
 * them before execute, and both stages read them. For the three system sound types it may first
 * show a cached interstitial ad, and the confirmation toast then moves into the ad's dismiss
 * callback.
 */
package com.jalnomex.iphoneringtone;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.jalnomex.ads.AdmobAdsCached;
import com.jalnomex.ads.CachedAd;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class SetTone extends AsyncTask<String, String, String> {

    /**
     * Target of the copy; doInBackground sets it, and onPostExecute reads it again for the
     * MediaStore path, size and share URI.
     */
    private File savedFile;
    /**
     * Must be an Activity, and an ActivityMain for the contact case, because onPostExecute casts
     * it to both.
     */
    private final Context _context;
    /**
     * Reassigned on every toast path, including inside the dismiss callbacks.
     */
    StringBuilder stringBuilder;
    /**
     * Shared cache whose mInterstitialAd holds one loaded interstitial, or null when none is
     * ready.
     */
    CachedAd cachedAd =CachedAd.getInstance();
    SetTone(Context context) {
        this._context = context;
    }

    /**
     * Returns "SUCCESS" when the file is in place, whether just copied or left from an earlier
     * run, and "FAIL" on an IOException; the strings arguments are not used.
     */
    @Override
    protected String doInBackground(String... strings) {

        String root = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        String folderName = _context.getResources().getString(R.string.app_name);
        // The folder is named after the app_name string resource, inside the public Downloads
        // directory.
        File myDir = new File(root + File.separator + folderName);
        // mkdir creates only the last level and simply returns false when the folder already
        // exists.
        myDir.mkdir();
        // The saved file keeps the extension of the raw name, so "bell.mp3" is saved as bell.mp3,
        // while the resource URI below drops it.
        savedFile = new File(myDir, CONST.SELECTED_RAW_FILE_NAME);
        Log.e("raw", ""+savedFile.getAbsolutePath());

        // An existing file with that name counts as already copied and is reused as it is.
        if (savedFile.exists()) return "SUCCESS";

        AssetFileDescriptor fd = null;

        try {

            try {
                fd = _context.getContentResolver().openAssetFileDescriptor(Uri
                        .parse("android.resource://" + _context.getPackageName() + "/raw/" + CONST.SELECTED_RAW_FILE_NAME
                                .substring(0, CONST.SELECTED_RAW_FILE_NAME.lastIndexOf('.'))), "r");
            } catch (FileNotFoundException e) {

            }
            FileInputStream inputStream = fd.createInputStream();
            FileOutputStream outputStream = new FileOutputStream(savedFile);

            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop, and each pass writes only the
            // bytes actually read, at most 1024.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            inputStream.close();
            outputStream.close();

            return "SUCCESS";
        } catch (IOException io) {
            io.printStackTrace();
            Log.e("IOException",""+io);
            // A partial copy would be taken as done by the next run, so it goes.
            savedFile.delete();
            return "FAIL";
        }
    }

    /**
     * Does nothing on "FAIL". On success it fills the MediaStore flags for the selected type, adds
     * the shared columns, inserts the row and uses the new URI; when insert returns null, nothing
     * further happens.
     */
    @Override
    protected void onPostExecute(String result) {

        if (result.equals("SUCCESS")) {
            ContentResolver mCr = _context.getContentResolver();
            ContentValues values = new ContentValues();
            // Copied into a final local so the dismiss callbacks, which run later, still name the
            // sound chosen now even if CONST changes meanwhile.
            final String showFileName = CONST.SELECTED_SHOW_FILE_NAME;
            // When an interstitial is cached, it is shown first, and the toast moves into its
            // dismiss callback instead of being shown here.
            switch(CONST.SELECTED_TYPE) {

                // The contact and share codes, 104 and 105, land here: they set none of the three
                // flags and show no toast.
                default:
                    break;
                // Each system type sets the same three flags on both branches; the branches differ
                // only in whether an ad comes first and when the toast appears.
                case RingtoneManager.TYPE_RINGTONE:
                    if(cachedAd.mInterstitialAd != null) {
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        cachedAd.mInterstitialAd.show((Activity) _context);
                        cachedAd.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // Loads a fresh interstitial for a later run, since the one just
                                // shown was removed from the cache.
                                new AdmobAdsCached(_context).load_Admob_Interstitial("");

                                stringBuilder = new StringBuilder();
                                stringBuilder.append(showFileName);
                                stringBuilder.append(_context.getString(R.string.info_set_ringtone));
                                Toast.makeText(_context, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                            }

                            @Override public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override public void onAdShowedFullScreenContent() {
                                // Emptying the cache sends the next run down the branch without an
                                // ad until a reload completes.
                                cachedAd.mInterstitialAd = null;
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    } else {
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);

                        stringBuilder = new StringBuilder();
                        stringBuilder.append(showFileName);
                        stringBuilder.append(_context.getString(R.string.info_set_ringtone));
                        Toast.makeText(_context, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    if(cachedAd.mInterstitialAd != null) {
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        cachedAd.mInterstitialAd.show((Activity) _context);
                        cachedAd.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                new AdmobAdsCached(_context).load_Admob_Interstitial("");

                                stringBuilder = new StringBuilder();
                                stringBuilder.append(showFileName);
                                stringBuilder.append(_context.getString(R.string.info_set_notification));
                                Toast.makeText(_context, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                            }

                            @Override public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override public void onAdShowedFullScreenContent() {
                                cachedAd.mInterstitialAd = null;
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    } else {
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);

                        stringBuilder = new StringBuilder();
                        stringBuilder.append(showFileName);
                        stringBuilder.append(_context.getString(R.string.info_set_notification));
                        Toast.makeText(_context, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RingtoneManager.TYPE_ALARM:
                    if(cachedAd.mInterstitialAd != null) {
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        cachedAd.mInterstitialAd.show((Activity) _context);
                        cachedAd.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                new AdmobAdsCached(_context).load_Admob_Interstitial("");

                                stringBuilder = new StringBuilder();
                                stringBuilder.append(showFileName);
                                stringBuilder.append(_context.getString(R.string.info_set_alarm));
                                Toast.makeText(_context, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                            }

                            @Override public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override public void onAdShowedFullScreenContent() {
                                cachedAd.mInterstitialAd = null;
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    } else {
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);

                        stringBuilder = new StringBuilder();
                        stringBuilder.append(showFileName);
                        stringBuilder.append(_context.getString(R.string.info_set_alarm));
                        Toast.makeText(_context, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Columns common to every type: the DATA path points at the copied file, and the title
            // is the display name.
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            values.put(MediaStore.Audio.Media.ARTIST, _context.getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.DATA, savedFile.getAbsolutePath());
            values.put(MediaStore.Audio.Media.TITLE, CONST.SELECTED_SHOW_FILE_NAME);
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
            }
            // Size in bytes of the copy on disk.
            values.put(MediaStore.Audio.Media.SIZE, savedFile.length());

            // The content URI is chosen from the path, so a file under external storage maps to
            // the external audio table.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(savedFile.getAbsolutePath());
            Log.e("contentUriForPath",uri+"");
            // insert returns null when the provider adds no row, which skips every action below.
            Uri newUri = mCr.insert(uri, values);
            Log.e("insert",newUri+"");
            if (newUri != null) {

                switch (CONST.SELECTED_TYPE) {
                    // Contact case: the new URI is parked in CONST.SELECTED_URL, and the contact
                    // list opens with request code 505, so the pick result reaches ActivityMain's
                    // onActivityResult with that code.
                    case 104:
                        CONST.SELECTED_URL=newUri.toString();
                        ((ActivityMain)_context).startActivityForResult(new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI), 505);
                        break;
                    case 105:
                        // The authority must match a FileProvider declared as this package name
                        // plus ".provider", or getUriForFile throws IllegalArgumentException.
                        Uri clipUri = FileProvider.getUriForFile(_context,
                                _context.getPackageName()+".provider",
                                savedFile);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Add the URI to the Intent.
                        sendIntent.setType("audio/mp3");
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, clipUri);
                        Intent shareIntent = Intent.createChooser(sendIntent, CONST.SHARE_AUDIO_TITLE);
                        // Grants read and write access on clipUri to each package that
                        // queryIntentActivities resolves for the chooser intent, on top of the
                        // read flag on the intent itself.
                        List<ResolveInfo> resInfoList = _context.getPackageManager().queryIntentActivities(shareIntent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            _context.grantUriPermission(packageName, clipUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        _context.startActivity(shareIntent);
                        break;
                    default:
                        // Here SELECTED_TYPE is TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM,
                        // and it picks which default sound the new URI replaces.
                        RingtoneManager.setActualDefaultRingtoneUri(_context, CONST.SELECTED_TYPE, newUri);
                        break;
                }

            }
        }
    }

    /**
     * Copies all of src into dst through file channels, from offset 0 for size bytes, and closes
     * both channels whatever happens. Opening dst creates or truncates it, and the method returns
     * true or throws the IOException.
     */
    public static boolean copyFdToFile(FileDescriptor src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        return true;
    }



}
