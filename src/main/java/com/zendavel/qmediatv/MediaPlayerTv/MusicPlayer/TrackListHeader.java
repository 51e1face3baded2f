/*
 * An empty Leanback Row subclass that adds no fields or behavior.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer;

import androidx.leanback.widget.Row;

public class TrackListHeader extends Row {

}
