/*
 * Sets the single FileService field of an existing MediaViewerActivity from a stored provider,
 * which is queried again on every injectMembers call.
 */
package org.caltevex.mygram.ui.chat;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.service.FileService;

public final class MediaViewerActivity_MembersInjector implements MembersInjector<MediaViewerActivity> {
  private final Provider<FileService> fileServiceProvider;

  public MediaViewerActivity_MembersInjector(Provider<FileService> fileServiceProvider) {
    this.fileServiceProvider = fileServiceProvider;
  }

  public static MembersInjector<MediaViewerActivity> create(
      Provider<FileService> fileServiceProvider) {
    return new MediaViewerActivity_MembersInjector(fileServiceProvider);
  }

  @Override
  public void injectMembers(MediaViewerActivity instance) {
    injectFileService(instance, fileServiceProvider.get());
  }

  /**
   * Writes the field directly with no null check, so the field must be package-visible and
   * non-final, and a null is stored as-is.
   */
  public static void injectFileService(MediaViewerActivity instance, FileService fileService) {
    instance.fileService = fileService;
  }
}
