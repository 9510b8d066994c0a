/*
 * Supplies separate executors for disk, network and main-thread work.
 */
package com.valnevio.util;

import java.util.concurrent.Executor;

public interface AppExecutors {
    
    Executor getDiskIO();

    Executor getNetworkIO();

    Executor getMainThread();
}
