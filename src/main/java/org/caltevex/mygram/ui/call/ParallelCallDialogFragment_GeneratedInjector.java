package org.caltevex.mygram.ui.call;

/**
 * Entry point the component implements to inject a ParallelCallDialogFragment's fields.
 */
public interface ParallelCallDialogFragment_GeneratedInjector {
  void injectParallelCallDialogFragment(ParallelCallDialogFragment parallelCallDialogFragment);
}
