/*
 * Feeds JSON bodies through ResponseListParser by wrapping them in an OkHttp response, and checks
 * that a success code with a list returns the list while missing data or a failing code throws a
 * ParseException carrying the code and message.
 */
package com.branefen.libaccount.http.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import org.junit.Test;
import rxhttp.wrapper.exception.ParseException;

public class ResponseListParserTest {

    private static List<String> parse(String json) throws Exception {
        // OkHttp's builder needs a request, protocol, code and message before build; the URL is
        // there only to satisfy that.
        okhttp3.Response response = new okhttp3.Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/router").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), json))
                .build();
        return new ResponseListParser<String>(String.class).onParse(response);
    }

    @Test
    public void listWithSuccessCodeIsReturnedEvenWhenEmpty() throws Exception {
        assertEquals(List.of("a", "b"), parse("{\"code\":0,\"msg\":\"\",\"data\":[\"a\",\"b\"]}"));
        // An empty array with the success code is still a result, not an error.
        assertTrue(parse("{\"code\":0,\"data\":[]}").isEmpty());
    }

    @Test
    public void nullDataOrFailingCodeThrowsWithTheCode() throws Exception {
        for (String json : new String[]{"{\"code\":0,\"msg\":\"none\"}", "{\"code\":21,\"msg\":\"none\",\"data\":[]}"}) {
            try {
                parse(json);
                fail(json);
            } catch (ParseException e) {
                // Only the second body contains "21", which tells the cases apart: a missing data
                // field reports the success code "0" itself.
                assertEquals(json.contains("21") ? "21" : "0", e.getErrorCode());
                assertEquals("none", e.getMessage());
            }
        }
    }
}
