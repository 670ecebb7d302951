/*
 * Process-wide singleton that sets up a verification core once and then shows verification dialogs
 * for an Activity. init stores the request, starts a background executor and queues core
 * initialization on it. showVerifyDialog queues a DialogShowTask that builds the page URL off the
 * UI thread, then posts a DialogUpdateTask to the UI thread. That task replaces any dialog still
 * showing before creating a new one. mDialog holds the dialog on screen; on dismiss it moves to
 * mPendingDialog.
 */
package turing.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;
import turing.verify.client.core.VerifyCore;

import app.account.util.AntiAddiLog;
import app.account.util.TaskExecutor;

public class VerifyManager {
  public boolean mInited = false;
  public VerifyDialog mDialog;
  public VerifyDialog mPendingDialog;
  public VerifyRequest mRequest;
  public VerifyCallback mCallback;
  public TaskExecutor mDialogExecutor;
  public VerifyCore mCore;

  public VerifyManager() {

  }

  public void release() {
    if (mCore != null) {
      mCore.release();
    }
  }

  public static VerifyManager getInstance() {
    return InstanceHolder.getInstance();
  }

  public static class InstanceHolder {
    public static VerifyManager instance = new VerifyManager();

    public static VerifyManager getInstance() {
      return instance;
    }
  }

  public final boolean isRequestValid(VerifyRequest request) {
    return request != null && request.getContext() != null;
  }

  public void clearPendingDialog(VerifyDialog dialog) {
    if (mPendingDialog == dialog) {
      this.mPendingDialog = null;
    }
  }

  public VerifyDialog getActiveDialog() {
    if (mDialog != null) {
      return mDialog;
    } else {
      return mPendingDialog;
    }
  }

  /**
   * Synchronized so two threads cannot both pass the mInited check and build two cores. When the
   * request or its context is null it returns null without setting mInited, so a later call can
   * retry.
   */
  public synchronized VerifyManager init(final VerifyRequest request) {
    if (mInited) {
      return this;
    }
    long time = System.currentTimeMillis();
    if (!isRequestValid(request)) {
      return null;
    }
    mRequest = request;
    mDialogExecutor = TaskExecutor.getInstance();
    mDialogExecutor.start();
    StatsReporter.init(request);
    // mCore is assigned before the task is queued so that the background runnable, and later
    // DialogShowTask, see a non-null core.
    mCore = new VerifyCore(request);
    mDialogExecutor.execute(new Runnable() {
      @Override
      public void run() {
        mCore.init(request.getContext());
      }
    });

    mInited = true;
    // report how long initialization took
    StatsReporter.reportInitTime(System.currentTimeMillis() - time);
    return this;
  }

  public void showVerifyDialog(final Activity activity, final int requestCode, final VerifyCallback callback) {
    AntiAddiLog.info("BdTuring", "BdTuring showVerifyDialog");
    // Calls made before init, or with a null callback, are dropped without any callback.
    if (mInited && callback != null) {
      StatsReporter.reportShowRequest(mRequest.getAppId(), mRequest.getChannel(), mRequest.getLanguage());
      if (Build.VERSION.SDK_INT < 17) {
        Toast.makeText(activity, "系统版本过低，请升级系统版本", Toast.LENGTH_LONG).show();
        // On API levels below 17 the caller gets status 999 instead of a dialog.
        callback.onStatus(999);
        StatsReporter.reportLowSdk(requestCode, Build.VERSION.SDK_INT);
      } else {
        mDialogExecutor.execute(new DialogShowTask(this, activity, requestCode, callback));
      }
    }
  }

  public final void createAndShowDialog(Activity activity, int requestCode, VerifyCallback callback, String url) {
    StatsReporter.reportDialogCreate();
    this.mCallback = callback;
    mDialog = new VerifyDialog(activity, requestCode, mRequest.getDialogParams(), url, mCallback);
    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Only the current dialog moves to pending; a dismiss from an older, already replaced
        // dialog leaves both fields untouched.
        if (dialog.equals(mDialog)) {
          mPendingDialog = mDialog;
          mDialog = null;
        }
      }
    });
    mDialog.show();
    StatsReporter.reportDialogShow(requestCode);
  }

  public VerifyRequest getRequest() {
    return mRequest;
  }

  public class DialogShowTask implements Runnable {
    public final VerifyManager manager;
    public final Activity activity;
    public final int requestCode;
    public final VerifyCallback callback;

    public DialogShowTask(VerifyManager manager, Activity activity, int requestCode, VerifyCallback callback) {
      this.manager = manager;
      this.activity = activity;
      this.requestCode = requestCode;
      this.callback = callback;
    }

    @Override
    public void run() {
      // The URL is built on the executor thread. Showing is skipped if the activity began
      // finishing meanwhile, so no dialog is attached to a closing window.
      String url = mCore.buildUrl(activity, requestCode);
      //防止异常崩溃activity无效的情况
      if (activity.isFinishing()) {
        return;
      }
      activity.runOnUiThread(new DialogUpdateTask(this, url));
    }

    public class DialogUpdateTask implements Runnable {
      public final DialogShowTask showTask;
      public final String url;

      public DialogUpdateTask(DialogShowTask task, String url) {
        this.showTask = task;
        this.url = url;
      }

      @Override
      public void run() {
        // If a dialog is still showing, its verification is stopped and its callback is told 998
        // before being cleared, so it is not notified twice. createAndShowDialog then installs the
        // new callback.
        if (mDialog != null && mDialog.isShowing()) {
          if (mCallback != null) {
            mDialog.stopVerify();
            mCallback.onStatus(998);
            StatsReporter.reportRecall(showTask.requestCode);
            mCallback = null;
          }
          mDialog.close();
        }
        // 不管失败没有，继续执行 dialog 显示
        showTask.manager.createAndShowDialog(showTask.activity, showTask.requestCode, showTask.callback, url);
      }
    }
  }
}
