/*
 * Declares a single method through which an existing FcmService receives its dependencies.
 */
package org.caltevex.mygram.service;

public interface FcmService_GeneratedInjector {
  void injectFcmService(FcmService fcmService);
}
