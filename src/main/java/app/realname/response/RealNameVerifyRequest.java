package app.realname.response;

/**
 * Adds idCard and name to the fields inherited from RealNameResponse.
 */
public class RealNameVerifyRequest extends RealNameResponse {
    public String idCard;
    public String name;
}
