/*
 * Supplies dependency-free ChatStateManager objects through one shared, stateless factory.
 */
package org.caltevex.mygram.service;

import dagger.internal.Factory;

public final class ChatStateManager_Factory implements Factory<ChatStateManager> {
  @Override
  public ChatStateManager get() {
    return newInstance();
  }

  public static ChatStateManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ChatStateManager newInstance() {
    return new ChatStateManager();
  }

  /**
   * The JVM initializes this holder once, on first use from create, so every caller gets the same
   * factory.
   */
  private static final class InstanceHolder {
    private static final ChatStateManager_Factory INSTANCE = new ChatStateManager_Factory();
  }
}
