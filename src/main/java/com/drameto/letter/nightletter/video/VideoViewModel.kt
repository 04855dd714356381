/*
 * Fetches YouTube video lists and comments and publishes them as LiveData for a screen to observe.
 * Each request method stores the query it used (the search text, or a channel id looked up by
 * channel or username) and the returned nextPageToken, then shuffles the items and publishes them.
 * The loadMore methods reuse that stored token and query, so they do nothing until a request has
 * stored a token. Every result and error message is received on the main thread.
 */
package com.drameto.letter.nightletter.video

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drameto.letter.nightletter.video.youtube.YoutubeCommendData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Collections

class VideoViewModel : ViewModel() {
    /**
     * Null until a response supplies a token; while it is null, both loadMore methods do nothing,
     * so a response without a token ends paging.
     */
    private var nextPageToken: String? = null
    /**
     * Passed as the last argument of the loadMore calls: the search text after requestVideos, the
     * channel id after requestVideoChannel or requestVideoUser.
     */
    private var query: String? = null
    val defaultRestClient: DefaultRestClient = DefaultRestClient()
    val youtubeService = defaultRestClient.youtubeServiceRetrofitClient()
    var youtubeList = MutableLiveData<MutableList<YoutubeListData.Item>>()
    var commentsList = MutableLiveData<List<YoutubeCommendData.Item>>()
    var toast = MutableLiveData<String>()

    fun requestVideos(youtubeKey: String, query: String){
        this.query = query
        val youtubeListData = youtubeService.groupQueryCount15(youtubeKey, query)
        youtubeListData.removeNullId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.nextPageToken = it.nextPageToken
                    val shuffle = it.items
                    // shuffle and it.items are the same list, so the shuffled order is what gets
                    // published.
                    Collections.shuffle(shuffle)
                    youtubeList.value = it.items
                },{
                    toast.value = it.message
                })
    }

    fun requestVideoChannel(youtubeKey: String, channel: String){
        val youtubeListData = youtubeService.getChannelFromId(youtubeKey, channel)
                .flatMap {
                    // Falls back to an empty id when the channel lookup has no usable result
                    query = it.items?.get(0)?.id ?: ""
                    // Runs only after the channel lookup emits, using the id just stored in query,
                    // so loadMoreChannel later pages the same channel.
                    youtubeService.groupList(youtubeKey,query)
                }
        youtubeListData.removeNullId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.nextPageToken = it.nextPageToken
                    val shuffle = it.items
                    Collections.shuffle(shuffle)
                    youtubeList.value = it.items
                },{
                    toast.value = it.message
                })
    }

    fun requestVideoUser(youtubeKey: String, username: String){
        val youtubeListData = youtubeService.getChannelUsername(youtubeKey, username)
                .flatMap {
                    // Same chain as requestVideoChannel, except the channel is found by username.
                    query = it.items?.get(0)?.id ?: ""
                    youtubeService.groupList(youtubeKey,query)
                }
        youtubeListData.removeNullId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.nextPageToken = it.nextPageToken
                    val shuffle = it.items
                    Collections.shuffle(shuffle)
                    youtubeList.value = it.items
                },{
                    toast.value = it.message
                })
    }

    fun loadMoreSearch(youtubeKey: String){
        nextPageToken?.let { token ->
            val youtubeListData = youtubeService.loadMoreSearch(youtubeKey, token, query)
            youtubeListData.removeNullId()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        nextPageToken = it.nextPageToken
                        val itemList = youtubeList.value
                        // Appends the next page, unshuffled, to the list already published; if
                        // nothing has been published yet the value is null and the page is
                        // dropped.
                        itemList?.addAll(it.items)
                        // The mutation alone does not notify observers; reassigning the same list
                        // does.
                        youtubeList.value = itemList
                    },{
                        toast.value = it.message
                    })
        }
    }

    fun loadMoreChannel(youtubeKey: String){
        nextPageToken?.let { token ->
            val youtubeListData = youtubeService.loadMore(youtubeKey, token, query)
            youtubeListData.removeNullId()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        nextPageToken = it.nextPageToken
                        val itemList = youtubeList.value
                        itemList?.addAll(it.items)
                        youtubeList.value = itemList
                    },{
                        toast.value = it.message
                    })
        }
    }


    fun getComments(videoId: String, youtubeKey: String) {
        youtubeService.getCommentThreads(videoId, youtubeKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each call replaces the whole comment list rather than appending.
                    commentsList.value = it.items
                },{
                    toast.value = it.message
                })
    }

    fun shuffleVideos(){
        val shuffle = youtubeList.value
        if (shuffle != null) {
            Collections.shuffle(shuffle)
        }
        // Assigned even when null or unchanged so observers redraw in the new order.
        youtubeList.value = shuffle
    }
}
