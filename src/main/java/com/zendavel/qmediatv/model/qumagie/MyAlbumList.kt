/*
 * Maps an album listing response; Gson fills datList from the DataList key, so renaming the
 * property leaves parsing intact.
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

data class MyAlbumList(@SerializedName("TotalCount") var totalCount: Int,
                       @SerializedName("DataList") var datList: MutableList<MyAlbumDataList> = ArrayList(),
                       @SerializedName("status") var status: String,
                       @SerializedName("timestamp") var timestamp: String)
