/*
 * Notified when ConfigStore's pending install-referrer request finishes.
 */
package com.valnevio.configuration.sdk;

interface ReferralListener {
    void onComplete();
}
