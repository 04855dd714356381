/*
 * Holds the screen state for boards, users, bookmarks and likes, and exposes it through LiveData
 * fields that views observe. Each public method calls a repository or SharedHelper and, in the
 * repository callback, posts the result, a toast text or a success flag. Board lists are paged by
 * timestamp: getBoards loads the first page or reuses the saved list, and loadBoardMore appends
 * later pages from currentLastTimeStamp, merging with SharedHelper's saved copy and saving the
 * result back. Calls that take no board key are preceded by boardRepository.boardKey, so that
 * order must be kept.
 */
package com.drameto.letter.nightletter

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.drameto.letter.nightletter.board.data.Board
import com.drameto.letter.nightletter.board.data.BoardDetail
import com.drameto.letter.nightletter.board.data.FCMInfo
import com.drameto.letter.nightletter.board.getBoardService
import com.drameto.letter.nightletter.bookmark.BookmarkDTO
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.etc.repository.BoardRepository
import com.drameto.letter.nightletter.etc.repository.BoardRepositoryImpl
import com.drameto.letter.nightletter.etc.repository.UserRepository
import com.drameto.letter.nightletter.etc.repository.UserRepositoryImpl
import com.drameto.letter.nightletter.etc.util.SingleLiveEvent
import com.drameto.letter.nightletter.user.UserDTO
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.sql.Timestamp
import com.drameto.letter.nightletter.etc.util.default

class MainViewModel : ViewModel() {
    val userRepository: UserRepository = UserRepositoryImpl()
    val boardRepository: BoardRepository = BoardRepositoryImpl()

    /* load resource */
    var top100Users = MutableLiveData<ArrayList<UserDTO>>()
    var allBoards = MutableLiveData<MutableList<Board>>()
    var myBoards = MutableLiveData<List<Board>>()
    var boardDetailInfo = SingleLiveEvent<BoardDetail>()
    var bookmark = MutableLiveData<List<BookmarkDTO>>()
    var boardInfo = SingleLiveEvent<Board>()
    var isUserExist = SingleLiveEvent<Boolean>()


    var currentUsers = SingleLiveEvent<UserDTO>()
    var toast = SingleLiveEvent<String>()

    var isLikeBoard = SingleLiveEvent<Boolean>()
    var isBookmarkedBoard = SingleLiveEvent<Boolean>()
    var isBookmarkedVideo= SingleLiveEvent<Boolean>()
    /**
     * Set only by inquiryExistUser, and only when the uid exists.
     */
    var currentUserId = ""
    /**
     * Sent as the "key=..." value in reply's push request.
     */
    var fcmKey = ""

    /* listenr */
    var onSuccessWriting = SingleLiveEvent<Boolean>()
    var onSuccessReply = SingleLiveEvent<BoardDetail.ReplyInfo>()

    var onSuccessJoin = SingleLiveEvent<Boolean>()


    /**
     * SharedHelper.bookmarkDTO is a map looked up by board key, so this copies its values into a
     * fresh list in the map's own order.
     */
    fun loadBookmark() {
        val list = SharedHelper.bookmarkDTO.values.toMutableList()
        bookmark.value = list
    }


    /**
     * Starts false; loadBoardMore reads it with !!, which relies on this default. getBoards resets
     * it.
     */
    var isLastPage = MutableLiveData<Boolean>().default(false)
    /**
     * Empty until getBoards or loadBoardMore sets it from a loaded list.
     */
    var currentLastTimeStamp = ""

    fun getMyBoards() {

        // myBoards takes whatever list the repository returns, with no merging or saving.
        boardRepository.getBoardList(10, true) {
            myBoards.value = it
        }
    }

