// Stand-in for the desugar runtime's throwable helper (not served here): prints the stack trace.
package com.google.a.a.a.a.a;

public final class a {
    private a() {}

    /** Prints the throwable's stack trace to standard error. */
    public static void a(Throwable throwable) {
        if (throwable != null) throwable.printStackTrace();
    }
}
