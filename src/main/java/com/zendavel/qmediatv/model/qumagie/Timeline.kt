/*
 * Gson-mapped timeline entry with year, month and counts, plus its date entries read from the JSON
 * key "0".
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

data class Timeline(
    @SerializedName("0")
    var timelineZero: MutableList<TimelineZero> = mutableListOf(),
    @SerializedName("Count")
    var count: String,
    @SerializedName("LastUpdate")
    var lastUpdate: Int,
    @SerializedName("Month")
    var month: String,
    @SerializedName("PhotoCount")
    var photoCount: Int,
    @SerializedName("VideoCount")
    var videoCount: String,
    @SerializedName("Year")
    var year: String,
    @SerializedName("YearMonth")
    var yearMonth: String
)
