/*
 * Receives the verification result and numeric status updates reported by VerifyManager.
 */
package turing.verify;

/**
 * 验证码的回调函数<br />
 * <p/>
 * 用于回调展示的相关信息和验证状态的更新情况
 */
public interface VerifyCallback {
  public void onResult(int code, String data, String msg);

  public void onStatus(int data);
}
