/*
 * Adds Observable extensions that drop, from each emitted YouTube result, every item whose video
 * id is null or blank. Both functions apply the same filter in place and pass the same result
 * object downstream, now mutated.
 */
package com.drameto.letter.nightletter.video

import io.reactivex.Observable

fun Observable<YoutubeListData>.removeNullId(): Observable<YoutubeListData> {
    return this
        .map {
            val removeList = ArrayList<YoutubeListData.Item>()
            it.items?.let { it.forEach {
                if (it.id?.videoId.isNullOrBlank()) {
                    removeList.add(it)
                }
            }
            }
            // Removal runs only after the scan finishes, so the items list is never changed while
            // forEach is still iterating it.
            removeList.forEach { item ->
                it.items?.remove(item)
            }

            it
        }
}

fun Observable<YoutubeListData>.map(): Observable<YoutubeListData> {
    return this
        .map {
            val removeList = ArrayList<YoutubeListData.Item>()
            it.items?.let { it.forEach {
                if (it.id?.videoId.isNullOrBlank()) {
                    removeList.add(it)
                }
            }
            }
            removeList.forEach { item ->
                it.items?.remove(item)
            }

            it
        }
}
