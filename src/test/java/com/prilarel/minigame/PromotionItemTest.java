/*
 * Parses two cross-promotion replies through PromotionItem.parseRecommendations and reads
 * PromotionCache.items after each, showing that every parse replaces the whole list rather than
 * appending to it.
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.cache.PromotionCache;
import app.ads.base.AdsSdkManager;
import app.promotion.PromotionItem;

/**
 * The cross-promotion reply fills the cache: each recommendation with the reply's one button style, where a style the
 * reply leaves out keeps its default; a reply without recommendations empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionItemTest {

    @Test
    public void theReplyReplacesTheCachedRecommendations() {
        // The AdsSdkManager singleton is installed before parsing, so the parse runs with a known
        // instance in place instead of one left over from an earlier test.
        AdsSdkManager.setInstance(new AdsSdkManager(1));
        // Only the first entry sets ids and a download URL, and the second has only a title;
        // button_text sits on data, not on each entry, so both items share it.
        PromotionItem.parseRecommendations("{\"data\":{\"button_text\":\"去玩\",\"recommendations\":["
                + "{\"title\":\"A\",\"game_id\":7,\"rec_id\":3,\"download_url\":\"http://x/a.apk\"},{\"title\":\"B\"}]}}");

        assertEquals(2, PromotionCache.items.size());
        PromotionItem first = PromotionCache.items.get(0);
        assertEquals("A", first.getTitle());
        assertEquals(7, first.getGameId());
        assertEquals(3, first.getRecId());
        assertEquals("http://x/a.apk", first.getDownloadUrl());
        assertEquals("去玩", first.getButtonText());
        // The reply gives no background color, so the item keeps its default value.
        assertEquals("#ffffd815", first.getBackgroundColor());
        assertEquals("B", PromotionCache.items.get(1).getTitle());

        // A reply with no data object, and so no recommendations, leaves the cache empty instead
        // of keeping the two items from the first parse.
        PromotionItem.parseRecommendations("{\"message\":\"success\"}");
        assertEquals(0, PromotionCache.items.size());
    }
}
