// Stand-in for libVLC's org.videolan.libvlc.interfaces.IMedia: a media and its elementary tracks.
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {

    Uri getUri();

    int getTrackCount();

    Track getTrack(int idx);

    void release();

    /** One elementary stream of a media; type 0 is audio, 1 video, 2 text. */
    abstract class Track {
        public int type;
        public String codec;
        public String originalCodec;
        public int id;
        public int level;
        public int bitrate;
        public String language;
        public String description;
    }
}
