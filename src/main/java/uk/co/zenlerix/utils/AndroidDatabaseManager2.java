package uk.co.zenlerix.utils;

/**
 * Shows the sync management database (SyncProviderDataHelper's file) the way
 * AndroidDatabaseManager shows a wallet.
 */
public class AndroidDatabaseManager2 extends AndroidDatabaseManager {

  private static final String TAG = "AndroidDatabaseManager2";

  @Override
  protected String databaseName() {
    return "management.syncdb";
  }
}
