package com.syvitia.util

import android.util.Log
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.bean.IGGLogLevel
import com.syvitia.util.log.format.IGGLogFormat
import com.syvitia.util.log.format.IGGLogcatFormat
import com.syvitia.util.log.interceptor.IGGAccessKeyLogInterceptor
import com.syvitia.util.log.interceptor.IGGLogInterceptor

/**
 * Each line goes through the interceptors (access keys masked), then to Logcat in the shape of
 * IGGLogcatFormat.
 */
object LogUtils {
    private val interceptors: List<IGGLogInterceptor> = listOf(IGGAccessKeyLogInterceptor())
    private val format: IGGLogFormat = IGGLogcatFormat()

    @JvmStatic
    fun d(tag: String, msg: String) = log(IGGLogLevel.DEBUG, tag, msg, null)

    @JvmStatic
    fun i(tag: String, msg: String) = log(IGGLogLevel.INFO, tag, msg, null)

    @JvmStatic
    fun e(tag: String, msg: String) = log(IGGLogLevel.ERROR, tag, msg, null)

    @JvmStatic
    fun e(tag: String, msg: String, throwable: Throwable?) = log(IGGLogLevel.ERROR, tag, msg, throwable)

    private fun log(level: IGGLogLevel, tag: String, msg: String, throwable: Throwable?) {
        // The first frame outside this class is the caller.
        val caller = Throwable().stackTrace.first { it.className != LogUtils::class.java.name }
        val entity = IGGLogEntity(msg, throwable, Thread.currentThread().name, level,
            "${caller.className}.${caller.methodName}(${caller.fileName}:${caller.lineNumber})")
        for (interceptor in interceptors) {
            interceptor.onIntercept(entity)
        }
        Log.println(level.priority, tag, format.toFormatMessage(entity))
    }
}
