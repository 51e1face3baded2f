// Stand-in for VLC's org.videolan.medialibrary.media.MediaWrapperImpl (the VLC app's media item, not
// a published library): a media location with its type, flags and last play time.
package org.videolan.medialibrary.media;

import android.net.Uri;

public class MediaWrapperImpl {
    private final Uri mUri;
    private int mType = -1;
    private int mFlags = 0;
    private long mTime = 0;

    public MediaWrapperImpl(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setType(int type) {
        mType = type;
    }

    public void addFlags(int flags) {
        mFlags |= flags;
    }

    public boolean hasFlag(int flag) {
        return (mFlags & flag) != 0;
    }

    public long getTime() {
        return mTime;
    }
}
