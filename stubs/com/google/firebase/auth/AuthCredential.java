// Stand-in for firebase-auth (not served): a credential carrying a provider's access token.
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
