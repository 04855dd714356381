/*
 * Persists the app's local user state in one private SharedPreferences file, reached through a
 * single companion object. init must receive the Application before the lazily opened prefs is
 * first touched. Bookmarks, liked boards and the saved board list are each kept as a whole JSON
 * string under one key, so every add or remove reads, changes and rewrites the full collection.
 * Counters for ads, plays and calls are read-modify-write integers, and the remaining getters
 * return defaults when a key has never been written.
 */
package com.drameto.letter.nightletter.etc.helper

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drameto.letter.nightletter.board.data.Board
import com.drameto.letter.nightletter.bookmark.BookmarkDTO
import com.drameto.letter.nightletter.etc.util.JsonUtil
import com.drameto.letter.nightletter.video.YoutubeListData
import java.text.SimpleDateFormat

@Suppress("UNUSED")
class SharedHelper {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var context: Context? = null
        /**
         * Opened on first access only; if context is still null the initializer throws, and
         * Kotlin's lazy will run it again on the next access, so calling init later still works.
         * The file name comes from javaClass.simpleName as resolved inside this companion.
         */
        private val prefs: SharedPreferences by lazy {
            if (context == null) {
                throw IllegalStateException("Context was not initialized. Call Preferences.init(context) before using it")
            }
            context!!.getSharedPreferences(javaClass.simpleName, Context.MODE_PRIVATE)
        }

        /**
         * Keeps the Application rather than an Activity, so the stored context lives as long as
         * the process.
         */
        fun init(context: Application) {
            this.context = context
        }
        private val AD_COUNT_KEY = "adcount"
        private val REPORT_BOARD_KEY = "reportboard"
        private const val HEART_BOARD_KEY = "heartboard"
        private const val dirName = "nightletter"
        private val CAN_PLAY_COUNT_KEY = "can_play_count"
        private val IS_FIRST_LAUNCH = "is_first_launch"

        lateinit var directoryName: String

        private const val FREE_KEY = "is_free"
        private val NOTI_COUNT = "noti_count"
        private val NOTI_ENABLED = "noti_enabled"
        private val NOTI_REPLY_ENABLED = "noti_reply_enabled"
        private val NOTI_LIKE_ENABLED = "noti_like_enabled"
        private val AD_COUNT_PHOTO_KEY = "AD_PHOTO_KEY"
        private val LOCK_ENABLED = "lockEnabled"
        private val FIRST_SCREEN_URL_KEY = "first_screen_url"

        var firstScreeEnabled: Boolean
            @JvmStatic
            get() = prefs.getBoolean( LOCK_ENABLED, false)
            @JvmStatic
            set(isChecked) = prefs.edit {
                putBoolean(LOCK_ENABLED, isChecked)
            }

        fun setFirstScree(url: String) {
            prefs.edit {
                putString(FIRST_SCREEN_URL_KEY, url)
            }
        }

        fun getFirstScreeImageUrl(): String {
            return prefs.getString(FIRST_SCREEN_URL_KEY, "https://www.billboard.com/files/media/super-bowl-halftime-show-2017-billboard-1548.jpg")!!
        }

        private val FB_TOKEN = "fb_token"

        private const val VOTE_HISTORY = "vote_history"
        private const val BONUS_HISTORY = "bonus_history"

        /**
         * Pattern gives year, month and day digits with no separators.
         */
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd")

        private val BOOKMARK_KEY = "board_bookmark"

        private val LIKE_KEY = "board_like"


        private val BOARDLIST_KEY = "board_list"
        /**
         * Keyed by boardKey in an insertion-ordered map; bookmarking the same board again replaces
         * its entry but LinkedHashMap keeps its original position.
         */
        fun bookmarkDTO(board: Board) {
            val data = BookmarkDTO("board", board)
            val map = getBookmarkDTO()
            map[board.boardKey] = data

            val boardList = JsonUtil.getToJson(map)
            prefs.edit {
                putString(BOOKMARK_KEY, boardList)
            }
        }

