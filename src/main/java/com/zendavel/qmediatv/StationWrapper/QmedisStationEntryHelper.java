/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.zendavel.qmediatv.StationWrapper;

public class QmedisStationEntryHelper {


}
