package app.realname.response;

import app.http.ApiResult;

/**
 * Shared real-name result fields, extended by the verify and query types.
 */
public class RealNameResponse extends ApiResult {
    public String openId;
    public String accountType;
    public boolean realNameValid;
    public boolean isAdult;
    /** The id number and the real name submitted. */
    public String identifyCode;
    public String identifyName;
}