    fun getBoards() {

        isLastPage.value = false
        // Clears the shown list in place; observers are only told when a new value is assigned
        // below.
        allBoards.value?.clear()

        boardRepository.getUpdateTime {
            val localBoardList = SharedHelper.savedBoard
            // If the saved list's newest timestamp equals the server's update time, nothing new
            // was posted and the saved list is shown without fetching. Example: saved first
            // timestamp 500 and update time 500 gives the cached path.
            if (localBoardList.isNotEmpty() && localBoardList.first().timestamp == it) {
                // The last item's timestamp becomes the cursor for loadBoardMore, which drops
                // that item from the next page as a duplicate.
                currentLastTimeStamp = localBoardList.last().timestamp

                allBoards.value = localBoardList
            } else {
                boardRepository.getBoardList(10, false) {
                    if (it.isNotEmpty()) {

                        if (localBoardList.isNotEmpty()) {
                            // Finds the oldest fetched item in the saved list. Example: fetched
                            // [9,8,7] and saved [7,6,5] give index 0; the fetched 7 is dropped and
                            // [7,6,5] appended, giving [9,8,7,6,5], which is saved and shown.
                            val firstItemIndex =
                                localBoardList.indexOfFirst { i -> it.last().timestamp == i.timestamp }
                            if (firstItemIndex != -1) {
                                val localList =
                                    localBoardList.subList(firstItemIndex, localBoardList.size)
                                it.removeAt(it.lastIndex)
                                it.addAll(localList)
                                SharedHelper.saveBoard(it)

                                if(it.isEmpty()) return@getBoardList
                                currentLastTimeStamp = it.last().timestamp

                                allBoards.value = it


                                return@getBoardList
                            }
                        }

                        // No saved list or no overlap: the fetched page alone replaces the saved
                        // list.
                        currentLastTimeStamp = it.last().timestamp

                        SharedHelper.saveBoard(it)
                        allBoards.value = it
                    }
                }
            }
        }
    }

    fun loadUsers() {
        userRepository.getTop100 {
            top100Users.value = it
        }
    }

    fun loadBoardMore() {
        // Stops paging once a page has reached the end.
        if (isLastPage.value!!) return

        boardRepository.getBoardListEndAt(10, currentLastTimeStamp) {
            // An empty page changes nothing, not even isLastPage.
            if (it.isEmpty()) return@getBoardListEndAt

            val nextLastTimeStamp = it.last().timestamp
            val list = allBoards.value

            // A page whose last timestamp is the cursor itself holds nothing older, so paging ends
            // here.
            if (currentLastTimeStamp == nextLastTimeStamp) {
                isLastPage.value = true

                val index = it.indexOfFirst { i -> currentLastTimeStamp == i.timestamp }
                // Items from the first cursor match onward replace the list's last item, so the
                // cursor item appears once; a match only at the last index adds nothing.
                if (index != -1 && index != it.lastIndex) {
                    val localBoardList = it.subList(index, it.size)
                    list?.removeAt(list.lastIndex)
                    list?.addAll(localBoardList)


                    allBoards.value = list
                    SharedHelper.saveBoard(allBoards.value!!)
                }
                return@getBoardListEndAt
            }

            val localBoardList = SharedHelper.savedBoard

            if (localBoardList.isNotEmpty()) {
                val firstItemIndex =
                    localBoardList.indexOfFirst { i -> it.last().timestamp == i.timestamp }
                // When the page's oldest item sits in the saved list at an index above 0 and below
                // the page's last index, the page and the saved items after it are appended.
                // Example: index 3 adds the page, then saved items 4 up to, but not including, the
                // saved list's last item.
                if (firstItemIndex > 0 && firstItemIndex < it.lastIndex) {
                    val newLocalList =
                        localBoardList.subList(firstItemIndex + 1, localBoardList.lastIndex)
                    list?.addAll(it)
                    list?.addAll(newLocalList)

                    SharedHelper.saveBoard(list!!)
                    // The cursor becomes the last item of the merged list rather than of the page.
                    currentLastTimeStamp = list.last().timestamp

                    allBoards.value = list

                    return@getBoardListEndAt
                }
            }


            currentLastTimeStamp = nextLastTimeStamp

            // Index 0 repeats the cursor item already shown, so it is dropped; a one-item page is
            // appended whole.
            if (it.size > 0 && it.size != 1)
                it.removeAt(0)


            list?.addAll(it)

            // list!! assumes getBoards has already filled allBoards.
            SharedHelper.saveBoard(list!!)
            allBoards.value = list


        }

    }

