/*
 * Maps a timeline response whose DataList entries each wrap one Timeline object through
 * TimeLineDataList.
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

data class TimeLineData(@SerializedName("DataList") var dataList: MutableList<TimeLineDataList> = ArrayList(),
                        @SerializedName("status") var status: String,
                        @SerializedName("timestamp") var timestamp: String)
