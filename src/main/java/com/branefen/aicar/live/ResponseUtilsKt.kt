/*
 * Helpers that cut text between markers and map AttrParser attributes from Response2 content.
 */
package com.branefen.aicar.live

fun String.substringBetween(s: String, e: String): String {
    val start = indexOf(s)
    // Returns an empty string when either marker is missing.
    if (start == -1) return ""
    // search for the end marker only after the start marker
    val end = indexOf(e, start + s.length)
    if (end == -1) return ""
    return substring(start + s.length, end)
}

fun Response2.toElement(): AttrParser {
    return AttrParser(content)
}

/**
 * Each Status pairs with the latest unused Cmd. For example, Cmd=A, Status=1, Status=2 yields
 * {A=1}, and a repeated Cmd keeps its last Status.
 */
fun Response2.parseStatuses(): Map<String, String> {
    val result = mutableMapOf<String, String>()
    var cmd = ""
    toElement().attrs.forEach {
        if (it.name == "Cmd") {
            cmd = it.value
        } else if (it.name == "Status" && cmd.isNotEmpty()) {
            result[cmd] = it.value
            cmd = ""
        }
    }
    return result
}
