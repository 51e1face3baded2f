/*
 * Gson maps an album response here; DataCount stays a String, so parse it before comparing with
 * MyAlbumList's Int totalCount.
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

data class MyAlbumCount(@SerializedName("DataCount") var dataCount: String,
                        @SerializedName("DataList") var dataList: MutableList<MyAlbumDataList> = ArrayList(),
                        @SerializedName("status") var status: String,
                        @SerializedName("timestamp") var timestamp: String)
