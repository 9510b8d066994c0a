package com.valnevio.recommendations.network;

/**
 * Status of a resource that is provided to the UI.
 * <p>
 * These are usually created by the Repository classes where they return
 * <code>LiveData<Resource<T>></code> to pass back the latest data to the UI with its fetch status.
 */
public enum Status {
    SUCCESS,
    ERROR,
    /**
     * LOADING may still carry data from an earlier load.
     */
    LOADING
}
