/*
 * Holds one post's text, author, timestamp, counters and optional image URL.
 */
package com.drameto.letter.nightletter.board.data

import java.io.Serializable

/**
 * Every field has a default, so it can be built with no arguments.
 */
data class Board (
    //Board_board
    var timestamp: String = "",
    var boardKey:String ="",
    var content : String = "",
    var username:String? =null,
    var authorUuid: String = "",

    //Board_reply
    var reportCount: Long = 0,
    var replyCount: Long = 0,


    //Board_image
    var postImageUrl:String? ="") : Serializable
