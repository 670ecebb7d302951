/* Stand-in for the ByteDance ad SDK (an ad service no registry serves): plain, with the members the app calls. */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;
    private String userId;
    private String rewardName;
    private int rewardAmount;

    public String getCodeId() { return codeId; }
    public String getRewardName() { return rewardName; }
    public int getRewardAmount() { return rewardAmount; }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        /**
         * These setters drop their value in this stub, while the real builder stores each one in
         * the slot.
         */
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setOrientation(int orientation) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setUserID(String userId) { slot.userId = userId; return this; }
        public Builder setRewardName(String rewardName) { slot.rewardName = rewardName; return this; }
        public Builder setRewardAmount(int amount) { slot.rewardAmount = amount; return this; }
        public Builder setMediaExtra(String extra) { return this; }
        public Builder setAdCount(int count) { return this; }
        public Builder setNativeAdType(int type) { return this; }

        public AdSlot build() {
            return slot;
        }
    }
}
