/* Stand-in for the account SDK's mobile API (a sign-in service that can't be had here; renamed as the app names it). */
package platform.account.sdk.api.mobile.model;

/**
 * A sign-in by code's answer: the mobile signed in.
 */
public class SmsLoginData {
    public String mobile;
}
