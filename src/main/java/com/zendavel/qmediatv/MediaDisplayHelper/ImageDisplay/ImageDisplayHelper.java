/*
 * Builds request URLs and cache keys for thumbnails and full images from several server media
 * services, each marked by a name prefix (PS_, VS_, MS_, QUMAGIE_). URL builders take scheme,
 * host, port and sid from a session and return an empty string when it is null. Most UID builders
 * format a server id, file id, quality codes, encoded name and modified time into a key, so a
 * renamed or modified file gets a new key; the MS_ one hashes its inputs instead. Static EnumMaps
 * filled in static blocks translate ThumbQuality and ImageQuality into URL templates and numeric
 * codes. Overloads taking entries unpack their fields and delegate to the string-based versions.
 */
package com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay;

import android.text.TextUtils;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttpapi.musicstation.ResultController;
import com.zendavel.qdk.util.StringTranslator;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.StationWrapper.qumagie.QuMagieAPIHelper;
import com.zendavel.qmediatv.model.qumagie.MyAlbumItem;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

public class ImageDisplayHelper {
    public static final String PHOTOSTATION_PREFIX = "PS_";
    public static final String VIDEOSTATION_PREFIX = "VS_";
    public static final String MUSICSTATION_PREFIX = "MS_";
    public static final String QUMAGIE_PREFIX = "QUMAGIE_";

    /**
     * Photo thumbnail URL templates, one per ThumbQuality; placeholders take host, port, file id,
     * sid and the h value in that order, and each starts at "://" so the caller prepends only the
     * scheme.
     */
    static EnumMap<ThumbQuality, String> PS_PhotoThumlQualityFormatString = new EnumMap<>(ThumbQuality
            .class);

    static {
        PS_PhotoThumlQualityFormatString.put(ThumbQuality.DEFALT, "://%s:%s/photo/api/thumb.php?m=display&f=%s&sid=%s&from=gphone&h=%s");
        PS_PhotoThumlQualityFormatString.put(ThumbQuality.LARGE, "://%s:%s/photo/api/thumb.php?m=display&f=%s&sid=%s&s=1&from=gphone&h=%s");
        PS_PhotoThumlQualityFormatString.put(ThumbQuality.SMALL, "://%s:%s/photo/api/thumb.php?m=display&f=%s&sid=%s&s=2&from=gphone&h=%s");
    }


    /**
     * Like the photo templates but with t=video and the size parameter placed first; chosen when
     * the media type is exactly "video".
     */
    static EnumMap<ThumbQuality, String> PS_VideoThumbQualityFormatString = new EnumMap<>(ThumbQuality
            .class);

    static {
        PS_VideoThumbQualityFormatString.put(ThumbQuality.DEFALT, "://%s:%s/photo/api/thumb.php?m=display&t=video&f=%s&sid=%s&from=gphone&h=%s");
        PS_VideoThumbQualityFormatString.put(ThumbQuality.LARGE, "://%s:%s/photo/api/thumb.php?s=1&m=display&t=video&f=%s&sid=%s&from=gphone&h=%s");
        PS_VideoThumbQualityFormatString.put(ThumbQuality.SMALL, "://%s:%s/photo/api/thumb.php?s=2&m=display&t=video&f=%s&sid=%s&from=gphone&h=%s");
    }

    /**
     * UID templates keyed by ImageType; the letter after the server id (p, v or a) keeps photo,
     * video and album keys for the same file id apart.
     */
    static EnumMap<ImageType, String> PS_ImageTypeToFileIDFormatStringMap = new EnumMap<>(ImageType.class);

    static {
        PS_ImageTypeToFileIDFormatStringMap.put(ImageType.PHOTO, "%sp&f=%s&s=%d&t=%d&n=%s&mt=%s");
        PS_ImageTypeToFileIDFormatStringMap.put(ImageType.VIDEO, "%sv&f=%s&s=%d&t=%d&n=%s&mt=%s");
        PS_ImageTypeToFileIDFormatStringMap.put(ImageType.ALBUM, "%sa&f=%s&s=%d&t=%d&n=%s&mt=%s");
    }

