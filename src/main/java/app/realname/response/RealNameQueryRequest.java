/*
 * Reuses every RealNameResponse field unchanged under a separate type name.
 */
package app.realname.response;

public class RealNameQueryRequest extends RealNameResponse {
}
