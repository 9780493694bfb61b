/*
 * Adds the RetryMessageWorker assisted factory to a string-keyed map of worker factories. The key
 * is the worker's fully qualified class name, so a lookup by that class name finds this entry.
 */
package org.caltevex.mygram.service.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface RetryMessageWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("org.caltevex.mygram.service.workers.RetryMessageWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(RetryMessageWorker_AssistedFactory factory);
}
