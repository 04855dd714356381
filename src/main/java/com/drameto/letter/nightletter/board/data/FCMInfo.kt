/*
 * Models a message with a recipient in to and a data payload naming a post and a reply flag.
 */
package com.drameto.letter.nightletter.board.data

import java.io.Serializable

data class FCMInfo(
    var to: String? = "",
    var data: Data? = null // 답글달리면, boardKey, isReply
) : Serializable {
    /**
     * boardKey and isReply have no defaults and must always be passed.
     */
    data class Data(
        var title: String? = null,
        var content: String? = "",
        var boardKey: String,
        var isReply: String
    ): Serializable
}
