/*
 * Gson shape of a folder listing response, with status, counts, a timestamp and the DataList
 * entries. folderCount and DataCount parse as numbers, while photoCount and videoCount stay
 * strings.
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

data class FolderFileList(
        @SerializedName("status")
        var status: String,
        @SerializedName("folderCount")
        var folderCount: Int,
        @SerializedName("photoCount")
        var photoCount: String,
        @SerializedName("videoCount")
        var videoCount: String,
        @SerializedName("DataCount")
        var dataCount: Int,
        @SerializedName("DataList")
        var dataList: MutableList<DataList> = mutableListOf<DataList>(),
        @SerializedName("timestamp")
        var timestamp: String
)
