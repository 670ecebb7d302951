package app.realname.response;

import app.http.ApiResult;

/**
 * Anti-addiction result holding an error code plus the real-name and adult flags.
 */
public class AntiAddictionResponse extends ApiResult {
    public int errorCode;
    public boolean realNameValid;
    public boolean isAdult;
    /** What a waiting callback hears when the check fails. */
    public boolean fallbackRealNameValid;
    public boolean fallbackIsAdult;
}
