package app.realname.response;

/**
 * Adds token and userId to the fields inherited from RealNameResponse.
 */
public class RealNameVerifyRequest extends RealNameResponse {
    public String token;
    public String userId;
}
