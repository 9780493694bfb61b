/*
 * Creates a new VoiceMessagePlayer on every get(), passing the Context the provider returns at
 * that moment.
 */
package org.caltevex.mygram.ui.chat;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoiceMessagePlayer_Factory implements Factory<VoiceMessagePlayer> {
  private final Provider<Context> contextProvider;

  public VoiceMessagePlayer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VoiceMessagePlayer get() {
    return newInstance(contextProvider.get());
  }

  public static VoiceMessagePlayer_Factory create(Provider<Context> contextProvider) {
    return new VoiceMessagePlayer_Factory(contextProvider);
  }

  /**
   * Lets code that already has a Context build a player without going through a provider.
   */
  public static VoiceMessagePlayer newInstance(Context context) {
    return new VoiceMessagePlayer(context);
  }
}
