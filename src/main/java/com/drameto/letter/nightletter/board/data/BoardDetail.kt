/*
 * Groups a post's key and author with its replies, each reply keeping the token and details needed
 * to answer it.
 */
package com.drameto.letter.nightletter.board.data

import java.io.Serializable
import java.util.LinkedHashMap

/**
 * replyInfoMap defaults to a LinkedHashMap, which keeps insertion order, but it may be set to
 * null.
 */
data class BoardDetail(
    var boardKey: String = "",
    var authorToken: String? = "",
    var authorUuid: String = "",
    var replyInfoMap: Map<String, ReplyInfo>? = LinkedHashMap()

) : Serializable {

    //답글을 달 때 참조하기 위한 모든 내용들
    data class ReplyInfo(
        var replyToken: String? =null ,
        var replyKey: String? ="",
        var replyContent: String? ="",
        var replyTimeStamp: String? ="",
        var replyUsername: String? ="",
        var replyAuthorUuid: String? ="") : Serializable

}
