/*
 * One bookmark; its type, "board" or "video", selects which of board and video gets used.
 */
package com.drameto.letter.nightletter.bookmark

import com.drameto.letter.nightletter.board.data.Board
import com.drameto.letter.nightletter.video.YoutubeListData

data class BookmarkDTO(
    var type: String = "",
    var board: Board? = null,
    var video: YoutubeListData.Item? = null
)
