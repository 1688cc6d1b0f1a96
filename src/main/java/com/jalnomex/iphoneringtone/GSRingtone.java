/*
 * Pairs a sound's raw resource file name with its displayed title.
 */
package com.jalnomex.iphoneringtone;

public class GSRingtone {

    public String SHOW_FILENAME;
    public String RAW_FILE_NAME;

    public GSRingtone(String name, String showname) {
        this.SHOW_FILENAME = showname;
        this.RAW_FILE_NAME = name;
    }


}
