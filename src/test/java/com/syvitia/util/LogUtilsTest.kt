/*
 * Checks that LogUtils writes to logcat under the given tag at the matching priority. Each line is
 * prefixed with the thread, the level and the calling stack frame, and long key-like runs are
 * masked.
 */
package com.syvitia.util

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogUtilsTest {
    @Test
    fun linesGoToLogcatMaskedAndFormatted() {
        val key = "0123456789abcdefABCDEF0123456789"
        // The expected frames use line + 1 and line + 2, so the two log calls must stay on the two
        // lines right after this one.
        val line = Throwable().stackTrace[0].lineNumber
        LogUtils.d("T", "token=$key$key, short=0123456789abcdef")
        LogUtils.e("T", "failed $key", IllegalStateException("boom"))

        val lines = ShadowLog.getLogsForTag("T")
        val thread = Thread.currentThread().name
        val trace = "com.syvitia.util.LogUtilsTest.linesGoToLogcatMaskedAndFormatted(LogUtilsTest.kt:"
        assertEquals(listOf(Log.DEBUG, Log.ERROR), lines.map { it.type })
        // The 64-character run is replaced by twelve asterisks, while the 16-character run is left
        // as is.
        assertEquals("[$thread][DEBUG][${trace}${line + 1})]:token=************, short=0123456789abcdef", lines[0].msg)
        // The 32-character key becomes six asterisks. The exception's text and a newline follow,
        // so only the prefix is checked.
        assertTrue(lines[1].msg, lines[1].msg.startsWith("[$thread][ERROR][${trace}${line + 2})]:failed ******:java.lang.IllegalStateException: boom\n"))
    }
}
