package com.valnevio.core.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.valnevio.recommendations.network.ApiResponse;
import com.valnevio.util.AppExecutors;

/**
 * Serves a stored value and refreshes it from the network when shouldFetch says so. Loading
 * starts on the first asLiveData call.
 */
public abstract class NetworkBoundResource<T> {
    private final AppExecutors appExecutors;
    private final MediatorLiveData<CachedValue<T>> result = new MediatorLiveData<>();
    private boolean started;

    protected NetworkBoundResource(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
    }

    protected abstract void saveCallResult(T item);

    protected abstract boolean shouldFetch(CachedValue<T> cached);

    protected abstract LiveData<CachedValue<T>> loadFromDb();

    protected abstract LiveData<ApiResponse<T>> createCall();

    protected boolean isSuccessful(T body) {
        return body != null;
    }

    /**
     * Called only with a body that isSuccessful rejected.
     */
    protected String getErrorMessage(T body) {
        return null;
    }

    public LiveData<CachedValue<T>> asLiveData() {
        if (!started) {
            started = true;
            LiveData<CachedValue<T>> dbSource = loadFromDb();
            result.addSource(dbSource, cached -> {
                // The first stored value decides whether to fetch.
                result.removeSource(dbSource);
                if (shouldFetch(cached)) {
                    fetchFromNetwork(dbSource);
                } else {
                    result.addSource(dbSource, result::setValue);
                }
            });
        }
        return result;
    }

    private void fetchFromNetwork(LiveData<CachedValue<T>> dbSource) {
        LiveData<ApiResponse<T>> call = createCall();
        result.addSource(call, response -> {
            result.removeSource(call);
            if (response.isSuccessful() && isSuccessful(response.body)) {
                appExecutors.getDiskIO().execute(() -> {
                    saveCallResult(response.body);
                    // A fresh loadFromDb reads what was just saved.
                    appExecutors.getMainThread().execute(() -> result.addSource(loadFromDb(), result::setValue));
                });
            } else {
                // The stored value is served again, with the reason the refresh failed.
                String error = response.body != null ? getErrorMessage(response.body) : response.message;
                result.addSource(dbSource, cached -> result.setValue(new CachedValue<>(cached.value, cached.timestamp, error)));
            }
        });
    }
}
