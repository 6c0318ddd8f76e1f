// Stand-in for rxhttp's AbstractParser: turns an OkHttp response body into T with Gson; the type is
// given or taken from the subclass's type argument.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import rxhttp.wrapper.exception.ParseException;

public abstract class AbstractParser<T> {

    /**
     * One fixed Gson here; rxhttp uses the request's converter.
     */
    private static final Gson GSON = new Gson();

    protected Type mType;

    protected AbstractParser() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public AbstractParser(Type type) {
        mType = type;
    }

    public abstract T onParse(okhttp3.Response response) throws IOException;

    protected <R> R convert(okhttp3.Response response, Type type) throws IOException {
        ResponseBody body = response.body();
        // A failed status gives ParseException here; rxhttp throws HttpStatusCodeException.
        if (!response.isSuccessful() || body == null) {
            throw new ParseException(String.valueOf(response.code()), response.message(), response);
        }
        try {
            R result = GSON.fromJson(body.string(), type);
            if (result == null) {
                throw new ParseException(String.valueOf(response.code()), "empty body", response);
            }
            return result;
        } catch (JsonParseException e) {
            throw new ParseException(String.valueOf(response.code()), e.getMessage(), response);
        }
    }
}
