package com.valnevio.configuration.sdk;

/**
 * <p>Callback for configuration fetching.</p>
 */
public interface ConfigListener {
    /**
     * <p>Callback to report configuration fetching result.</p>
     * @param configUpdated whether the configuration has been updated in this fetching
     * @param success whether the configuration fetching task has completed successfully
     * @param errorCode the error code if the task fails
     * @param errorMessage the error message if the task fails
     */
    void onConfigReady(boolean configUpdated, boolean success, int errorCode, String errorMessage);
}
