// Stand-in for androidx.tvprovider.media.tv.ChannelLogoUtils (androidx.tvprovider, which no registry
// serves): writes a channel's logo through the ContentResolver to TvContract's channel logo Uri.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Lacks the library's Uri overload of storeChannelLogo and its loadChannelLogo.
 */
public final class ChannelLogoUtils {

    private ChannelLogoUtils() {
    }

    /** Returns false when the provider takes no logo for this channel. */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            return out != null && logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