    fun inquiryExistUser(uid: String) {
        // For an existing uid, the id is kept, the repository user is selected, and the stored
        // user's uuid, name and email are copied into SharedHelper when the value parses to a
        // UserDTO.
        userRepository.isExistUID(uid) {

            if (it) {
                currentUserId = uid
                userRepository.setUser(uid)

                userRepository.getUserValue {
                    val userDTO = it.getValue(UserDTO::class.java)
                    if (userDTO != null) {
                        SharedHelper.userId = userDTO.uuid
                        SharedHelper.username = userDTO.username
                        SharedHelper.userEmail = userDTO.email

                    }
                }
            }

            isUserExist.value = it
        }

    }

    fun isLogon(): Boolean {
        // A non-blank saved user id counts as logged in without asking the repository.
        return !SharedHelper.userId.isNullOrBlank() || userRepository.isLogon()
    }

    /* board */
    fun write(boardInfo: Board) {
        boardRepository.write(boardInfo, {
            toast.value = "Post completed."
            onSuccessWriting.value = true
        }) {
            toast.value = "Failed to post"
        }
    }

    /**
     * Writes the post with an empty success callback and returns the key from
     * boardRepository.write; writeWithImages then sets postImageUrl on that key and reports
     * success.
     */
    fun writeAndGetBoardKeyAfterImageUpload(boardInfo: Board): String {
        return boardRepository.write(boardInfo, {
        }) {
            toast.value = "Failed to post, Try it later."
        }

    }

    fun writeWithImages(boardKey: String, postImageUrl: String) {
        boardRepository.updateBoardValue(boardKey, "postImageUrl", postImageUrl, {
            toast.value = "Post completed."
            onSuccessWriting.value = true
        }) {
            toast.value = "Failed to post, Try it later."
        }
    }

    fun removeBoard(board: Board) {
        // Selects the board first, since removeBoard takes no key; on success the board is also
        // dropped from the saved list so the cached path in getBoards no longer shows it.
        boardRepository.boardKey(board.boardKey)
        boardRepository.removeBoard {
            SharedHelper.removeSavedBoard(board)
            toast.value = "removed"
            onSuccessWriting.value = true
        }
    }

    fun reply(boardKey: String, content: String, info: FCMInfo) {
        // The reply carries the device token, the content, the current time in milliseconds as a
        // string, and the saved username and user id.
        val boardReplyInfo = BoardDetail.ReplyInfo(
            SharedHelper.firebaseToken,
            null,
            content,
            Timestamp(System.currentTimeMillis()).time.toString(),
            SharedHelper.username,
            SharedHelper.userId
        )

        boardRepository.reply(boardKey, boardReplyInfo) {

            // The repository calls back only once the reply is stored, so the push follows a
            // stored reply. The key is empty unless setFcmServerKey ran first.
            getBoardService()
                .pushFcmMsg("key=$fcmKey", info) // Calling the method
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        Log.e("push", "success")
                    },
                    {
                        Log.e("push", "fail ${it.message}")
                    })



