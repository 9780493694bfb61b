/*
 * Interface through which Hilt's worker factory builds a RetryMessageWorker from a context and
 * worker parameters.
 */
package org.caltevex.mygram.service.workers;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface RetryMessageWorker_AssistedFactory extends WorkerAssistedFactory<RetryMessageWorker> {
}
