/*
 * An ApiResult built either empty or from a request's failure code and message.
 */
package app.net.result;

/**
 * A failed request's code and message.
 */
public class ApiError extends ApiResult {

    public ApiError() {
    }

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
