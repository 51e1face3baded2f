/*
 * Holds the string constants used to build requests to the photo server's list API and to read its
 * responses, plus a builder for the API's base URL. API_STATUS_SUCCESS is compared against a
 * response's status, as the timeline provider does. The base URL depends on the session's SSL flag
 * and on a version check against the server app's version.
 */
package com.zendavel.qmediatv.StationWrapper.qumagie

import com.lanmetro.common.library.datastruct.QCL_Session
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil
import kotlin.jvm.JvmStatic

class QuMagieAPIHelper{
    companion object{
        const val API_STATUS_SUCCESS = "0"

        //parameter value for photo type
        const val TYPE_PHOTO = "photo"
        const val TYPE_VIDEO = "video"
        const val TYPE_FOLDER = "folder"

        //api types for get list api
        const val LIST_API_TYPE_TIMELINE = "timeline"
        const val LIST_API_TYPE_IMPORT_TIMELINE = "timeline-import"
        const val LIST_API_TYPE_ALL_MEDIA = "allMedia"
        const val LIST_API_TYPE_PHOTOS = "photos"
        const val LIST_API_TYPE_ALBUMS = "albums"
        const val LIST_API_TYPE_ALBUM_TREE = "albumTree"
        const val LIST_API_TYPE_ALBUM_PHOTOS = "albumPhotos"
        const val LIST_API_TYPE_FOLDER_ITEMS = "folderItems"
        const val LIST_API_TYPE_SMART_ALBUMS = "smartAlbums"
        const val LIST_API_TYPE_SMART_ALBUM_TREE = "smartAlbumTree"

        //Category code for AllMedia
        const val CATEGORY_SHARED_PHOTOS = "0"
        const val CATEGORY_ALL_PHOTOS = "3"

        //photo order type
        const val SORT_BY_TITLE = "name"
        const val SORT_BY_FILE_SIZE = "size"
        const val SORT_BY_TYPE = "type"
        const val SORT_BY_DATE_TAKEN = "time"
        const val SORT_BY_DATE_IMPORTED = "dbtime"
        const val SORT_BY_MODIFY_TIME = "modify"
        const val SORT_BY_COLOR = "color"
        const val SORT_BY_RATING = "rating"
        //order type
        const val SORT_ORDER_DESC = "desc"
        const val SORT_ORDER_ASC = "asc"

        //photo quality type used for getting photo thumbnail or original link
        const val PHOTO_QUALITY_LARGE = "default"
        const val PHOTO_QUALITY_MEDIUM = "1"
        const val PHOTO_QUALITY_SMALL = "2"
        const val PHOTO_QUALITY_TYPE_ORIGIN = "0"
        const val PHOTO_QUALITY_TYPE_THUMBNAIL = "1"

        //max items per page
        const val ALBUM_NUMBERS_PER_PAGE = 30

        /**
         * Eight %s placeholders filled in order by String.format; a value with no placeholder left
         * is ignored, and a missing one throws.
         */
        const val QUMAGIE_COMMAND_GET_ALBUM_MEDIA_DATA = "list.php?t=%s&type=%s&a=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s"


        @JvmStatic
        fun getQuMagieBaseUrl(session: QCL_Session): String {
            // Only an ssl value of exactly "1" selects https; any other value, including empty,
            // gives http.
            val httpHeader = if (session.server.ssl == "1") "https" else "http"
            val qumagieCommand = if (QCL_FirmwareParserUtil.validQpkgVersion("2.0.0", session.nasAppVersion)) "://%s:%s/qumagie/api/" else "://%s:%s/apps/qumagie/api/"
            val url = httpHeader + String.format(qumagieCommand, session.serverHost, session.portString)
            return url
        }

    }
}
