/* Stand-in for the Douyin open SDK (a sign-in and share service no registry serves): the members the app calls. */
package com.bytedance.sdk.open.aweme.base;

/** A mini-app card attached to a share; the app passes it through untouched. */
public class TikTokMicroAppInfo {
}
