/*
 * Immutable snapshot of one upload task's state, as returned by getTaskStates.
 */
package com.syvitia.tsh.upload

data class TaskState (
    val id: String,
    val itemId: String,
    val tid: String,
    val progress: Float,
    val isComplete: Boolean,
    val result: String,
    val path: String
)
