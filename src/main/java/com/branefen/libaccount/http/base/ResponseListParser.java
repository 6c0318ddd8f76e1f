/*
 * Parses an HTTP body as a response envelope whose data field is a list of the element type given
 * at construction. It returns that list only when the envelope code is 0 and the list is present.
 * Otherwise it throws a ParseException that carries the code as a string and the envelope message.
 */
package com.branefen.libaccount.http.base;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import rxhttp.wrapper.entity.ParameterizedTypeImpl;
import rxhttp.wrapper.exception.ParseException;
import rxhttp.wrapper.parse.AbstractParser;

public class ResponseListParser<T> extends AbstractParser<List<T>> {

    protected ResponseListParser() {
    }

    public ResponseListParser(Type type) {
        super(type);
    }

    @Override
    public List<T>  onParse(okhttp3.Response response) throws IOException {
        // Builds the generic type Response<List<mType>> at run time, so the converter can produce
        // typed elements instead of raw maps.
        final Response<List<T>> data = convert(response, ParameterizedTypeImpl.get(Response.class, List.class, mType));
        List<T> dataList = data.getData();
        // An empty list passes this check. A code of 0 with a missing data field still throws,
        // with the code "0".
        if (data.getCode() == 0 && dataList != null) {
            return dataList;
        } else {
            throw new ParseException(String.valueOf(data.getCode()), data.getMsg(), response);
        }
    }


}