        /**
         * Same map as board bookmarks, keyed by the YouTube videoId, so a board key and a video id
         * that happened to be equal would overwrite each other.
         */
        fun bookmarkDTO(videoItem: YoutubeListData.Item) {
            val data = BookmarkDTO("video", video = videoItem)
            val map = getBookmarkDTO()
            map[videoItem.id.videoId] = data


            val boardList = JsonUtil.getToJson(map)
            prefs.edit {
                putString(BOOKMARK_KEY, boardList)
            }
        }

        fun removeBookmarkDTO(bookmarkDTO: BookmarkDTO) {
            val jsonString = prefs.getString(BOOKMARK_KEY, "")
            // A never-written key reads as the empty default, so there is nothing to remove and no
            // JSON to parse.
            if (jsonString!!.isBlank()) return

            val gson = Gson()

            val map: LinkedHashMap<String, BookmarkDTO> = gson.fromJson(jsonString, object : TypeToken<LinkedHashMap<String, BookmarkDTO>>() {}.type)
            // Picks the key the same way the bookmarkDTO overloads stored it: video id for type
            // "video", board key for anything else.
            val key = if (bookmarkDTO.type == "video") {
                bookmarkDTO.video?.id?.videoId
            } else {
                bookmarkDTO.board?.boardKey
            }

            map.remove(key)

            prefs.edit {
                putString(BOOKMARK_KEY, gson.toJson(map))
            }
        }

        fun getBookmarkDTO(): LinkedHashMap<String, BookmarkDTO> {
            // The "{}" default makes an empty map when nothing has been bookmarked yet.
            return JsonUtil.getFromJson(prefs.getString(BOOKMARK_KEY, "{}"),
                object : TypeToken<LinkedHashMap<String, BookmarkDTO>>() {}.type)
        }

        fun removeBookmark(board: Board) {
            val jsonString = prefs.getString(BOOKMARK_KEY, "")
            if (jsonString!!.isBlank()) return
            val gson = Gson()

            val map: LinkedHashMap<String, BookmarkDTO> = gson.fromJson(jsonString, object : TypeToken<LinkedHashMap<String, BookmarkDTO>>() {}.type)
            map.remove(board.boardKey)

            prefs.edit {
                putString(BOOKMARK_KEY, gson.toJson(map))
            }
        }

        fun likeBoard(board: Board) {
            // Same read-modify-write pattern as bookmarks, but the Board itself is the stored
            // value.
            val map = getLikeBoard()
            map[board.boardKey] = board

            val boardList = JsonUtil.getToJson(map)
            prefs.edit {
                putString(LIKE_KEY, boardList)
            }
        }


        fun getLikeBoard(): LinkedHashMap<String, Board> {
        return JsonUtil.getFromJson(prefs.getString(LIKE_KEY, "{}"),
                object : TypeToken<LinkedHashMap<String, Board>>() {}.type)
        }

        fun removeLikeBoard(board: Board) {
            val jsonString = prefs.getString(LIKE_KEY, "")

            if (jsonString!!.isBlank()) return

            val gson = Gson()

            // Parsed as a MutableMap rather than LinkedHashMap; only the key removal matters here
            // before it is written back.
            val map: MutableMap<String, Board> = gson.fromJson(jsonString, object : TypeToken<MutableMap<String, Board>>() {}.type)
            map.remove(board.boardKey)

            prefs.edit {
                putString(LIKE_KEY, gson.toJson(map))
            }
        }

        private val CALL_COUNT_KEY = "call_count_list"

        /**
         * Clears the saved board list once every eleven calls: from 0, calls one to ten store 1 to
         * 10, and the eleventh computes 11, stores 0 and removes the list.
         */
        fun plusCallCount() {
            var cnt = getPlusCallCount()
            cnt += 1
            if (cnt > 10) {
                cnt = 0
                removeSavedBoard()
            }
            prefs.edit {
                putInt(CALL_COUNT_KEY, cnt)
            }
        }

        /**
         * Drops only the saved board list key, leaving bookmarks and likes untouched.
         */
        fun removeSavedBoard() {
            prefs.edit {
                remove(BOARDLIST_KEY)
            }
        }

        fun removeSavedBoard(board: Board) {
            val boardList = getSavedBoard()
            // The list is freshly deserialized, so remove matches by Board's equals, not by
            // identity; a board not found leaves the list unchanged but it is still rewritten.
            boardList.remove(board)
            saveBoard(boardList)
        }

