// Stand-in for a Drive query filter (not served here): a test on one item's stored metadata.
package com.google.android.gms.drive.query;

import java.util.Properties;

public interface Filter {
    /** True when the item whose stored metadata this is passes the filter. */
    boolean matches(Properties itemMetadata);
}
