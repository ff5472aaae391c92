/*
 * Formats a log entity into a logcat line "[thread][level][trace]:text", where text is the
 * message, followed by a colon and the throwable's stack trace when one is attached.
 */
package com.syvitia.util.log.format

import com.syvitia.util.log.bean.IGGLogEntity

class IGGLogcatFormat : IGGLogFormat {
    override fun toFormatMessage(entity: IGGLogEntity) =
        StringBuilder(entity.msg).apply {
            if (null != entity.throwable) {
                // If rendering the stack trace throws, the error is swallowed and the colon
                // already appended stays, so the line still gets logged.
                try {
                    append(":").append(getStackTraceString(entity.throwable))
                } catch (e: Exception) {
                }
            }
        }.run {
            String.format(
                "[%s][%s][%s]:%s",
                entity.threadName,
                entity.logLevel.levelName,
                entity.traceInfo,
                this.toString())
        }
}
