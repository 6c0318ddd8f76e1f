/*
 * Turns a response body into a Response2 of text and status. Null or non-XML text gets status -1,
 * so the empty placeholder from enqueueCall does too. XML keeps only a negative value from its
 * Status element, otherwise 0, and its "> <" gaps become line breaks.
 */
package com.branefen.aicar.ly.net

import com.branefen.aicar.live.Response2

class XmlResponseConverter : ApiClient.Converter<Response2> {

    override fun convert(s: String?): Response2 {
        return parseXmlResponse(s)
    }

    private fun parseXmlResponse(xml: String?): Response2 {

        if (xml == null) {
            return Response2("",-1)
        } else if (!xml.startsWith("<?xml")) {
            return Response2(xml,-1)
        }

        // only negative status values are taken over, anything else stays 0
        var status = 0

        // For example, <Status>-3</Status> yields -3, while <Status>2</Status> or a missing tag
        // keeps 0.
        val tempXml = xml.substringBetween("<Status>", "</Status>")
        val toIntOrNull = tempXml.toIntOrNull()
        if (toIntOrNull != null && toIntOrNull< 0) {
            status = toIntOrNull
        }

        val temp = xml.replace("> <", ">\n<")

        return Response2(temp,status)
    }

    companion object
}
