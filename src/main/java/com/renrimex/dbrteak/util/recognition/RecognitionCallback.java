package com.renrimex.dbrteak.util.recognition;

/**
 * The outcome of one recognition request, delivered on the UI thread.
 */
public interface RecognitionCallback {
    /**
     * The service's answer (JSON text) to a request it accepted with HTTP 200.
     */
    void onSuccess(String json);

    /**
     * A message saying why the request failed (HTTP error or network problem).
     */
    void onFailure(String message);
}