        fun  getPlusCallCount(): Int {
            return prefs.getInt(CALL_COUNT_KEY, 0)
        }

        /**
         * Replaces the whole stored list with the given one.
         */
        fun saveBoard(boardList : MutableList<Board>) {
            val boardList = JsonUtil.getToJson(boardList)
            prefs.edit {
                putString(BOARDLIST_KEY, boardList)
            }
        }

        fun getSavedBoard() : MutableList<Board> {
            return JsonUtil.getFromJson(prefs.getString(BOARDLIST_KEY, "[]"),
                object : TypeToken<MutableList<Board>>() {}.type)
        }

        /**
         * Returns the new total, e.g. a stored 3 plus point 2 stores and returns 5.
         */
        fun addCanPlayCount(point : Int) : Int{
            val cnt = prefs.getInt(CAN_PLAY_COUNT_KEY, 0) + point
            prefs.edit {
                putInt(CAN_PLAY_COUNT_KEY, cnt)
            }
            return cnt
        }

        /**
         * Subtracts without any lower bound check.
         */
        fun usePlayCount(point : Int) {
            val cnt = prefs.getInt(CAN_PLAY_COUNT_KEY, 0)
            prefs.edit {
                putInt(CAN_PLAY_COUNT_KEY, cnt - point)
            }
        }

        fun getCanPlayCount() : Int{
            return prefs.getInt(CAN_PLAY_COUNT_KEY, 0)
        }

        fun isFirstLaunch() : Boolean {
            return prefs.getBoolean(IS_FIRST_LAUNCH, true)
        }

        /**
         * Both writes share one edit, so the initial grant of 3 plays and the cleared first-launch
         * flag are applied together; any existing play count is overwritten.
         */
        fun setIsNotFirstLaunch() {
            prefs.edit {
                putInt(CAN_PLAY_COUNT_KEY, 3)
                putBoolean(IS_FIRST_LAUNCH, false)
            }
        }

        /**
         * Returns true on every (showCount + 2)th call: with showCount 2, stored counts 0, 1 and 2
         * return false and become 1, 2 and 3, then 3 > 2 resets to 0 and returns true.
         */
        fun canShowAd(showCount : Int): Boolean {
            val count = prefs.getInt(AD_COUNT_KEY, 0)
            if (count > showCount) {
                prefs.edit {
                    putInt(AD_COUNT_KEY, 0)
                }
            } else {
                prefs.edit {
                    putInt(AD_COUNT_KEY, count + 1)
                }
                return false
            }
            return true
        }

        /**
         * Fixed threshold 3 on its own counter, so the same cycle gives true on every fifth call.
         */
        fun canShowAdInPhoto(): Boolean {
            val count = prefs.getInt(AD_COUNT_PHOTO_KEY, 0)
            if (count > 3) {
                prefs.edit {
                    putInt(AD_COUNT_PHOTO_KEY, 0)
                }
            } else {
                prefs.edit {
                    putInt(AD_COUNT_PHOTO_KEY, count + 1)
                }
                return false
            }
            return true
        }

        fun getNotificationCount(): Int {
            return prefs.getInt(NOTI_COUNT, 0)
        }

        /**
         * Stores one more than the argument, e.g. passing 4 stores 5.
         */
        fun setNotificationCount(count: Int) {
            prefs.edit {
                putInt(NOTI_COUNT, count + 1)
            }
        }

        /**
         * Removing the key makes getNotificationCount fall back to 0.
         */
        fun clearNotificationCount() {
            prefs.edit {
                remove(NOTI_COUNT)
            }
        }

        fun getNotificationEnabled(): Boolean {
            return prefs.getBoolean(NOTI_ENABLED, true)
        }

        fun setNotificationEnabled(isChecked: Boolean) {
            prefs.edit {
                putBoolean(NOTI_ENABLED, isChecked)
            }
        }

        /**
         * Resets only the general ad counter, restarting the canShowAd cycle; the photo ad counter
         * keeps its value.
         */
        fun onDestroy() {
            prefs.edit {
                putInt(AD_COUNT_KEY,0)
            }
        }

