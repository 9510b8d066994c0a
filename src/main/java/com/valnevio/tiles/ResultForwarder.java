/*
 * Observer that copies each cached tiles value into a MediatorLiveData, so TilesRepository can
 * forward a source's emissions to its own result.
 */
package com.valnevio.tiles;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;

import com.valnevio.core.data.CachedValue;
import com.valnevio.tiles.model.TilesResponse;

final class ResultForwarder implements Observer<CachedValue<TilesResponse>> {

    private final MediatorLiveData<CachedValue<TilesResponse>> target;

    private ResultForwarder(MediatorLiveData<CachedValue<TilesResponse>> target) {
        this.target = target;
    }

    static Observer<CachedValue<TilesResponse>> create(MediatorLiveData<CachedValue<TilesResponse>> target) {
        return new ResultForwarder(target);
    }

    @Override
    public void onChanged(CachedValue<TilesResponse> value) {
        // setValue must run on the main thread, which is where MediatorLiveData delivers source
        // changes.
        target.setValue(value);
    }

}
