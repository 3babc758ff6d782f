/*
 * Turns the body of a failed Retrofit response into an APIError. The converter comes from a
 * Retrofit built against the current BASE_URL.
 */
package com.valtenia.credenciamentoyazo.Utils;

import com.valtenia.credenciamentoyazo.Model.APIError;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static APIError parseError(Response<?> response) {

        // The root serializer registered here only affects writing JSON, so reading uses Gson's
        // default field mapping.
        Converter<ResponseBody, APIError> converter  = ServiceGenerator.retrofit(APIError.class).responseBodyConverter(APIError.class, new Annotation[0]);
        APIError error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // Unreadable error bodies yield an empty APIError rather than an exception, so callers
            // always get an object.
            error = new APIError();
        }

        return error;
    }
}
