package com.lanrirex.android.apphelper.utils;

import java.util.Date;

/**
 * The clock the log reads its timestamps and file dates from.
 */
public class KeytopDate {

    /**
     * @return the current date and time
     */
    public static Date getCurrentDate() {
        return new Date();
    }
}
