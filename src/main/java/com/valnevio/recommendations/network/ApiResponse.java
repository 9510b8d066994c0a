/*
 * Turns a Retrofit outcome into a status code, body, message and parsed Link header. A transport
 * failure becomes code 500 with the throwable's message. An HTTP reply keeps its status code and
 * holds the body only when successful; otherwise it holds the error body text or the status
 * message. NetworkBoundResource reads isSuccessful, body and message from it.
 */
package com.valnevio.recommendations.network;

import android.support.v4.util.ArrayMap;

import com.valnevio.util.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

/**
 * Common class used by API responses.
 *
 * @param <T> the type of the response object
 */
public class ApiResponse<T> {
    /**
     * Matches one Link entry such as <x>; rel="next", with the target in group 1 and the rel word
     * in group 2; a rel value with non-alphanumeric characters does not match.
     */
    final static private Pattern LINK_PATTERN = Pattern
            .compile("<([^>]*)>[\\s]*;[\\s]*rel=\"([a-zA-Z0-9]+)\"");
    final static private Pattern PAGE_PATTERN = Pattern.compile("\\bpage=(\\d+)");


    public final int code;
    public final T body;
    public final String message;
    public final Map<String, String> links;

    /**
     * Failures arrive here with a fixed code of 500, so isSuccessful is false and body is null;
     * message is null when the throwable has none.
     */
    public ApiResponse(Throwable error) {
        code = 500;
        body = null;
        message = error.getMessage();
        links = Collections.emptyMap();
    }

    public ApiResponse(Response<T> response) {
        code = response.code();
        if (response.isSuccessful()) {
            body = response.body();
            message = null;
        } else {
            String errorMessage = null;
            if (response.errorBody() != null) {
                try {
                    // string() reads the whole error body; an IOException is logged and leaves
                    // errorMessage null.
                    errorMessage = response.errorBody().string();
                } catch (IOException ignored) {
                    Logger.logError("Error while parsing response", ignored);
                }
            }
            // A missing, unreadable or whitespace-only error body falls back to the HTTP status
            // message.
            if (errorMessage == null || errorMessage.trim().length() == 0) {
                errorMessage = response.message();
            }
            message = errorMessage;
            body = null;
        }
        String linkHeader = response.headers().get("link");
        if (linkHeader == null) {
            links = Collections.emptyMap();
        } else {
            links = new ArrayMap<>();
            Matcher matcher = LINK_PATTERN.matcher(linkHeader);

            while (matcher.find()) {
                if (matcher.groupCount() == 2) {
                    // Entries are keyed by rel, so when two entries share a rel value the later
                    // one replaces the earlier.
                    links.put(matcher.group(2), matcher.group(1));
                }
            }
        }
    }

    /**
     * Uses the stored code, so an object built from a throwable, with code 500, is never
     * successful.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
