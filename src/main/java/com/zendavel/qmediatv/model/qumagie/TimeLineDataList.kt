/*
 * Unwraps one DataList entry, exposing its JSON Timeline object as timeline.
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

data class TimeLineDataList(@SerializedName("Timeline") var timeline: Timeline)
