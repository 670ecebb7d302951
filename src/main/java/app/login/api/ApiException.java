/*
 * Checked exception that carries an integer code and a message in public fields, read back through
 * the two getters.
 */
package app.login.api;

public class ApiException extends Exception {
    public int code;
    public String message;

    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
