/*
 * Wraps one TimelineDate read from the JSON key "date".
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

data class TimelineZero(
        @SerializedName("date")
    var date: TimelineDate
)
