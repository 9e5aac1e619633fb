package com.google.b;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

@KeepForSdk
public class c implements StatusExceptionMapper {

    @Override
    public Exception getException(Status status) {
        // Status code 8 maps to the base type b; every other code maps to the subclass a_2, so
        // callers catching b receive both.
        if (status.getStatusCode() == 8) {
            return new b(status.zzg());
        } else {
            return new a_2(status.zzg());
        }
    }
}
