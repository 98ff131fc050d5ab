package com.google.android.gms.internal.ads;

import android.system.ErrnoException;

/**
  * Outlined accessors for android.system.ErrnoException.
  */
public final class ErrnoExceptionCalls {

  /**
   * Equivalent of ErrnoException.errno.
   */
  public static int errno(ErrnoException e) {
    // Reads the public final errno field directly; a null argument throws NullPointerException.
    return e.errno;
  }

  /**
   * An unsafe cast to ErrnoException. Callers must verify that the provided object is an instance
   * of ErrnoException by first calling {@link #isErrnoException(Object)}.
   *
   * @param obj Must be an instance of ErrnoException.
   * @return The equivalent object, cast to ErrnoException.
   */
  public static ErrnoException asErrnoException(Object obj) {
    // The cast throws ClassCastException for a non-ErrnoException and passes null through
    // unchanged.
    return (ErrnoException) obj;
  }

  /**
   * Equivalent of instanceof ErrnoException.
   */
  public static boolean isErrnoException(Object obj) {
    // Returns false for null.
    return obj instanceof ErrnoException;
  }
}
