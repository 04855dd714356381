/*
 * Serializable user record whose fields default to empty strings, except the nullable image URI.
 */
package com.drameto.letter.nightletter.user

import java.io.Serializable

data class UserDTO(
    var uuid: String = "",
    var username: String = "",
    var imageUri: String? = null,
    var email: String = "",
    var fcmToken: String = ""
) : Serializable
