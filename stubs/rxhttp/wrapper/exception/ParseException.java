// Stand-in for rxhttp's ParseException: a failed parse with the server's code and message.
package rxhttp.wrapper.exception;

import java.io.IOException;

public class ParseException extends IOException {

    private final String errorCode;
    private final String requestUrl;

    public ParseException(String code, String message, okhttp3.Response response) {
        super(message);
        errorCode = code;
        requestUrl = response == null ? null : response.request().url().toString();
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ParseException{code=" + errorCode + ", message=" + getMessage() + ", url=" + requestUrl + "}";
    }
}
