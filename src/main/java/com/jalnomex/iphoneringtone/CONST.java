package com.jalnomex.iphoneringtone;

/**
 * App constants, and the selection that AdapterRingtone hands on to SetTone and ActivityMain.
 */
public class CONST {

    public static final String PACKAGE_NAME = "com.jalnomex.iphoneringtone";
    public static final String SHARE_AUDIO_TITLE = "Share ringtone";

    public static String SELECTED_RAW_FILE_NAME;
    public static String SELECTED_SHOW_FILE_NAME;
    /** 1, 2 and 4 are RingtoneManager types, 104 is contact and 105 is share. */
    public static int SELECTED_TYPE;
    /** MediaStore URI of the clip that SetTone inserted, for the contact step. */
    public static String SELECTED_URL;
}
