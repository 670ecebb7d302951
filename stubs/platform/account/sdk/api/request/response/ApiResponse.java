/* Stand-in for the account SDK's mobile API (a sign-in service that can't be had here; renamed as the app names it). */
package platform.account.sdk.api.request.response;

/**
 * An answer of the account server: success, its data, and the error message when it failed.
 */
public class ApiResponse<T> {
    public boolean success;
    public int errorCode;
    public String errorMsg;
    public T data;
}
