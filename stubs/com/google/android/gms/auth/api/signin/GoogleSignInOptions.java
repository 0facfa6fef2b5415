// Stand-in for Google Sign-In options (not served here): the requested scopes, e-mail and id-token flags, built by GoogleSignInOptions.Builder.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /** Basic profile, nothing else. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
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

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private boolean email;
        private String idTokenClient;

        public Builder(GoogleSignInOptions base) {
            if (base != null) {
                scopes.addAll(base.scopes);
                email = base.email;
                idTokenClient = base.idTokenClient;
            }
        }

        public Builder requestScopes(Scope scope) {
            if (scope != null) scopes.add(scope);
            return this;
        }

        /** The stand-in issues no tokens; the value is only kept. */
        public Builder requestIdToken(String serverClientId) {
            idTokenClient = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, email, idTokenClient);
        }
    }
}
