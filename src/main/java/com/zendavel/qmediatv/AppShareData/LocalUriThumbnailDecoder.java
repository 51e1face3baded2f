/*
 * Decodes an image for Universal Image Loader and, when the ordinary decode yields nothing, falls
 * back to the picture embedded in a local media file, such as cover art in an audio track. A
 * static helper draws one bitmap over another and scales the result to the decoding target size.
 */
package com.zendavel.qmediatv.AppShareData;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;

public class LocalUriThumbnailDecoder extends BaseImageDecoder {

    /**
     * Set only by the two-argument constructor and left null by the one-argument one.
     */
    private Context context;

    public LocalUriThumbnailDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    public LocalUriThumbnailDecoder(boolean loggingEnabled,Context ct) {
        this(loggingEnabled);
        this.context = ct;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
        Bitmap bmp = null;
        try {
            // Any exception from the normal decode counts the same as a null result, so the
            // fallback below still runs.
            bmp = super.decode(imageDecodingInfo);
        }catch (Exception e){
            bmp = null;
        }
        String filepath = imageDecodingInfo.getImageUri().replace("file://","");
        if(bmp == null) {
            MediaMetadataRetriever rev = new MediaMetadataRetriever();
            try {
                Uri uri = Uri.fromFile(new File(filepath));
                BitmapFactory.Options options = new BitmapFactory.Options();
                rev.setDataSource(this.context,uri);
                byte[] art = rev.getEmbeddedPicture();
                // Files without embedded art leave bmp null, and errors in the fallback are
                // swallowed, so the caller gets null instead of an exception.
                if(art != null)
                    bmp = BitmapFactory.decodeByteArray(art,0,art.length,options);
            }catch (Exception e) {
            }finally {
                // The retriever is released in finally so its native resources are freed on every
                // path.
                rev.release();
            }
        }

        return bmp ;
    }

    public static Bitmap bitmapOverlay(Bitmap backcover, Bitmap overlay, ImageDecodingInfo info) {
        Bitmap bmOverlay = null;
        try {
            bmOverlay = Bitmap.createBitmap(backcover.getWidth(), backcover.getHeight(), backcover.getConfig());
            // The overlay is stretched to the back cover's size, e.g. a 100x100 overlay over a
            // 300x300 cover becomes 300x300, then drawn on top of it at the origin.
            Bitmap scaleoverlay = Bitmap.createScaledBitmap(overlay,backcover.getWidth(),backcover.getHeight(),false);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(backcover, 0, 0, null);
            canvas.drawBitmap(scaleoverlay, 0, 0, null);
            // createScaledBitmap can return the same object when no scaling is needed, so only a
            // separate scaled copy is recycled and the caller's overlay stays usable.
            if (scaleoverlay != overlay)
                scaleoverlay.recycle();
            // The composite is resized to the target size from info without keeping its aspect
            // ratio; any failure is logged and gives null.
            bmOverlay = Bitmap.createScaledBitmap(bmOverlay,info.getTargetSize().getWidth(),info.getTargetSize().getHeight(),false);
    	}catch (Exception e){
    		DebugLog.log(e);
    		bmOverlay = null;
    	}
    	return bmOverlay;
    }
}
