/*
 * Runs HTTP API calls as prioritized background tasks and hands a result object back through a
 * handler. A subclass supplies the request parameters, the way the request is sent, and how the
 * response's "data" object fills the result. ApiRequestTask.run calls doRequest, which checks the
 * context and the network, sends the request, reads the JSON envelope and writes a code and
 * message into the shared result. run then sends message 10 on success or 11 otherwise, with the
 * result as obj. SignedApiTask fixes the sending step to a form POST.
 */
package app.http;

import app.ads.base.AppUtil;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import app.account.PriorityTask;
import app.account.net.RequestParam;
import app.account.util.AntiAddiHandler;
import app.account.util.AntiAddiLog;
import app.account.util.NetworkUtils;
import app.account.util.ResourceHelper;
import app.account.util.StringUtils;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiClient {

    /**
     * 网络请求异步线程，结果通过 handler 回传。
     */
    public static abstract class ApiRequestTask<T extends ApiResult> extends PriorityTask {

        /**
         * Held weakly so a queued task does not keep the Context alive; doRequest treats a cleared
         * reference as failure with code -18.
         */
        public WeakReference<Context> contextRef;
        public AntiAddiHandler handler;
        /**
         * Filled in place by doRequest and parseData, then handed to the handler as msg.obj, so
         * the caller receives the same object it passed in.
         */
        public T result;
        public String url;

        public ApiRequestTask(Context context, AntiAddiHandler handler, String url, T result) {
            contextRef = new WeakReference<Context>(context);
            this.handler = handler;
            this.result = result;
            this.url = url;
        }

        /**
         * 发起请求，返回服务端响应内容。
         */
        public abstract String signRequest(String url, Map<String, String> params) throws Exception;

        public abstract Map<String, String> buildParams(T result);

        public abstract void parseData(JSONObject data, T result) throws Exception;

        /**
         * Returns true only when the envelope's message is "success". An envelope whose message is
         * neither "success" nor "error" returns false and keeps whatever code the result already
         * had.
         */
        public final boolean doRequest() throws Exception {
            if (contextRef.get() == null) {
                result.code = -18;
                return false;
            }

            // Checked before sending, so with no network the task fails at once with -12 and the
            // localized tip text as message.
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(contextRef.get());
            int hintId = ResourceHelper.getInstance().getIdentifier("string", "game_sdk_network_error_tips");
            String networkErrorTips = contextRef.get().getString(hintId);
            if(networkType == NetworkUtils.NetworkType.NONE){
                result.code = -12;
                result.message = networkErrorTips;
                return false;
            }
            String ret = null;
            // If sending throws, ret stays null and the empty check below returns -18. The
            // exception text is kept as the message, except that a socket timeout shows the
            // network tip instead.
            try {
                ret = signRequest(url, buildParams(result));
            } catch (Exception e) {
                result.code = -18;
                result.message = e.getMessage();
                if(e instanceof SocketTimeoutException) {
                    result.message = networkErrorTips;
                }
            }
            if (StringUtils.isEmpty(ret)) {
                result.code = -18;
                return false;
            }
            // 解析结果
            JSONObject root = new JSONObject(ret);
            // getString throws when "message" is absent; that error and malformed JSON reach run,
            // which maps the Throwable to a code. A missing server_timestamp falls back to the
            // current time in seconds, e.g. 5000 ms gives 5.
            String message = root.getString("message");
            result.serverTimestamp = root.optLong("server_timestamp", System.currentTimeMillis() / 1000);
            if ("success".equals(message)) {
                // 解析 data
                JSONObject data = root.optJSONObject("data");
                // A success envelope without a "data" object still counts as success, and
                // parseData is skipped.
                if (data != null) {
                    parseData(data, result);
                }
                return true;
            } else if ("error".equals(message)) {
                result.logId = root.optString("logid");
                // The error branch needs a "data" object; getJSONObject throws when it is absent.
                JSONObject data = root.getJSONObject("data");
                String errorName = data.optString("name");
                // 账号过期
                if ("session_expired".equals(errorName)) {
                    // A session_expired name returns -24 before error_code is read, so that name
                    // takes precedence over any server code.
                    result.code = -24;
                    return false;
                }
                // Keeps the existing code when the server sends no error_code.
                result.code = data.optInt("error_code", result.code);
                result.message = data.optString("error_msg");
            }

            // Reached from the error branch and from any unrecognized message value.
            AntiAddiLog.warn("AbsHttpApiThread", "request failed: " + url + " ->\n" + ret);
            return false;
        }

        @Override
        public final void run() {
            boolean success = false;
            // Catching Throwable means the handler is still notified, with success false, even
            // when parsing fails.
            try {
                success = doRequest();
            } catch (Throwable t) {
                result.code = AppUtil.errorCode(contextRef.get(), t);
            }
            if (handler != null) {
                // 10 signals success and 11 failure; when handler is null, the outcome is only
                // left in the result field.
                Message msg = handler.obtainMessage(success ? 10 : 11);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 将参数转为 {@link RequestParam} 列表后发起请求的网络请求异步线程
     */
    public static abstract class SignedApiTask<T extends ApiResult> extends ApiRequestTask<T> {

        public SignedApiTask(Context context, AntiAddiHandler handler, String url, T result) {
            super(context, handler, url, result);
        }

        @Override
        public final String signRequest(String url, Map<String, String> params) throws Exception {
            // Entries with an empty key or empty value are dropped, so {a=1, b=""} posts only a=1.
            // A null map posts an empty form.
            List<RequestParam> paramList = new ArrayList<RequestParam>();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        paramList.add(new RequestParam(entry.getKey(), entry.getValue()));
                    }
                }
            }
            return NetworkUtils.postForm(url, paramList);
        }
    }


}