        fun setUserId(uuid:String){
            prefs.edit {
                putString("setUserId",uuid)
            }
        }

        fun getUserId():String{
            // The non-null default lets !! pass when the key is absent, returning an empty string.
            return prefs.getString("setUserId","")!!

        }

        /**
         * Android treats putString with null as removing the key, so a null name reads back as the
         * empty default.
         */
        fun setUsername(uuid:String?){
            prefs.edit {
                putString("username",uuid)
            }
        }

        fun getUsername():String{
            return prefs.getString("username","")!!

        }

        fun setUserImageUri(imageUri : String?){
            prefs.edit {
                putString("replyImageUri",imageUri)
            }
        }

        fun getUserImageUri():String{
            return prefs.getString("replyImageUri","")!!

        }

        fun setUserEmail(email : String?){
            prefs.edit {
                putString("email",email)
            }
        }

        fun getUserEmail():String{
            return prefs.getString("email","")!!

        }

        fun getReportBoardKeys(): MutableSet<String>? {
            // The empty LinkedHashSet is returned as the default when no board has been reported.
            return prefs.getStringSet(REPORT_BOARD_KEY, LinkedHashSet<String>())
        }

        fun setReportBoardKey(boardKey: String) {
            // copy, since the set returned by getStringSet must not be modified in place
            val set = getReportBoardKeys()?.toMutableSet()
            if (set != null) {
                set.add(boardKey)
            }
            prefs.edit {
                putStringSet(REPORT_BOARD_KEY, set)
            }
        }

        fun setFirebaseToken(token: String?) {
            prefs.edit {
                putString(FB_TOKEN, token)
            }
        }

        fun getFirebaseToken() : String {
            return prefs.getString(FB_TOKEN, "")!!
        }

        fun setReplyNotificationEnabled(isChecked: Boolean) {
            prefs.edit {
                putBoolean(NOTI_REPLY_ENABLED, isChecked)
            }
        }

        // Property views of the get/set functions, in the form the app's Kotlin code reads and
        // writes them.
        var userId: String
            /**
             * JvmName gives these accessors distinct JVM names because getUserId and setUserId are
             * already declared as plain functions in this object.
             */
            @JvmName("userIdProperty") get() = getUserId()
            @JvmName("userIdProperty") set(uuid) = setUserId(uuid)
        var username: String
            @JvmName("usernameProperty") get() = getUsername()
            @JvmName("usernameProperty") set(name) = setUsername(name)
        var userEmail: String
            @JvmName("userEmailProperty") get() = getUserEmail()
            @JvmName("userEmailProperty") set(email) = setUserEmail(email)
        var firebaseToken: String
            @JvmName("firebaseTokenProperty") get() = getFirebaseToken()
            @JvmName("firebaseTokenProperty") set(token) = setFirebaseToken(token)
        /**
         * Each read parses the stored JSON again, so changing the returned map does not change
         * what is stored.
         */
        val bookmarkDTO: LinkedHashMap<String, BookmarkDTO> @JvmName("bookmarkDTOProperty") get() = getBookmarkDTO()
        val likeBoard: LinkedHashMap<String, Board> @JvmName("likeBoardProperty") get() = getLikeBoard()
        val savedBoard: MutableList<Board> @JvmName("savedBoardProperty") get() = getSavedBoard()

        fun getReplyNotificationEnabled(): Boolean {
            // Defaults to enabled until the user turns reply notifications off.
            return prefs.getBoolean(NOTI_REPLY_ENABLED, true)
        }

        fun setLikeNotificationEnabled(isChecked: Boolean) {
            prefs.edit {
                putBoolean(NOTI_LIKE_ENABLED, isChecked)
            }
        }

        fun getLikeNotificationEnabled(): Boolean {
            return prefs.getBoolean(NOTI_LIKE_ENABLED, true)
        }

        /**
         * Separate key from NOTI_REPLY_ENABLED, and unlike it this flag defaults to false.
         */
        fun setEnabledReplyPush(enabled : Boolean) {
            prefs.edit {
                putBoolean("is_reply_push", enabled)
            }
        }
        fun getEnabledReplyPush(): Boolean {
            return prefs.getBoolean("is_reply_push", false)
        }
    }
}
