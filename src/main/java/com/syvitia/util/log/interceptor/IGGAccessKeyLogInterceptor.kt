/*
 * Masks every run of 32 hexadecimal characters in a log message with asterisks, rewriting the
 * entity's message in place.
 */
package com.syvitia.util.log.interceptor

import com.syvitia.util.log.bean.IGGLogEntity

import java.util.regex.Pattern

class IGGAccessKeyLogInterceptor : IGGLogInterceptor {
    override fun onIntercept(logEntity: IGGLogEntity) {
        val matcher = sPattern.matcher(logEntity.msg)
        // Checking first leaves msg untouched when nothing matches; replaceAll resets the matcher,
        // so the earlier find skips no match.
        if (matcher.find())
            logEntity.msg = matcher.replaceAll(REPLACE_STRING)
    }

    companion object {
        val sPattern: Pattern = Pattern.compile("[0-9a-fA-F]{32}")

        const val REPLACE_STRING = "******"
    }
}
