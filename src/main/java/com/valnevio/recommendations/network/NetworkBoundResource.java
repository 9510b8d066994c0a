package com.valnevio.recommendations.network;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.valnevio.util.AppExecutors;

/**
 * Returns a Resource<T>> as LiveData definition that is used to load from the database and optionally from the
 * network.
 *
 * @param <ResultType>  the object type being loaded
 * @param <RequestType> the response type value from the network
 */
@SuppressWarnings("WeakerAccess")
public abstract class NetworkBoundResource<ResultType, RequestType> {
    private final AppExecutors appExecutors;

    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    protected NetworkBoundResource(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
    }

    /**
     * Saves the value returned from the network call into local persistence.
     *
     * @param item the result of the REST call
     */
    protected abstract void saveCallResult(RequestType item);

    /**
     * Simple null safe object comparison.
     */
    private static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    protected RequestType processResponse(ApiResponse<RequestType> response) {
        return response.body;
    }

    protected abstract boolean shouldFetch(Resource<ResultType> data);

    protected abstract LiveData<Resource<ResultType>> loadFromDb();

    protected abstract LiveData<ApiResponse<RequestType>> createCall();

    protected void onFetchFailed() {
    }

    /**
     * Must run once, after the state read by loadFromDb, shouldFetch and createCall is set;
     * subclasses call it from their constructor.
     */
    protected void load() {
        // Starts with LOADING and no data before the database answers.
        result.postValue(Resource.loadingFrom(null));
        // We first load data from the local database and when the source gets the values, we do operations
        // based on whether or not we should get the source from the network
        final LiveData<Resource<ResultType>> dbSource = loadFromDb();
        result.addSource(dbSource, (data) -> {
            // The first database value only decides whether to fetch; the source is added again
            // afterwards for later updates.
            result.removeSource(dbSource);
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource);
            } else {
                result.addSource(dbSource, (newData) -> setResultValue(Resource.successFrom(newData)));
            }
        });
    }

    private void setResultValue(Resource<ResultType> newResult) {
        // Equal values are dropped; because Resource equality ignores timestamp, a change in
        // timestamp alone is not emitted.
        if (!isEqual(result.getValue(), newResult)) {
            result.setValue(newResult);
        }
    }

    private void fetchFromNetwork(final LiveData<Resource<ResultType>> dbSource) {
        LiveData<ApiResponse<RequestType>> apiResponse = createCall();
        // we re-attach dbSource as a new source, it will dispatch its latest value quickly
        result.addSource(dbSource, (newData) -> setResultValue(Resource.loadingFrom(newData)));
        result.addSource(apiResponse, (response) -> {
            // Both sources are removed so database updates cannot override the outcome; the
            // success path attaches a fresh loadFromDb.
            result.removeSource(apiResponse);
            result.removeSource(dbSource);
            if (response.isSuccessful()) {
                // save the fetched data on the disk IO thread to prevent locks on the main thread
                appExecutors.getDiskIO().execute(() -> {
                    // processResponse may return null, and saveCallResult receives it as is.
                    saveCallResult(processResponse(response));
                    appExecutors.getMainThread().execute(() ->
                            // we specially request a new live data, otherwise we will get immediately last
                            // cached value, which may not be updated with latest results received from network.
                            result.addSource(loadFromDb(),
                                    (newData) -> setResultValue(Resource.successFrom(newData)))
                    );
                });
            } else {
                onFetchFailed();
                // On failure the database data is still shown, with ERROR status and the server or
                // transport message.
                result.addSource(dbSource,
                        (newData) -> setResultValue(Resource.errorFrom(response.message, newData)));
            }
        });
    }

    public LiveData<Resource<ResultType>> getAsLiveData() {
        return result;
    }
}
