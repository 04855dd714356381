/*
 * Converts values to JSON and back with one shared Gson; callers pass a Type so generic lists keep
 * their element type.
 */
package com.drameto.letter.nightletter.etc.util

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Gson round trip for the values SharedHelper keeps as JSON strings.
 */
object JsonUtil {
    private val gson = Gson()

    fun getToJson(value: Any?): String = gson.toJson(value)

    fun <T> getFromJson(json: String?, type: Type): T = gson.fromJson(json, type)
}
