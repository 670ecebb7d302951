/*
 * Result code and message for API calls. getMessage returns an explicit message if one is set,
 * then the built-in text for the code, then a generic system-error text.
 */
package app.net.result;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiResult {
    public int code;
    public String message;
    public Map<Integer, String> messages = new HashMap();

    public ApiResult() {
        messages.put(0, "成功");
        messages.put(-1004, "您好，您已取消操作");
        messages.put(-202, "系统错误，请稍后再试");
        messages.put(-203, "参数错误");
    }

    public String getMessage() {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        // Example: code -203 with no message returns the parameter-error text. An unlisted code
        // such as 5 returns the system-error text.
        return messages.get(code) == null ? "系统错误，请稍后再试" : messages.get(code);
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDetail(String detail) {
    }
}
