package com.valnevio.recommendations.network;

import static com.valnevio.recommendations.network.Status.ERROR;
import static com.valnevio.recommendations.network.Status.LOADING;
import static com.valnevio.recommendations.network.Status.SUCCESS;

/**
 * A generic class that contains data and status about loading this data.
 * @param <T> The object type being managed.
 */
public class Resource<T> {
    public final Status status;
    public final T data;
    public final String message;
    /**
     * Kept but ignored by equals and hashCode, so resources that differ only in timestamp compare
     * equal.
     */
    public final Long timestamp;

    private Resource(Status status, T data, String message, Long time) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.timestamp = time;
    }

    /**
     * A null source yields null data, message and timestamp.
     */
    private Resource(Status status, Resource<T> sourceResource) {
        this.status = status;

        T data = null;
        String message = null;
        Long timestamp = null;

        if (sourceResource != null) {
            data = sourceResource.data;
            timestamp = sourceResource.timestamp;
            message = sourceResource.message;
        }

        this.data = data;
        this.timestamp = timestamp;
        this.message = message;

    }

    /**
     * Create data for a successful resource load.
     *
     * @param data the data that was loaded
     * @param time the timestamp the data was created
     * @param <T>  the object type being managed
     * @return Resource configured with SUCCESS status showing the completed source data
     */
    public static <T> Resource<T> success(T data, Long time) {
        return new Resource<>(SUCCESS, data, null, time);
    }

    public static <T> Resource<T> successOf(T data) {
        return new Resource<>(SUCCESS, data, null, null);
    }

    /**
     * Keeps the source's message as well as its data and timestamp.
     */
    public static <T> Resource<T> successFrom(Resource<T> resource) {
        return new Resource<>(SUCCESS, resource);
    }

    /**
     * Create data for a failure resource load.
     *
     * @param message the message indicating the failure
     * @param previousData the data that failed to load
     * @param <T>     the object type being managed
     * @return Resource configured with ERROR status showing the failure
     */
    public static <T> Resource<T> errorFrom(String message, Resource<T> previousData) {
        // Replaces the message but keeps the previous data and timestamp, so callers can still
        // show stale data.
        return new Resource<>(ERROR, previousData != null ? previousData.data : null, message,
                previousData != null ? previousData.timestamp : null);
    }

    /**
     * Create data for a loading resource.
     *
     * @param previousData the data that is being loaded
     * @param <T>          the object type being managed
     * @return Resource configured with a LOADING status with prior data supplied
     */
    public static <T> Resource<T> loadingFrom(Resource<T> previousData) {
        return new Resource<>(LOADING, previousData);
    }

    /**
     * Timestamp is left out, so NetworkBoundResource does not re-emit a copy whose only change is
     * a newer time.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Resource<?> resource = (Resource<?>) o;

        if (status != resource.status) {
            return false;
        }
        if (message != null ? !message.equals(resource.message) : resource.message != null) {
            return false;
        }
        return data != null ? data.equals(resource.data) : resource.data == null;
    }

    @Override
    public int hashCode() {
        int result = status.hashCode();
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public boolean isNotLoading() {
        return status != LOADING;
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    /**
     * False for LOADING or ERROR even when earlier data is present.
     */
    public boolean hasData() {
        return status == SUCCESS && data != null;
    }
}
