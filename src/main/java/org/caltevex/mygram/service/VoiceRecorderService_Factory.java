/*
 * Builds a VoiceRecorderService whose only dependency is a Context. Each get() fetches the context
 * and calls the constructor through newInstance, so every call returns a new recorder service.
 */
package org.caltevex.mygram.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoiceRecorderService_Factory implements Factory<VoiceRecorderService> {
  private final Provider<Context> contextProvider;

  public VoiceRecorderService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VoiceRecorderService get() {
    return newInstance(contextProvider.get());
  }

  public static VoiceRecorderService_Factory create(Provider<Context> contextProvider) {
    return new VoiceRecorderService_Factory(contextProvider);
  }

  public static VoiceRecorderService newInstance(Context context) {
    return new VoiceRecorderService(context);
  }
}
