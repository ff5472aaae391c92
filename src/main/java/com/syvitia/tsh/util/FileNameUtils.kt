package com.syvitia.tsh.util

/**
 * Splits on "/" only: "a/b/c.txt" gives "c.txt", "dir/" gives "", and a path with no slash comes
 * back whole.
 */
fun getFileName(path: String): String {
    val position = path.lastIndexOf("/")
    return if (position != -1) {
        path.substring(position+1)
    }else path
}
