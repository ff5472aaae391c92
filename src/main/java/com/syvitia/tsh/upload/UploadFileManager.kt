/*
 * Keeps one shared list of upload tasks and starts one UploadImageTask for each non-empty file
 * path. uploadFiles wraps each path in an Image, using the sample size, quality and max size read
 * from UploadFileService. It pairs each Image with the listener at the same index and passes both
 * lists to uploadImages, which starts every task through uploadImage. Finished tasks stay in the
 * list, so the state, count and path queries still see them until cancelTask or clear removes
 * them.
 */
package com.syvitia.tsh.upload

import android.content.Context
import android.text.TextUtils
import com.syvitia.tsh.service.UploadFileService
import com.syvitia.tsh.upload.image.UploadImageTask
import com.syvitia.tsh.image.Image

internal class UploadFileManager {
    private val tasks: ArrayList<UploadTask> = ArrayList()

    fun uploadFiles(
        itemId: String,
        context: Context,
        files: ArrayList<String>,
        uploadStateTaskListeners: ArrayList<UploadStateListener>
    ) {
        val images: ArrayList<Image> = ArrayList()
        val listeners: ArrayList<UploadStateListener> = ArrayList()
        var image: Image
        for ((index, file) in files.withIndex()) {
            // Empty paths are dropped together with their listeners, so each image keeps the
            // listener given for its file.
            if (!TextUtils.isEmpty(file)) {
                image = Image(
                    itemId,
                    file,
                    UploadFileService.getInSampleSize(),
                    UploadFileService.getQuality(),
                    UploadFileService.getMaxSize()
                )
                images.add(image)
                // Listeners are picked by the file's original index, so with files [a, "", c]
                // listeners 0 and 2 are kept.
                listeners.add(uploadStateTaskListeners.get(index))
            }
        }
        uploadImages(context, images, listeners)
    }

    fun uploadImages(
        context: Context,
        images: ArrayList<Image>,
        uploadStateTaskListeners: ArrayList<UploadStateListener>
    ) {
        var uploadStateTaskListener: UploadStateListener
        var i: Int = 0
        for (image in images) {
            // Images and listeners are matched by position: the i-th image gets the i-th listener.
            uploadStateTaskListener = uploadStateTaskListeners.get(i)
            uploadImage(context, image, uploadStateTaskListener)
            i++
        }
    }

    fun uploadImage(
        context: Context,
        image: Image,
        uploadStateTaskListener: UploadStateListener
    ) {
        val task: UploadImageTask = UploadImageTask(context, image, uploadStateTaskListener)
        // The task is added before it starts, so cancelTask and the getters can already see it
        // while its background upload runs.
        tasks.add(task)
        task.start()
    }

    fun cancelTask(taskId: String) {
        for (task in tasks) {
            if (TextUtils.equals(task.id(), taskId)) {
                task.cancel()
                // Removing inside the for-each loop works only because the loop breaks right
                // after; if it went on, the iterator would throw ConcurrentModificationException.
                tasks.remove(task)
                break
            }
        }
    }

    fun clear() {
        for (task in tasks) {
            task.cancel()
        }
        // The list is emptied in one step after the loop, because removing entries during the
        // iteration would break it.
        tasks.clear()
    }

    fun getTaskStates(): ArrayList<TaskState> {
        val taskStates: ArrayList<TaskState> = ArrayList<TaskState>()
        var taskState: TaskState
        for (task in tasks) {
            // The tid field gets the same task id as id.
            taskState = TaskState(
                task.id(),
                task.getItemId(),
                task.id(),
                task.getProgress(),
                task.isComplete(),
                task.getResult(),
                task.getPath()
            )
            taskStates.add(taskState)
        }
        return taskStates
    }

    fun getTaskCount(): Int {
        return tasks.size
    }

    fun getPaths(): ArrayList<String> {
        val paths: ArrayList<String> = ArrayList()
        for (task in tasks) {
            paths.add(task.getPath())
        }
        return paths
    }

    /**
     * Every task is scanned without stopping, so if several match, the last one's path wins; an
     * empty string is returned when none match.
     */
    fun getPathById(taskId: String): String {
        var pathValue: String = ""
        for (task in tasks) {
            if (TextUtils.equals(taskId, task.id())) {
                pathValue = task.getPath()
            }
        }
        return pathValue
    }

    companion object {
        const val TAG: String = "TSHUploadFileManager"
        private var instance: UploadFileManager? = null
        val sharedInstance: UploadFileManager
            /**
             * The synchronized getter creates the instance on first access, so two threads calling
             * it at the same time cannot create two managers.
             */
            @Synchronized get() {
                if (instance == null) {
                    instance = UploadFileManager()
                }
                return instance!!
            }
    }
}
