package com.google.firebase;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

@KeepForSdk
public class FirebaseExceptionMapper implements StatusExceptionMapper {

    @Override
    public Exception getException(Status status) {
        // Status code 8 maps to the base type FirebaseException; every other code maps to the
        // subclass FirebaseApiNotAvailableException, so callers catching FirebaseException receive both.
        if (status.getStatusCode() == CommonStatusCodes.INTERNAL_ERROR) {
            return new FirebaseException(status.zzg());
        } else {
            return new FirebaseApiNotAvailableException(status.zzg());
        }
    }
}