    /**
     * Codes written into the s= field of PS_ UIDs; they match the s values in the thumbnail URL
     * templates, with DEFALT as 0 where the URL omits s.
     */
    static EnumMap<ThumbQuality, Integer> PS_ThumbQualityMap = new EnumMap<>(ThumbQuality.class);

    static {
        PS_ThumbQualityMap.put(ThumbQuality.DEFALT, 0);
        PS_ThumbQualityMap.put(ThumbQuality.LARGE, 1);
        PS_ThumbQualityMap.put(ThumbQuality.SMALL, 2);
    }

    /**
     * Codes for the t= field of PS_ UIDs, so an original and a thumbnail of the same file get
     * different keys.
     */
    static EnumMap<ImageQuality, Integer> PS_ImageQualityMap = new EnumMap<>(ImageQuality.class);

    static {
        PS_ImageQualityMap.put(ImageQuality.ORIGIN, 0);
        PS_ImageQualityMap.put(ImageQuality.THUMBNAIL, 1);
    }

    /**
     * MIME types accepted by isSupportOriginalImage; matching is exact and case-sensitive.
     */
    public static final List<String> SUPPORTED_ORIGINAL_IMAGE_FORMAT = Arrays.asList("image/jpg", "image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp");

    /**
     * Defaults to THUMBNAIL, so keys from this overload carry t=1.
     */
    public static String getPS_ImageUID(String ServerID, QCL_MediaEntry target, ThumbQuality thumbQuality) {
        return getPS_ImageUID(ServerID, target, thumbQuality, ImageQuality.THUMBNAIL);
    }

    public static String getPS_ImageUID(String ServerID, QCL_MediaEntry target, ThumbQuality thumbQuality, ImageQuality imageQuality) {
        return getPS_ImageUID(ServerID, target.getFileName(), target.getId(), target.getMediaType(), target.getDateModified(), thumbQuality, imageQuality);
    }

