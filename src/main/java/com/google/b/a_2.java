package com.google.b;

import androidx.annotation.NonNull;

/**
 * Raised with the status message whenever the mapper sees any status code other than 8.
 */
public class a_2 extends b {
    public a_2(@NonNull String message) {
        super(message);
    }
}
