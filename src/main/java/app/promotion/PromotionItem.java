/*
 * Parses a server reply of cross-promotion recommendations into a list of items and saves that
 * list to the promotion cache. parseRecommendations reads the shared button styling once from the
 * data object and builds one item per array element through Builder. It then logs how many items
 * were parsed and reports a tracking event when the ads SDK says the user is logged in, before
 * saving. The item constructor copies every builder field through Builder's static accessors, so
 * later changes to a builder do not affect items already built. Button styling falls back to the
 * builder's defaults whenever the reply leaves a value missing or empty.
 */
package app.promotion;

import app.account.cache.PromotionCache;
import app.ads.base.AdsSdkManager;
import app.log.LightGameLog;
import app.sdk.lg.AnalyticsLogger;
import app.account.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionItem {

    /**
     * All fields are public and assigned once from the builder in the constructor; the getters
     * below return them unchanged.
     */
    public int recId;
    public String title;
    public String appId;
    public String gameName;
    public String pkgName;
    public String downloadUrl;
    public String backgroundColor;
    public String buttonText;
    public String buttonTextColor;
    public String videoUrl;
    public int gameId;
    public boolean available;
    public int type;
    public int position;

    /**
     * A reply with no data object, or no recommendations array, still reaches the save step, which
     * then receives an empty list. A JSONException, from unparseable text or an array element that
     * is not an object, aborts the whole parse and nothing is saved, even items already built.
     */
    public static void parseRecommendations(String respData){

        List<PromotionItem> promotions = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(respData);

            JSONObject dataObj = jsonObject.optJSONObject("data");

            if(dataObj != null){

                // optString yields an empty string for a missing key, which the emptiness checks
                // below treat as absent.
                String bgColor = dataObj.optString("button_background_color");
                String btnText = dataObj.optString("button_text");
                String btnTextColor = dataObj.optString("button_text_color");

                JSONArray jsArrRecommendations = dataObj.optJSONArray("recommendations");

                if(jsArrRecommendations != null) {
                    // Worked case: a recommendations array of three objects yields three items
                    // sharing the same button styling, and a missing numeric key such as game_id
                    // becomes 0 through optInt.
                    for (int i = 0; i < jsArrRecommendations.length(); i++) {

                        JSONObject recommendationObj = jsArrRecommendations.getJSONObject(i);

                        // Each element's keys map directly onto builder setters; type is 0 for
                        // every item built here.
                        PromotionItem.Builder builder = new PromotionItem.Builder()
                                .setTitle(recommendationObj.optString("title"))
                                .setPkgName(recommendationObj.optString("pkg_name"))
                                .setGameName(recommendationObj.optString("game_name"))
                                .setGameId(recommendationObj.optInt("game_id"))
                                .setAppId(recommendationObj.optString("app_id"))
                                .setRecId(recommendationObj.optInt("rec_id"))
                                .setVideoUrl(recommendationObj.optString("video_url"))
                                .setDownloadUrl(recommendationObj.optString("download_url"))
                                .setType(0);
                        /**
                         *  机选按钮的 背景色、按钮文案、按钮文字颜色
                         *  对应服务器的 button_background_color、button_text、button_text_color，为空时保留默认值
                         */
                        if (!StringUtils.isEmpty(btnText)) {
                            builder.setButtonText(btnText);
                        }
                        if (!StringUtils.isEmpty(bgColor)) {
                            builder.setBackgroundColor(bgColor);
                        }
                        if (!StringUtils.isEmpty(btnTextColor)) {
                            builder.setButtonTextColor(btnTextColor);
                        }
                        // build creates a new item on each call, so the builder's current values
                        // are captured into the list.
                        promotions.add(builder.build());

                    }
                }

            }

            LightGameLog.logInfo("LightGameLog","fun_cross_promotion 交叉推广","线上下发的交叉推广资源素材数量为：" + promotions.size());

            // The tracking event is skipped when not logged in, but the list is saved either way.
            if (AdsSdkManager.getInstance().isLoggedIn()){
                AnalyticsLogger.track("cross_promotion","material_get",null);
            }

            PromotionCache.save(promotions);

        } catch (JSONException e) {
            // Only the stack trace is printed; the caller gets no signal that parsing failed.
            e.printStackTrace();
        }

    }


    /**
     * Public, so an item can also be made directly from a builder without build(); both paths copy
     * the same fields.
     */
    public PromotionItem(Builder builder) {

        recId = Builder.getRecId(builder);
        title = Builder.getTitle(builder);
        appId = Builder.getAppId(builder);
        gameName = Builder.getGameName(builder);
        pkgName = Builder.getPkgName(builder);
        videoUrl = Builder.getVideoUrl(builder);
        gameId = Builder.getGameId(builder);
        downloadUrl = Builder.getDownloadUrl(builder);
        type = Builder.getType(builder);
        available = Builder.isAvailable(builder);
        Builder.getExtra(builder);
        position = Builder.getPosition(builder);
        backgroundColor = Builder.getBackgroundColor(builder);
        buttonText = Builder.getButtonText(builder);
        buttonTextColor = Builder.getButtonTextColor(builder);

    }


    /**
     * Collects an item's values through chained calls; every setter returns this builder.
     */
    public static final class Builder {

        public int recId;
        public String title;
        public String appId;
        public String gameName;
        public String pkgName;
        public String downloadUrl;
        public String videoUrl;
        public int gameId;
        public boolean available;
        public int type;
        public String extra;
        public int position;

        /**
         *  机选按钮 背景色、文案、文字颜色
         *  默认  黄色  #ffffd815
         *        立即试玩！
         *        black #000000
         */
        public String backgroundColor = "#ffffd815";
        /**
         * These three defaults survive into the item unless the parser finds non-empty server
         * values; the other string fields start as null.
         */
        public String buttonText = "立即试玩！";
        public String buttonTextColor = "#000000";

        public Builder() {
            // Left blank intentionally
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setRecId(int recId) {
            this.recId = recId;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Accepts any string, including null or empty; the emptiness check lives in the parser,
         * not here.
         */
        public Builder setButtonTextColor(String buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public Builder setGameId(int gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }


        /**
         * Each call returns a separate item, so one builder can produce several items with the
         * settings current at that moment.
         */
        public PromotionItem build() {
            return new PromotionItem(this);
        }


        /**
         * These static accessors take the builder as an argument and are how the item constructor
         * reads each field.
         */
        public static int getRecId(Builder builder) {
            return builder.recId;
        }

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static String getAppId(Builder builder) {
            return builder.appId;
        }

        public static String getGameName(Builder builder) {
            return builder.gameName;
        }

        public static String getPkgName(Builder builder) {
            return builder.pkgName;
        }

        public static String getDownloadUrl(Builder builder) {
            return builder.downloadUrl;
        }

        public static String getVideoUrl(Builder builder) {
            return builder.videoUrl;
        }

        public static int getGameId(Builder builder) {
            return builder.gameId;
        }

        public static boolean isAvailable(Builder builder) {
            return builder.available;
        }

        public static int getType(Builder builder) {
            return builder.type;
        }

        public static String getExtra(Builder builder) {
            return builder.extra;
        }

        public static int getPosition(Builder builder) {
            return builder.position;
        }

        public static String getBackgroundColor(Builder builder) {
            return builder.backgroundColor;
        }

        public static String getButtonText(Builder builder) {
            return builder.buttonText;
        }

        public static String getButtonTextColor(Builder builder) {
            return builder.buttonTextColor;
        }

    }


    /**
     * Holds the server color when one was sent, otherwise the builder default.
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    /**
     * rec_id from the reply, or 0 when the key was missing.
     */
    public int getRecId() {
        return recId;
    }

    public String getTitle() {
        return title;
    }

    public String getAppId() {
        return appId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * game_id from the reply, or 0 when missing or not numeric.
     */
    public int getGameId() {
        return gameId;
    }

    /**
     * False for parsed items, since no code in this file sets available.
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Always 0 for items from parseRecommendations.
     */
    public int getType() {
        return type;
    }

    /**
     * 0 for parsed items, since the parser never sets position.
     */
    public int getPosition() {
        return position;
    }

}
