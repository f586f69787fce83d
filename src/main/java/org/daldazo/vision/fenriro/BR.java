package org.daldazo.vision.fenriro;

/**
 * The module's data-binding field ids: its layouts declare no variables, so only _all.
 */
public class BR {
  public static final int _all = 0;
}
