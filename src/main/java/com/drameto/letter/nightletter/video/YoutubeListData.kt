/*
 * Gson targets for search and channel responses; since every constructor parameter has a default,
 * Kotlin adds a no-argument constructor, so members missing from the JSON keep their empty
 * defaults.
 */
package com.drameto.letter.nightletter.video

import java.io.Serializable

/**
 * A page of YouTube Data API search results. Items without a video id (channels, playlists) have
 * an empty videoId.
 */
data class YoutubeListData(
    var nextPageToken: String? = null,
    var items: MutableList<Item> = mutableListOf()
) : Serializable {
    /**
     * Every nested class is Serializable too, because serializing a page writes each of these
     * objects.
     */
    data class Item(var id: Id = Id(), var snippet: Snippet = Snippet()) : Serializable

    data class Id(var videoId: String = "") : Serializable

    data class Snippet(
        var title: String = "",
        var channelTitle: String = "",
        var thumbnails: Thumbnails = Thumbnails()
    ) : Serializable

    data class Thumbnails(var high: Thumbnail = Thumbnail()) : Serializable

    data class Thumbnail(var url: String = "") : Serializable
}

/** The channels resource: only the channel ids are read. */
data class YoutubeChannelData(var items: List<Item>? = null) {
    data class Item(var id: String = "")
}
