/*
 * Declares the callback-based contract for checking, creating and updating users and for reading
 * their values. isLogon returns its Boolean directly, and setUser, addUserPointHeartCount and
 * updateFcmToken take no callback. getUserValue is overloaded by key count, and the key-less
 * overload yields a raw Firebase DataSnapshot.
 */
package com.drameto.letter.nightletter.etc.repository

import com.google.firebase.database.DataSnapshot
import com.drameto.letter.nightletter.user.UserDTO

/**
 * @method interface {UserRepository}
 * @description user의 정보를 최신화한다.
 */
interface UserRepository {
    fun isExistUsername(nickName: String, onSuccess: (Boolean) -> Unit)
    fun isExistUID(uid: String, onSuccess: (Boolean) -> Unit)
    fun isLogon(): Boolean
    fun createUser(userInfo: Any, onSuccess: (Any) -> Unit, onFail: ((Any) -> Unit)? = null)
    fun setUser(userId: String)


    fun addUserPointHeartCount(userId: String, updateValue: Long)
    fun changeUsername(nickName: String, onComplete: (Boolean) -> Unit)

    /**
     * Here onFail is nullable but has no default, so callers must pass it explicitly. In the
     * two-key overload both callbacks default to null.
     */
    fun updateUserValue(childKey: String, updateValue: Any, onSuccess: (Any) -> Unit, onFail: ((Any) -> Unit)?)
    fun updateUserValue(childKey: String, childKey2: String, updateValue: Any, onSuccess: ((Any) -> Unit)? = null, onFail: ((Any) -> Unit)? = null)
    fun getUserValue(childKey: String, onDataChange: (Any?) -> Unit)
    fun getUserValue(onDataChange: (DataSnapshot) -> Unit)
    fun getUserRealtimeValue(childKey: String, childKey2: String, onDataChange: (Any?) -> Unit)
    fun getUserValue(childKey: String, childKey2: String, onDataChange: (Any?) -> Unit)

    fun getTop100(onDataChange: (ArrayList<UserDTO>) -> Unit)
    fun updateFcmToken(token: String)
}
