// Stand-in for the desugar runtime's throwable helper (ThrowableExtension, not served here): prints the stack trace.
// Only the billing helper (common/billing, left as it was) still calls it; the rest of the app calls printStackTrace() itself.
package com.google.a.a.a.a.a;

public final class a {
    private a() {}

    /** Prints the throwable's stack trace to standard error. */
    public static void a(Throwable throwable) {
        if (throwable != null) throwable.printStackTrace();
    }
}
