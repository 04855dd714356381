/*
 * Each method is a GET relative to the base address, with fixed query parts in the path and the
 * rest taken from parameters; every call carries the API key.
 */
package com.drameto.letter.nightletter.video

import com.drameto.letter.nightletter.video.youtube.YoutubeCommendData
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * YouTube Data API v3 calls. Searches ask 15 results a page; channel lists are newest first.
 */
interface YoutubeService {
    @GET("search?part=snippet&maxResults=15")
    fun groupQueryCount15(@Query("key") key: String, @Query("q") query: String): Observable<YoutubeListData>

    /**
     * A channel is resolved either by id or by username; both responses carry only ids.
     */
    @GET("channels?part=id")
    fun getChannelFromId(@Query("key") key: String, @Query("id") channelId: String): Observable<YoutubeChannelData>

    @GET("channels?part=id")
    fun getChannelUsername(@Query("key") key: String, @Query("forUsername") username: String): Observable<YoutubeChannelData>

    @GET("search?part=snippet&order=date&maxResults=15")
    fun groupList(@Query("key") key: String, @Query("channelId") channelId: String?): Observable<YoutubeListData>

    /**
     * pageToken is the nextPageToken of the previous page, sent with the same query.
     */
    @GET("search?part=snippet&maxResults=15")
    fun loadMoreSearch(@Query("key") key: String, @Query("pageToken") pageToken: String, @Query("q") query: String?): Observable<YoutubeListData>

    @GET("search?part=snippet&order=date&maxResults=15")
    fun loadMore(@Query("key") key: String, @Query("pageToken") pageToken: String, @Query("channelId") channelId: String?): Observable<YoutubeListData>

    /**
     * Unlike the other calls, the video id comes before the key.
     */
    @GET("commentThreads?part=snippet")
    fun getCommentThreads(@Query("videoId") videoId: String, @Query("key") key: String): Observable<YoutubeCommendData>
}
