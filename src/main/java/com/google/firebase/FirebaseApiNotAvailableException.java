/*
 * A FirebaseException subclass built from a message alone, so callers can catch it apart from its
 * base type.
 */
package com.google.firebase;

import androidx.annotation.NonNull;

public class FirebaseApiNotAvailableException extends FirebaseException {
    public FirebaseApiNotAvailableException(@NonNull String message) {
        super(message);
    }
}
