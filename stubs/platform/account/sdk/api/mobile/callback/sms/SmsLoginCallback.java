/* Stand-in for the account SDK's mobile API (a sign-in service that can't be had here; renamed as the app names it). */
package platform.account.sdk.api.mobile.callback.sms;

import platform.account.sdk.api.mobile.model.SmsLoginData;
import platform.account.sdk.api.request.response.ApiResponse;

public interface SmsLoginCallback {
    void onSuccess(ApiResponse<SmsLoginData> response);

    void onError(ApiResponse<SmsLoginData> response, int errorCode);
}
