// Stand-in for Google Sign-In options (not served here): the requested scopes, e-mail and id-token flags, built by GoogleSignInOptions.a.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN: basic profile, nothing else. */
    public static final GoogleSignInOptions f =
            new GoogleSignInOptions(Collections.<Scope>emptySet(), false, null);

    private final Set<Scope> scopes;
    private final boolean email;
    private final String idTokenClient;

    private GoogleSignInOptions(Set<Scope> scopes, boolean email, String idTokenClient) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
        this.email = email;
        this.idTokenClient = idTokenClient;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{scopes=" + scopes + ", email=" + email + ", idToken=" + idTokenClient + "}";
    }

    /** Builder. */
    public static final class a {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private boolean email;
        private String idTokenClient;

        public a(GoogleSignInOptions base) {
            if (base != null) {
                scopes.addAll(base.scopes);
                email = base.email;
                idTokenClient = base.idTokenClient;
            }
        }

        /** requestScopes. */
        public a a(Scope scope) {
            if (scope != null) scopes.add(scope);
            return this;
        }

        /** requestIdToken (the stand-in issues no tokens; the value is only kept). */
        public a a(String serverClientId) {
            idTokenClient = serverClientId;
            return this;
        }

        /** requestEmail. */
        public a b() {
            email = true;
            return this;
        }

        /** build. */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(scopes, email, idTokenClient);
        }
    }
}