            // The push above is sent either way; only a non-null reply is published and counted.
            if (it != null) {
                onSuccessReply.value = it

                // Raises replyCount by 1 with an empty callback, so a failed update shows nothing.
                boardRepository.addBoardLongValue("replyCount", 1) {

                }
            }
        }

    }

    fun removeReply(replyKey: String?) {
        // A null reply key is passed on as an empty string.
        boardRepository.removeReply(replyKey ?: "") {
            toast.value = "reply removed!"

            // Lowers replyCount by 1 only after the removal succeeded.
            boardRepository.addBoardLongValue("replyCount", -1) {
            }
        }
    }

    fun getboardInfo(boardId: String) {
        boardRepository.boardKey(boardId)
        boardRepository.getBoardInfo {
            boardInfo.value = it
        }
    }

    fun getBoardDetailInfo(boardId: String) {
        boardRepository.boardKey(boardId)
        boardRepository.getBoardDetail {
            boardDetailInfo.value = it
        }
    }


    fun toastMessage(message: String) {
        toast.value = message
    }

    /**
     * After saving, the bookmark list and the like and bookmark flags are reloaded so observers
     * see the change.
     */
    fun bookmarkBoard(board: Board) {
        SharedHelper.bookmarkDTO(board)
        toast.value = "bookmarked"
        loadBookmark()
        updateBookmarkBoardStatus(board.boardKey)
    }

    fun removeBookmarkBoard(board: Board) {
        // Removal is matched through a BookmarkDTO of type "board" wrapping the board.
        SharedHelper.removeBookmarkDTO(BookmarkDTO("board", board))
        toast.value = "bookmark removed"
        loadBookmark()
        updateBookmarkBoardStatus(board.boardKey)
    }

    fun report(board: Board) {
        boardRepository.boardKey(board.boardKey)
        // Raises reportCount by 1 on the selected board; the toast shows only on success.
        boardRepository.addBoardLongValue("reportCount", 1) {
            toast.value = "report"
        }
    }

    fun likeBoard(board: Board) {
        boardRepository.boardKey(board.boardKey)

        // Likes are recorded through SharedHelper; updateBookmarkBoardStatus then refreshes both
        // flags from it.
        SharedHelper.likeBoard(board)
        updateBookmarkBoardStatus(board.boardKey)

        toast.value = "like"
    }

    fun removeLikeBoard(board: Board) {
        boardRepository.boardKey(board.boardKey)

        SharedHelper.removeLikeBoard(board)
        updateBookmarkBoardStatus(board.boardKey)
    }

    fun updateBookmarkBoardStatus(boardKey: String) {
        // Each flag is true exactly when the board key has an entry in the matching SharedHelper
        // map.
        isLikeBoard.value = SharedHelper.likeBoard[boardKey] != null
        isBookmarkedBoard.value = SharedHelper.bookmarkDTO[boardKey] != null
    }

    fun updateBookmarkVideoStatus(boardKey: String) {
        // Video bookmarks are looked up in the same bookmarkDTO map by the same key.
        isBookmarkedVideo.value = SharedHelper.bookmarkDTO[boardKey] != null
    }

    fun createUser(uuid: String, nickName: String, email: String) {
        // Nicknames must be unique: a taken name only shows a toast and creates nothing.
        userRepository.isExistUsername(nickName) {

            if (it) {
                toast.value = "nick name is already exist"
            } else {
                // The user must be set before createUser.
                userRepository.setUser(uuid)

                val userDTO =
                    UserDTO(uuid, nickName, null, email, SharedHelper.firebaseToken)

                userRepository.createUser(userDTO, {
                    // The saved id, name and email are written only after the repository reports
                    // success.
                    SharedHelper.userId = uuid
                    SharedHelper.username = nickName
                    SharedHelper.userEmail = email

                    toast.value = "completed"
                    onSuccessJoin.call()
                }) {
                    toast.value = "Failed to sign up, Try it later."
                }
            }
        }

    }

    fun updateUserToken(token: String) {
        // Without a saved user id there is no user to select, so the token is not sent.
        if (SharedHelper.userId.isNotEmpty()) {
            userRepository.setUser(SharedHelper.userId)
            userRepository.updateFcmToken(token)
        }
    }

    fun setFcmServerKey(key: String) {
        fcmKey = key
    }

}
