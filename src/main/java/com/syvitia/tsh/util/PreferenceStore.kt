/*
 * Wraps one private SharedPreferences file, opened once in init, with typed reads and writes; each
 * write commits synchronously before returning.
 */
package com.syvitia.tsh.util

import android.content.Context
import android.content.SharedPreferences

class PreferenceStore(val context: Context, val fileName: String) {
    private val preferences: SharedPreferences

    fun keyExists(key: String): Boolean {
        return preferences.contains(key)
    }

    fun getAll(): Map<String, *> {
        return preferences.all
    }

    fun readInt(key: String): Int? {
        // A missing key reads as 0, not null, so absence and a stored zero look the same;
        // readLong, readBoolean and readString likewise fall back to 0, false and an empty string.
        return preferences.getInt(key, 0)
    }

    fun writeInt(key: String, value: Int?) {
        val editor = preferences.edit()
        // A null value fails the assertion before anything is written.
        editor.putInt(key, value!!).commit()
    }

    fun writeLong(key: String, value: Long?) {
        val editor = preferences.edit()
        editor.putLong(key, value!!).commit()
    }

    fun readLong(key: String): Long? {
        return preferences.getLong(key, 0)
    }

    fun readBoolean(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    fun writeBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).commit()
    }

    fun writeString(key: String, value: String) {
        preferences.edit().putString(key, value).commit()
    }

    fun readString(key: String): String {
        return preferences.getString(key, "")!!
    }

    /**
     * Runs after the property declarations, so preferences is assigned before any method can read
     * it.
     */
    init {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }
}
