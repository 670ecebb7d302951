/*
 * Both fields are final and public, so the getters and direct reads give the same values; the same
 * pair serves form posts and query strings.
 */
package app.account.net;

/**
 * One name-value pair of a request.
 */
public class RequestParam {
    public final String name;
    public final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
