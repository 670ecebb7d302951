/*
 * save swaps in a copy of the given list, so later changes to the caller's list never reach items;
 * volatile lets other threads see the new list.
 */
package app.account.cache;

import java.util.ArrayList;
import java.util.List;

import app.promotion.PromotionItem;

/**
 * The cross-promotion items of the last reply, kept in memory for the process.
 */
public class PromotionCache {

    public static volatile List<PromotionItem> items = new ArrayList<>();

    public static void save(List<PromotionItem> promotions) {
        items = new ArrayList<>(promotions);
    }
}
