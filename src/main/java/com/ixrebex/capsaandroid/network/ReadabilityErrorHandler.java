package com.ixrebex.capsaandroid.network;

import android.util.Log;

import java.io.IOException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Turns a failed Readability parser call into the Throwable its Observable emits through
 * onError. Network, HTTP and unreadable-response failures become an IOException whose message
 * says what went wrong (for example "Readability request failed: HTTP 404 Not Found"), with the
 * RetrofitError as cause. Unexpected errors (bugs, not I/O) are passed on unchanged.
 */
public class ReadabilityErrorHandler implements ErrorHandler {

    private static final String TAG = "ReadabilityService";

    @Override
    public Throwable handleError(RetrofitError cause) {
        String reason;

        // getKind is null only for errors built outside Retrofit's factories.
        RetrofitError.Kind kind = cause.getKind();
        if (kind == null) {
            kind = RetrofitError.Kind.UNEXPECTED;
        }

        switch (kind) {
            case NETWORK:
                reason = "network error: " + cause.getMessage();
                break;
            case HTTP:
                Response response = cause.getResponse();
                reason = (response != null)
                        ? "HTTP " + response.getStatus() + " " + response.getReason()
                        : "HTTP error";
                break;
            case CONVERSION:
                reason = "unreadable response: " + cause.getMessage();
                break;
            default:
                Log.w(TAG, "Readability request failed", cause);
                return cause;
        }

        // Retrofit requires a non-null result. The URL is not logged: it carries the API token.
        IOException error = new IOException("Readability request failed: " + reason, cause);
        Log.w(TAG, error.getMessage());
        return error;
    }
}
