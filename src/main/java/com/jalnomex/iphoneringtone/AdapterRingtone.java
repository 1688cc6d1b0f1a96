/*
 * Fills a RecyclerView with one row per GSRingtone. Each row can preview its sound through the
 * static iPlayer, or open a dialog to set the sound as ringtone, alarm or notification, assign it
 * to a contact, or share it. Rows read playback state from two fields on every bind: the static
 * ringtone names the raw file playing now, and currentpos is the row clicked last. After any
 * click, notifyDataSetChanged redraws every row from these fields. A dialog choice writes the
 * entry and a type code into CONST, checks permissions, then hands the work to a SetTone task.
 */
package com.jalnomex.iphoneringtone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.Arrays;
import java.util.List;

public class AdapterRingtone extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entry of the row bound most recently; each bind overwrites it.
     */
    GSRingtone gSRingtone;
    private Context _context;
    /**
     * Kept beside _context because the dialog builder and SetTone need the activity itself, and
     * SetTone casts what it receives to Activity and ActivityMain.
     */
    private Activity activity;
    /**
     * Holder of the row bound most recently, used by every click listener; each click ends in
     * notifyDataSetChanged, which rebinds all rows so each shows its own state.
     */
    ListViewHolder listViewHolder;
    /**
     * Raw file name of the sound started last by a click, or null after the user stops it; it is
     * static so the binding of any row compares against the same value.
     */
    public static String ringtone;

    AdapterRingtone(Activity activity, List<GSRingtone> data) {
        _context=activity.getBaseContext();
        this.data=data;
        this.activity=activity;
    }
    /**
     * Position of the last clicked row; a row shows the playing state only when it sits at this
     * position and its file also matches ringtone.
     */
    int currentpos=0;
    private List<GSRingtone> data;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ListViewHolder(((LayoutInflater)viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_ringtone, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Views are recycled, so every bind first resets the row to the stopped look and switches it
     * to the playing look only when the check below passes. It also rewires the click listeners
     * with this position captured.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        Log.e("onBindViewHolder",position+"");
        gSRingtone = data.get(position);
        listViewHolder = (ListViewHolder) viewHolder;
        listViewHolder.header_title.setText(gSRingtone.SHOW_FILENAME);
        listViewHolder.equalizer.stopBars();
        listViewHolder.equalizer.setVisibility(View.GONE);
        listViewHolder.btn_play.setImageResource(R.drawable.ic_play_btn);
        Log.e("ringtone",data.get(position).RAW_FILE_NAME+"");

        // Example: after a click on row 3 holding "bell.mp3", only the row at position 3 with that
        // file gets the equalizer and pause icon, and only while the player still runs; when
        // playback ends, the completion listener's rebind shows play again.
        if(position==currentpos && iPlayer.isPlaying() && ringtone.equals(data.get(position).RAW_FILE_NAME))
        {
            Log.e("equalizer","equalizer");
           listViewHolder.equalizer.animateBars();
            listViewHolder.equalizer.setVisibility(View.VISIBLE);
            listViewHolder.btn_play.setImageResource(R.drawable.ic_pause_btn);
        }
        // Shared by the row area and the play button so both toggle the same way: clicking the
        // sound that is playing stops it, and any other click starts this row's sound in place of
        // whatever was playing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentpos=position;
                if(iPlayer.isPlaying() && ringtone.equals(data.get(position).RAW_FILE_NAME))
                {
                    // With the name cleared, no row matches on the following rebind, so every row
                    // shows play.
                    ringtone=null;
                    iPlayer.stopPlaying();
                    listViewHolder.equalizer.stopBars();
                    listViewHolder.btn_play.setVisibility(View.VISIBLE);
                    listViewHolder.btn_play.setImageResource(R.drawable.ic_play_btn);
                }
                else {
                    // With "bell.mp3" the lookup name is "bell"; a name with no dot makes
                    // lastIndexOf return -1, and substring then throws
                    // StringIndexOutOfBoundsException.
                    ringtone=data.get(position).RAW_FILE_NAME;
                    // Raw resources are looked up by file name without extension
                    iPlayer.createPath(_context,
                            _context
                            .getResources()
                            .getIdentifier(ringtone
                                    .substring(0, ringtone
                                            .lastIndexOf('.')), "raw", _context.getPackageName()));
                    // These steps need this order: createPath makes a new player and stores the
                    // AudioManager that requestAudioFocus uses, and the completion listener must
                    // go on that new player, not the released one.
                    iPlayer.requestAudioFocus();
                    iPlayer.startPlayer();
                    iPlayer.notifyDataOnCompletionListener();
                    listViewHolder.btn_play.setImageResource(R.drawable.ic_pause_btn);
                }
                // Redraws all rows so the previously playing row loses its pause icon and the
                // clicked row gains it; the edits above touched only the shared holder.
                notifyDataSetChanged();
            }
        };
        listViewHolder.relViewPlayButton.setOnClickListener(onClickListener);
        listViewHolder.btn_play.setOnClickListener(onClickListener);
        listViewHolder.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built on the activity rather than the base context, since a dialog needs an
                // activity window to show in.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // Labels and icons are parallel arrays, and the index of the tapped item arrives
                // as which below, so both arrays and the switch must keep the same order.
                builder.setTitle(R.string.set_txt_set_As)
                        .setAdapter(new ArrayAdapterWithIcon(_context, new String[]{
                                _context.getString(R.string.set_ringtone),
                                _context.getString(R.string.set_alarm),
                                _context.getString(R.string.set_notification),
                                _context.getString(R.string.set_contact),
                                _context.getString(R.string.set_share)
                        }, new Integer[]{
                                R.drawable.ic_ringtone,
                                R.drawable.ic_alarm,
                                R.drawable.ic_notifications,
                                R.drawable.ic_contact,R.drawable.ic_menu_share
                        }), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // SetTone receives the choice only through these static CONST
                                // fields, so they must be set before setAsDefault starts the task.
                                CONST.SELECTED_RAW_FILE_NAME =data.get(position).RAW_FILE_NAME;
                                CONST.SELECTED_SHOW_FILE_NAME =data.get(position).SHOW_FILENAME;

                                // SetTone passes the RingtoneManager types on unchanged. 104
                                // (contact) and 105 (share) are codes that SetTone handles
                                // itself.
                                switch (which) {
                                    case 0:
                                        CONST.SELECTED_TYPE = RingtoneManager.TYPE_RINGTONE;

                                        break;
                                    case 1:
                                        CONST.SELECTED_TYPE = RingtoneManager.TYPE_ALARM;

                                        break;
                                    case 2:
                                        CONST.SELECTED_TYPE = RingtoneManager.TYPE_NOTIFICATION;

                                        break;
                                    case 3:
                                        CONST.SELECTED_TYPE = 104;

                                        break;
                                    case 4:
                                        CONST.SELECTED_TYPE = 105;

                                        break;

                                }
                                setAsDefault();

                            }
                        });

                builder.show();
            }


        });
    }

    /**
     * Starts SetTone at once below API 23, or when the app may already write system settings.
     * Otherwise it still starts the task if the storage, contacts and settings write permissions
     * all report granted. If any one is missing, it asks ActivityMain to show its permission
     * dialog and does not start the task.
     */
    private void setAsDefault() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(_context)) {
                if (ContextCompat.checkSelfPermission(_context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(_context,
                        Manifest.permission.WRITE_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(_context,
                        Manifest.permission.WRITE_SETTINGS)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Passes the activity, not _context, because SetTone later casts its context
                    // to Activity and ActivityMain.
                    new SetTone(activity).execute();
                } else {
                    ActivityMain.openDialogForPermission();
                }
            } else {
                new SetTone(activity).execute();

            }
        }else {
            new SetTone(activity).execute();
        }
    }

    /**
     * Looks up the row's views once per inflated row, so each bind reuses them instead of
     * searching the layout again.
     */
    private class ListViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView btn_next;
        RelativeLayout relativeFull;
        private TextView header_title;
        private RelativeLayout relViewPlayButton;
        private ImageView btn_play;
        EqualizerView equalizer;

        ListViewHolder(View view) {
            super(view);
            btn_next = view.findViewById(R.id.btn_next);
            relativeFull = view.findViewById(R.id.relativeFull);
            header_title = view.findViewById(R.id.header_title);
            relViewPlayButton = view.findViewById(R.id.relViewPlayButton);
            btn_play = view.findViewById(R.id.btn_play);
            equalizer= view.findViewById(R.id.equalizer_view);
        }
    }

    /**
     * Dialog list adapter that draws icon images.get(position) at the start of label position;
     * both come from the arrays passed in, which must have the same length.
     */
    public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

        private List<Integer> images;

        ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
            // select_dialog_item is the platform row layout whose TextView has id text1, which
            // getView looks up.
            super(context, android.R.layout.select_dialog_item, items);
            // Arrays.asList wraps the given array as a fixed-size list.
            this.images = Arrays.asList(images);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view =super.getView(position, convertView, parent);
            TextView textView = view.findViewById(android.R.id.text1);
            textView.setTextColor(_context.getResources().getColor(R.color.colorPrimaryDark));
            // From API 17 the relative variant places the icon at the start edge, which is the
            // right side in right-to-left layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            }

            // Converts 12 dp to pixels for this screen: at density 2.0 it becomes 24 px, and the
            // int cast drops any fraction.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            12,
                            getContext()
                                    .getResources().getDisplayMetrics()
                    )
            );

            return view;
        }
    }


}
