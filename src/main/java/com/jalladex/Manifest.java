/*
 * Exposes the package's C2D message permission name as a single constant.
 */
package com.jalladex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dub.app.ou.permission.C2D_MESSAGE";
  }
}
