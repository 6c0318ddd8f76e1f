/*
 * Forwards Response2 status parsing to the parseStatuses extension.
 */
package com.branefen.aicar.live

object ResponseParser {

    fun parseStatuses(response: Response2): Map<String, String> {
        return response.parseStatuses()
    }
}
