package uk.co.zenlerix.lockr;

/**
 * Name of the app's own C2D_MESSAGE permission, built from the application id.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="uk.co.zenlerix.lockr.permission.C2D_MESSAGE";
  }
}
