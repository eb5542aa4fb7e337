package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the push service's instance id (Firebase is not served here): one token for this
 * install.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * This token is never null, unlike Firebase's, which is null until one has been issued.
     */
    public String getToken() {
        return token;
    }
}
