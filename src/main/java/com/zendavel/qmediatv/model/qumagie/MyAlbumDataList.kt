/*
 * Wraps each album entry, unpacking the JSON FileItem object into myAlbumItem.
 */
package com.zendavel.qmediatv.model.qumagie

import com.google.gson.annotations.SerializedName

data class MyAlbumDataList(@SerializedName("FileItem") var myAlbumItem: MyAlbumItem)
