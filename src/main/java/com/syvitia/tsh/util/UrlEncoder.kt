/*
 * Percent-encodes a value, leaving letters, digits and "-_.~" unescaped; spaces become %20.
 */
@file:JvmName("UrlEncoder")

package com.syvitia.tsh.util

import com.google.api.client.util.escape.PercentEscaper

fun encode(value: String?): String {
    return PercentEscaper("-_.~", false).escape(value)
}
