/* Stand-in for the Douyin open SDK (a sign-in and share service no registry serves): the members the app calls. */
package com.bytedance.sdk.open.aweme.base;

/** The media of a share: a TikTokVideoObject or a TikTokImageObject. */
public class TikTokMediaContent {
    public MediaObject mMediaObject;

    public interface MediaObject {
    }
}
