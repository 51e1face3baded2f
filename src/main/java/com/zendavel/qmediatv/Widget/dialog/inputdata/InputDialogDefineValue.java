/*
 * Groups constant sets for input dialogs: compare flags, match modes, file size unit strings and
 * an unrated star value. Each set is tied to a source-retained annotation, so lint can check that
 * callers pass one of the listed values.
 */
package com.zendavel.qmediatv.Widget.dialog.inputdata;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InputDialogDefineValue {
    //Compare flag constant.
    public static final int COMPARE_FLAG_NONE = 0;
    public static final int COMPARE_FLAG_EQUAL = 1;
    public static final int COMPARE_FLAG_MORE_THAN = 2;
    private static final int COMPARE_FLAG_EQUAL_AND_MORE_THAN = 3;
    public static final int COMPARE_FLAG_LESS_THAN = 4;
    private static final int COMPARE_FLAG_EQUAL_AND_LESS_THAN = 5;
    /**
     * flag = true allows bitwise combinations. 3 is EQUAL|MORE_THAN (1|2) and 5 is EQUAL|LESS_THAN
     * (1|4), so the private combined constants equal what callers get by or-ing the public ones.
     */
    @IntDef(flag = true, value = {
            COMPARE_FLAG_NONE,
            COMPARE_FLAG_EQUAL,
            COMPARE_FLAG_MORE_THAN,
            COMPARE_FLAG_EQUAL_AND_MORE_THAN,
            COMPARE_FLAG_LESS_THAN,
            COMPARE_FLAG_EQUAL_AND_LESS_THAN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CompareType {
    }
    //Match flag constant.
    public static final int MATCH_FLAG_NONE = 0;
    public static final int MATCH_FLAG_ANY = 1;
    public static final int MATCH_FLAG_SELECT = 2;
    /**
     * Without flag these three are single choices, and lint does not accept or-ed values.
     */
    @IntDef(value = {MATCH_FLAG_NONE, MATCH_FLAG_ANY, MATCH_FLAG_SELECT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MatchType {

    }
    public static final String UNIT_KILO_BYTE = "KB";
    public static final String UNIT_MEGA_BYTE = "MB";
    public static final String UNIT_GIGA_BYTE = "GB";
    /**
     * Checked strings, so callers must pass one of these exact unit texts.
     */
    @StringDef(value = {UNIT_KILO_BYTE, UNIT_MEGA_BYTE, UNIT_GIGA_BYTE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FileSizeUnit {

    }

    //Star rating constant.
    public static final float RATTING_UNDEFINED = 0;
}
