/*
 * Gson shape of one DataList element, whose media entry sits under the JSON key FileItem.
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName
import com.lanmetro.common.library.datastruct.QCL_MediaEntry

data class DataList(
        @SerializedName("FileItem")
        var fileItem: QCL_MediaEntry
)
