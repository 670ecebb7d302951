/* Stand-in for the account SDK's mobile API (a sign-in service that can't be had here; renamed as the app names it). */
package platform.account.sdk.api.mobile.model;

/**
 * A send's answer: the seconds until the next send, or the error (verifyErrorCode: the captcha asked for).
 */
public class SendCodeData {
    public int retryTime;
    public int errorCode;
    public String errorDescription;
    public int verifyErrorCode;
}
