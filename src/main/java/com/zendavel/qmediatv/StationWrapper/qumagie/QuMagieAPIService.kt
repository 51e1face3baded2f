/*
 * Retrofit interface for the photo server's list endpoints, one GET per response model. Each call
 * takes a complete URL through @Url, which replaces the Retrofit base URL. The caller builds that
 * URL and must execute or enqueue the returned Call, whose body is parsed into the model type.
 */
package com.zendavel.qmediatv.StationWrapper.qumagie

import com.zendavel.qmediatv.model.qumagie.FolderFileList
import com.zendavel.qmediatv.model.qumagie.MediaCount
import com.zendavel.qmediatv.model.qumagie.MyAlbumCount
import com.zendavel.qmediatv.model.qumagie.MyAlbumList
import com.zendavel.qmediatv.model.qumagie.PhotoList
import com.zendavel.qmediatv.model.qumagie.TimeLineData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface QuMagieAPIService {

    @GET
    fun getMediaCount(@Url url: String):  Call<MediaCount>

    @GET
    fun getTimelineCount(@Url url: String): Call<TimeLineData>

    @GET
    fun getMediaList(@Url url: String) : Call<PhotoList>

    @GET
    fun getAlbumCount(@Url url: String) : Call<MyAlbumCount>

    @GET
    fun getAlbumList(@Url url: String) : Call<MyAlbumList>

    @GET
    fun getFolderFileList(@Url url: String) : Call<FolderFileList>
}
