package app.http;

/**
 * http 接口返回结果基类 model
 */

public class ApiResult {

    /**
     * 错误码
     */
    public int code;

    /**
     * Filled from the response's "logid" field, only when its message is "error".
     */
    public String logId;

    /**
     * 提示信息
     */
    public String message;

    /**
     * 服务器端时间戳
     */
    public long serverTimestamp;
}
