/*
 * Returns the text between the first s and the next e, so "a<S>5</S>" with "<S>" and "</S>" gives
 * "5"; if either is missing, the result is empty.
 */
package com.branefen.aicar.ly.net

internal fun String.substringBetween(s: String, e: String): String {
    val start = indexOf(s)
    return if (start == -1) {
        ""
    } else {
        val end = indexOf(e, start)
        if (end == -1) "" else substring(start + s.length, end)
    }
}
