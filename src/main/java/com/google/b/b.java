package com.google.b;

import androidx.annotation.NonNull;

/**
 * Raised with the status message when the mapper sees status code 8; the base of a_2, so a
 * catch of b receives every mapped status.
 */
public class b extends Exception {
    public b(@NonNull String message) {
        super(message);
    }
}
