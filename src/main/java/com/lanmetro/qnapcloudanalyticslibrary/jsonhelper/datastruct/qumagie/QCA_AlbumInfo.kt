/*
 * Holds sixteen mutable Int values, each defaulting to zero, so an instance can be created empty
 * and then filled in field by field.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.qumagie

/**
 * Because every parameter has a default, a no-argument constructor exists, and the data class
 * equality, hashCode and copy cover all sixteen fields.
 */
data class QCA_AlbumInfo (
    var my_album:Int = 0,

    var people_album:Int = 0,

    var things_album:Int = 0,

    var similar_photos:Int = 0,

    var tagged_album:Int = 0,

    var places_album:Int = 0,

    var video_album:Int = 0,

    var photos_360_album:Int = 0,

    var live_photos_album:Int = 0,

    var recently_viewed:Int = 0,

    var most_viewed:Int = 0,

    var recently_imported:Int = 0,

    var favorite_album:Int = 0,

    var documents_album:Int = 0,

    var my_device_album:Int = 0,

    var shared_album_from_sharelink:Int = 0,
)
