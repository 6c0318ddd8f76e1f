/*
 * Turns a raw reply into a Status holding text and a code. Null gives ("", -1), and non-XML text
 * is kept with -1. For XML, a negative <Status> value is kept, so -3 stays -3, while 5 or
 * non-numeric text becomes 0.
 */
package com.branefen.aicar.live

import com.branefen.aicar.live.Response2 as Status

class StatusParser {

    fun parse(response: String?): Status {
        return parseStatusXml(response)
    }

    private fun parseStatusXml(response: String?): Status {
        if (response == null) {
            return Status("", -1)
        }

        if (!response.startsWith("<?xml")) {
            return Status(response, -1)
        }

        // 只采用负的状态码，其余记为0
        val status = response.substringBetween("<Status>", "</Status>").toIntOrNull()?.takeIf { it < 0 } ?: 0

        // Puts a newline between tags that are separated by a single space before the text is
        // stored.
        val responseWithoutNewlines = response.replace("> <", ">\n<")
        println("==== content=$responseWithoutNewlines")
        return Status(responseWithoutNewlines, status)
    }

    companion object {
        @JvmStatic
        fun extractBetween(source: String?, status1: String, status2: String): String {
            return source?.takeIf { it.isNotEmpty() }?.substringBetween(status1, status2) ?: ""
        }
    }
}
