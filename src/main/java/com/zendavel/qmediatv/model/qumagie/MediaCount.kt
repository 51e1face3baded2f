/*
 * Gson shape of a photo and video count response. Both counts are strings that default to "0" when
 * the object is built in code.
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

data class MediaCount(
        @SerializedName("photoCount")
        var photoCount: String = "0",
        @SerializedName("status")
        var status: String,
        @SerializedName("timestamp")
        var timestamp: String,
        @SerializedName("videoCount")
        var videoCount: String = "0"
)
