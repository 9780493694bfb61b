// Made by the Android build (Gradle) in an Android project; written once here, where Maven builds
// the one debug variant that Robolectric hosts.
package org.caltevex.mygram;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