    /**
     * Uses the video template only for a MediaType of exactly "video"; any other value, null
     * included, takes the photo one. Example: ServerID "S1", FileID "42", LARGE and THUMBNAIL give
     * "PS_S1p&f=42&s=1&t=1&n=" followed by the encoded name, "&mt=" and ModifiedTime.
     */
    public static String getPS_ImageUID(String ServerID, String FileName, String FileID, String MediaType, String ModifiedTime, ThumbQuality thumbQuality, ImageQuality imageQuality) {
        try {
            // FileName must be non-null, since URLEncoder.encode rejects null; the encoded form
            // keeps spaces and reserved characters from breaking the key's field layout.
            String encodedName = StringTranslator.replaceBlank(URLEncoder.encode(FileName, "UTF-8"));
            if ("video".equals(MediaType)) {
                return PHOTOSTATION_PREFIX + String.format(PS_ImageTypeToFileIDFormatStringMap.get(ImageType.VIDEO), ServerID, FileID, PS_ThumbQualityMap.get(thumbQuality), PS_ImageQualityMap.get(imageQuality), encodedName, ModifiedTime);
            } else {
                return PHOTOSTATION_PREFIX + String.format(PS_ImageTypeToFileIDFormatStringMap.get(ImageType.PHOTO), ServerID, FileID, PS_ThumbQualityMap.get(thumbQuality), PS_ImageQualityMap.get(imageQuality), encodedName, ModifiedTime);
            }
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the caller gets an empty key rather than an exception.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Passes "0" as selectPolicy, which fills the h= parameter of the URL.
     */
    public static String getPS_ImageUrl(QCL_Session session, QCL_MediaEntry target, ThumbQuality thumbQuality) {
        return getPS_ImageUrl(session, target, thumbQuality, "0");
    }

    public static String getPS_ImageUrl(QCL_Session session, QCL_MediaEntry target, ThumbQuality thumbQuality, String selectPolicy) {
        return getPS_ImageUrl(session, target.getId(), target.getMediaType(), thumbQuality, selectPolicy);
    }

    public static String getPS_ImageUrl(QCL_Session session, String fileID, String MediaType, ThumbQuality thumbQuality, String selectPolicy) {
        if (session == null) {
            return "";
        }

        String url = session.getSSL().replace("://", "");
        if ("video".equals(MediaType)) {
            return url + String.format(PS_VideoThumbQualityFormatString.get(thumbQuality), session.getServerHost(), session.getPortInt(), fileID, session.getSid(), selectPolicy);
        } else {
            return url + String.format(PS_PhotoThumlQualityFormatString.get(thumbQuality), session.getServerHost(), session.getPortInt(), fileID, session.getSid(), selectPolicy);
        }
    }

    /**
     * Videos get the DEFALT video thumbnail URL; every other media type gets the photo.php
     * download URL, whose arguments put sid before the file id, unlike the thumbnail templates.
     * target must be non-null.
     */
    public static String getPS_OriImageUrl(QCL_Session session, QCL_MediaEntry target) {
        if (session == null) {
            return "";
        }

        String url = session.getSSL().replace("://", "");
        if ("video".equals(target.getMediaType())) {
            return url + String.format(PS_VideoThumbQualityFormatString.get(ThumbQuality.DEFALT), session.getServerHost(), session.getPortInt(), target.getId(), session.getSid(), "0");
        } else {
            return url + String.format("://%s:%s/photo/api/photo.php?a=download&sid=%s&f=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), target.getId(), "0");
        }
    }

    /**
     * thumbQuality goes into s= unchanged, and t= is "photo" only when the media type equals
     * "photo"; any other type is requested as video. The &ac= code is appended only when the
     * entry's code is non-empty, and the media type must be non-null.
     */
    public static String getQuMagieImageUrl(QCL_Session session, QCL_MediaEntry target, String thumbQuality) {
        if (session == null) {
            return "";
        }
        String url = "";
        String baseUrl = QuMagieAPIHelper.getQuMagieBaseUrl(session);
        if (target.getMediaType().equals("photo")) {
            url = baseUrl + String.format("thumb.php?t=%s&s=%s&m=display&f=%s&sid=%s", "photo", thumbQuality, target.getId(), session.getSid());
        } else {
            url = baseUrl + String.format("thumb.php?t=%s&s=%s&m=display&f=%s&sid=%s", "video", thumbQuality, target.getId(), session.getSid());
        }
        if (!TextUtils.isEmpty(target.getCode())) {
            url = url + "&ac=" + target.getCode();
        }

        return url;

    }

    /**
     * Builds the album cover thumbnail the same way, using the album's cover id, cover type and
     * cover code in place of the entry fields.
     */
    public static String getQuMagieImageUrl(QCL_Session session, MyAlbumItem albumItem, String thumbQuality) {
        if (session == null) {
            return "";
        }
        String url = "";
        String baseUrl = QuMagieAPIHelper.getQuMagieBaseUrl(session);
        if (albumItem.getCoverType().equals("photo")) {
            url = baseUrl + String.format("thumb.php?t=%s&s=%s&m=display&f=%s&sid=%s", "photo", thumbQuality, albumItem.getIAlbumCover(), session.getSid());
        } else {
            url = baseUrl + String.format("thumb.php?t=%s&s=%s&m=display&f=%s&sid=%s", "video", thumbQuality, albumItem.getIAlbumCover(), session.getSid());
        }

        if (!TextUtils.isEmpty(albumItem.getCoverCode())) {
            url = url + "&ac=" + albumItem.getCoverCode();
        }

        return url;

    }

    /**
     * The download path is appended directly to the base URL, and no &ac= code is added, unlike
     * the thumbnail URLs.
     */
    public static String getQuMagieOriginImageUrl(QCL_Session session, QCL_MediaEntry target) {
        if (session == null) {
            return "";
        }
        String baseUrl = QuMagieAPIHelper.getQuMagieBaseUrl(session);
        return baseUrl + String.format("photo.php?a=download&f=%s&sid=%s", target.getId(), session.getSid());
    }

    /**
     * Uses "1" as the t= quality value.
     */
    public static String getQuMagieImageUid(String serverId, QCL_MediaEntry target, String thumbQuality) {
        return getQuMagieImageUid(serverId, target, thumbQuality, "1");
    }

    /**
     * Same layout as the PS_ UIDs but with the QUMAGIE_ prefix and quality strings copied
     * verbatim. Example: serverId "S1", id "7", thumbQuality "2" and imageQualityType "1" give
     * "QUMAGIE_S1p&f=7&s=2&t=1&n=..." for a photo.
     */
    public static String getQuMagieImageUid(String serverId, QCL_MediaEntry target, String thumbQuality, String imageQualityType) {
        try {
            String encodedName = StringTranslator.replaceBlank(URLEncoder.encode(target.getFileName(), "UTF-8"));
            if (target.getMediaType().equals("photo")) {
                return QUMAGIE_PREFIX + String.format("%sp&f=%s&s=%s&t=%s&n=%s&mt=%s", serverId, target.getId(), thumbQuality, imageQualityType, encodedName, target.getDateModified());
            } else {
                return QUMAGIE_PREFIX + String.format("%sv&f=%s&s=%s&t=%s&n=%s&mt=%s", serverId, target.getId(), thumbQuality, imageQualityType, encodedName, target.getDateModified());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * For an album, f is the cover id, n is the encoded album title and mt is the album's modified
     * time, with p or v chosen by the cover type; the title must be non-null.
     */
    public static String getQuMagieImageUid(String serverId, MyAlbumItem albumItem, String thumbQuality, String imageQualityType) {
        try {
            String encodedName = StringTranslator.replaceBlank(URLEncoder.encode(albumItem.getCAlbumTitle(), "UTF-8"));
            if (albumItem.getCoverType().equals("photo")) {
                return QUMAGIE_PREFIX + String.format("%sp&f=%s&s=%s&t=%s&n=%s&mt=%s", serverId, albumItem.getIAlbumCover(), thumbQuality, imageQualityType, encodedName, albumItem.getDateModified());
            } else {
                return QUMAGIE_PREFIX + String.format("%sv&f=%s&s=%s&t=%s&n=%s&mt=%s", serverId, albumItem.getIAlbumCover(), thumbQuality, imageQualityType, encodedName, albumItem.getDateModified());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getMS_ImageUrl(QCL_Session session, QCL_AudioEntry audioEntry, boolean largeImage) {
        if (session == null) {
            return "";
        }

        ResultController controller = (ResultController) session.getExtraInfo("MusicStation");
        // A new result controller is made on each call and handed to getImagePathUri.
        QBW_CommandResultController cmdResController = new QBW_CommandResultController();

        try {
            if (audioEntry.isLocalFile()) {
                String path = "file://" + audioEntry.getPath() + "/" + audioEntry.getName();
                return path;
            } else if (controller != null) {
                String result = controller.getImagePathUri(session, cmdResController, audioEntry.getImagePath(), largeImage);
                return result;
            } else {
                return "";
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return "";
        }
    }

    /**
     * The key is the SHA-256 hex of link id, file name, "large" for large images and the suffix
     * "imageThumb", so large and small art of one file cache separately; a null entry yields an
     * empty key.
     */
    public static String getMS_ImageUID(QCL_AudioEntry file, boolean large) {
        String UID = "";

        if (file != null) {
            UID = QCL_HashUtil.computeSha256HexString(file.getLinkID() + file.getFileName() + (large ? "large" : "") + "imageThumb");
        }

        return UID;
    }

    public static String getVS_ImageUrl(QCL_Session session, VSMediaEntry videoEntry, boolean largeImage) {
        return getVS_ImageUrl(session, videoEntry.getMediaId(), largeImage);
    }

    /**
     * Large images request s=0 and small ones s=1; the scheme is derived from getSSL() as in the
     * PS_ URLs.
     */
    public static String getVS_ImageUrl(QCL_Session session, String mediaID, boolean largeImage) {
        if (session == null) {
            return "";
        }

        String prefix = session.getSSL().replace("://", "");
        String URLFormat = null;

        if (largeImage) {
            URLFormat = "://%s:%s/video/api/thumb.php?s=0&m=display&t=video&f=%s&sid=%s&from=gphone";
        } else {
            URLFormat = "://%s:%s/video/api/thumb.php?s=1&m=display&t=video&f=%s&sid=%s&from=gphone";
        }

        return prefix + String.format(URLFormat, session.getServerHost(), session.getPortInt(), mediaID, session.getSid());
    }

    /**
     * isTvShow selects t=tv, otherwise t=poster; posterPath goes into f= without any encoding.
     */
    public static String getVS_ImagePosterUrl(QCL_Session session, String posterPath, boolean isTvShow) {
        if (session == null) {
            return "";
        }

        String prefix = session.getSSL().replace("://", "");
        String URLFormat = null;

        if (isTvShow) {
            URLFormat = "://%s:%s/video/api/thumb.php?m=display&t=tv&f=%s&sid=%s&from=gphone";
        } else {
            URLFormat = "://%s:%s/video/api/thumb.php?m=display&t=poster&f=%s&sid=%s&from=gphone";
        }

        return prefix + String.format(URLFormat, session.getServerHost(), session.getPortInt(), posterPath, session.getSid());
    }

    /**
     * Delegates with the entry's media id, file name and modified time.
     */
    public static String getVS_ImageUID(QCL_Session session, VSMediaEntry videoEntry, boolean large) {
        return getVS_ImageUID(session, videoEntry.getMediaId(), videoEntry.getFilename(), videoEntry.getDateModified(), large);
    }

    /**
     * The image URL fills the modified-time slot, so the key changes whenever the URL does.
     */
    public static String getVS_ImageUID(QCL_Session session, TVshowEntry tVshowEntry, String imageUrl, boolean large) {
        return getVS_ImageUID(session, tVshowEntry.getTvId(), tVshowEntry.getTvName(), imageUrl, large);
    }

    /**
     * Builds an unprefixed key from the server's unique id followed by v, with s and t fixed at 1;
     * a null session gives an empty key.
     */
    public static String getVS_ImageUID(QCL_Session session, String mediaID, String name, String modifiedTime, boolean large) {
        if (session == null) {
            return "";
        }
        if (large) {
            return String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s", session.getServer().getUniqueID(), mediaID, 1, 1, name, modifiedTime);
        } else {
            return String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s", session.getServer().getUniqueID(), mediaID, 1, 1, name, modifiedTime);
        }
    }

    /**
     * Returns true only for an exact entry of SUPPORTED_ORIGINAL_IMAGE_FORMAT; null or differently
     * cased types give false.
     */
    public static boolean isSupportOriginalImage(String type) {
        if (SUPPORTED_ORIGINAL_IMAGE_FORMAT.contains(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the URL template and the s= code through the EnumMaps above, each of which has an
     * entry for every constant.
     */
    public static enum ThumbQuality {
        DEFALT, LARGE, SMALL
    }

    ;

    /**
     * Maps to the t= code of PS_ UIDs: ORIGIN is 0 and THUMBNAIL is 1.
     */
    public static enum ImageQuality {
        ORIGIN, THUMBNAIL
    }

    ;

    /**
     * Selects the p, v or a marker in the PS_ UID templates.
     */
    public static enum ImageType {
        PHOTO, VIDEO, ALBUM
    }

    ;
}
