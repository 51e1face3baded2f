/*
 * Holds one album record from a QuMagie JSON response, filled by Gson through reflection rather
 * than built by hand. Each property takes the JSON value whose key is given in its SerializedName,
 * so the Kotlin names can change freely but those keys must match the server's spelling and case
 * exactly. Every value, including counts, dates and flags, stays a String, so callers parse
 * numbers or booleans themselves.
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equality and hashCode compare all thirty-one properties, so two records for the
 * same album id differ if any other field, such as lastUpdate or expired, differs. The properties
 * are var, so a shared instance can be changed after parsing.
 */
data class MyAlbumItem(
        @SerializedName("Config")
        var config: String,
        @SerializedName("DateCreated")
        var dateCreated: String,
        @SerializedName("DateModified")
        var dateModified: String,
        @SerializedName("InvalidFlag")
        var invalidFlag: String,
        @SerializedName("IsRecommended")
        var isRecommended: String,
        @SerializedName("LastUpdate")
        var lastUpdate: String,
        @SerializedName("MediaType")
        var mediaType: String,
        @SerializedName("PhotoCount")
        var photoCount: String,
        @SerializedName("ProtectionStatus")
        var protectionStatus: String,
        @SerializedName("ProtectionStatus2")
        var protectionStatus2: String,
        @SerializedName("VideoCount")
        var videoCount: String,
        @SerializedName("albumType")
        var albumType: String,
        @SerializedName("cAlbumTitle")
        var cAlbumTitle: String,
        @SerializedName("coverCode")
        var coverCode: String,
        @SerializedName("coverHeight")
        var coverHeight: String,
        @SerializedName("coverOrientation")
        var coverOrientation: String,
        @SerializedName("coverType")
        var coverType: String,
        @SerializedName("coverUpdate")
        var coverUpdate: String,
        @SerializedName("coverWidth")
        var coverWidth: String,
        @SerializedName("expiration")
        var expiration: String,
        @SerializedName("expiration_str")
        var expirationStr: String,
        @SerializedName("expired")
        var expired: String,
        @SerializedName("iAlbumCover")
        var iAlbumCover: String,
        @SerializedName("iPhotoAlbumId")
        var iPhotoAlbumId: String,
        @SerializedName("owner")
        var owner: String,
        @SerializedName("ownerName")
        var ownerName: String,
        @SerializedName("password")
        var password: String,
        @SerializedName("permission")
        var permission: String,
        @SerializedName("public")
        var public: String,
        @SerializedName("qts")
        var qts: String,
        @SerializedName("shared")
        var shared: String
)
