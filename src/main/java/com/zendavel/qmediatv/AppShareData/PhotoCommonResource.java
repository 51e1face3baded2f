/*
 * Formats photo album counts and ratings for display and holds the default photo sort codes.
 */
package com.zendavel.qmediatv.AppShareData;

import android.content.Context;

import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumEntry;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.qumagie.MyAlbumItem;

import java.util.Arrays;
import java.util.List;

public class PhotoCommonResource {
    final static public List<Integer> DEFAULT_SORT_LIST = Arrays.asList(100, 115, 116,
            112, 114, 117, 118, 110);

    /**
     * Builds the count, a space and the localized photos label; an empty or "0" count, or a null
     * album, gives "0 ", while a count of "12" gives "12 " followed by the label.
     */
    static public String getAlbumeString(Context context, PhotoAlbumEntry Album)
    {
        String result = "";

        result = "0 ";
        if (Album != null && context != null) {
            String photoNumberStr = Album.getPhotoCount();
            if (photoNumberStr.isEmpty() == false && !photoNumberStr.equals("0"))
                result = photoNumberStr + " ";
        }

        result += context.getString(R.string.str_photos);
        return result;
    }

    /**
     * Same format as getAlbumeString, built from a MyAlbumItem's photo count.
     */
    static public String getAlbumString(Context context, MyAlbumItem myAlbumItem)
    {
        String result = "";

        result = "0 ";

        if (myAlbumItem != null) {
            String photoNumberStr = myAlbumItem.getPhotoCount();
            if (photoNumberStr.isEmpty() == false && !photoNumberStr.equals("0"))
                result = photoNumberStr + " ";
        }

        result += context.getString(R.string.str_photos);
        return result;
    }

    /**
     * Ratings on a 0 to 100 scale in steps of 20 map to star counts, e.g. "60" gives "3"; values
     * between steps, such as "50", give "0", and a non-numeric string throws
     * NumberFormatException.
     */
    static public String convertRatingToStar(String rating)
    {
        if (rating.isEmpty())
            return "0";

        int ratingValue = Integer.parseInt(rating);

        switch (ratingValue)
        {
            case 0 : return "0";
            case 20 : return "1";
            case 40 : return "2";
            case 60 : return "3";
            case 80 : return "4";
            case 100 : return "5";
            default : return "0";
        }
    }

    /**
     * Always returns the first argument; the second is never read.
     */
    public static<T> T getResource(T obj_quMagie, T obj_ps)
    {
        return obj_quMagie;
    }
}
