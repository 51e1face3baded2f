/*
 * Maps a photo response; status alone is nullable and defaults to null, so check it before use.
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

data class PhotoList(@SerializedName("status") var status: String? = null,
                     @SerializedName("DataList") var dataList: MutableList<DataList> = ArrayList(),
                     @SerializedName("timestamp") var timestamp: String)
