/*
 * Gson-mapped per-date entry that gives short JSON keys readable names; count and videoCount stay
 * strings.
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

data class TimelineDate(
    @SerializedName("c")
    var count: String,
    @SerializedName("d")
    var date: String,
    @SerializedName("pc")
    var photoCount: Int,
    @SerializedName("u")
    var u: Int,
    @SerializedName("vc")
    var videoCount: String
)
