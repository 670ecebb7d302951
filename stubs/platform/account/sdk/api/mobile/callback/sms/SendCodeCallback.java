/* Stand-in for the account SDK's mobile API (a sign-in service that can't be had here; renamed as the app names it). */
package platform.account.sdk.api.mobile.callback.sms;

import platform.account.sdk.api.mobile.model.SendCodeData;
import platform.account.sdk.api.request.response.ApiResponse;

/**
 * How sending a code ended: sent, refused until a captcha is passed, or failed with an error code.
 */
public interface SendCodeCallback {
    void onNeedCaptcha(ApiResponse<SendCodeData> response);

    void onSuccess(ApiResponse<SendCodeData> response);

    void onError(ApiResponse<SendCodeData> response, int errorCode);
}
