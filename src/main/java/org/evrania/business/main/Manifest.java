/*
 * Exposes the full name of the app's C2D_MESSAGE permission as a string constant.
 */
package org.evrania.business.main;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "org.evrania.business.main.permission.C2D_MESSAGE";
  }
}
