package com.samsung.android.sdk.enhancedfeatures.easysignup.core.callback;

import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.ServiceError;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.ServiceResult;

/**
 * Outcome of turning the SDK service on or off.
 */
public interface ServiceCallback {
    void onSuccess(ServiceResult result);

    void onError(ServiceError error);
}
