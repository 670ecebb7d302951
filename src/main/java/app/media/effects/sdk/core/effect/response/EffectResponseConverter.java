/*
 * Turns a ServerResponse into an EffectPageResponse tagged with this converter's key, and unless
 * noCache is set, passes the server's effect lists to CacheWriter. convert indexes main and extra
 * effects by string key, builds categories that reference the main index, and links children from
 * the extra index onto the main effects in place. The ServerResponse must be validated first,
 * since its effect, extra-effect and category lists are iterated without null checks.
 */
package app.media.effects.sdk.core.effect.response;

import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.effectmanager.effect.model.EffectCategoryResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.hash.CacheWriter;

public class EffectResponseConverter {
    public String key;
    public String cacheDir;
    public boolean noCache;

    public EffectResponseConverter(String key, String cacheDir, boolean noCache) {
        this.key = key;
        this.cacheDir = cacheDir;
        this.noCache = noCache;
    }

    public EffectPageResponse convert(ServerResponse serverResponse) {
        // Both maps key effects by b(); a duplicate key keeps the last effect in list order.
        Map<String, Effect> effects = new HashMap<>();
        Map<String, Effect> extraEffects = new HashMap<>();
        for (Effect effect : serverResponse.getEffects()) {
            effects.put(effect.b(), effect);
        }
        for (Effect effect : serverResponse.getExtraEffects()) {
            extraEffects.put(effect.b(), effect);
        }
        EffectPageResponse pageResponse = new EffectPageResponse();
        pageResponse.setId(key);
        pageResponse.setLabel(serverResponse.getId());
        // The same list reference is stored, so the child links that linkChildEffects adds below
        // are visible through pageResponse.
        pageResponse.setEffects(serverResponse.getEffects());
        pageResponse.setExtraEffects(serverResponse.getExtraEffects());
        pageResponse.setTags(serverResponse.getTags());
        pageResponse.setCategories(convertCategories(serverResponse, effects));
        linkChildEffects(serverResponse.getEffects(), extraEffects);
        pageResponse.setUrlInfo(serverResponse.getUrlInfo());
        // findEffect returns null when the label or channel matches no main-effect key.
        pageResponse.addEffect(findEffect(serverResponse.getLabel(), effects));
        pageResponse.removeEffect(findEffect(serverResponse.getChannel(), effects));
        // Both lists go to the same cacheDir and key.
        if (!noCache) {
            CacheWriter.saveEffects(cacheDir, key, serverResponse.getEffects());
            CacheWriter.saveEffects(cacheDir, key, serverResponse.getExtraEffects());
        }
        return pageResponse;
    }

    /**
     * Builds one category per item in server order; an empty effectIds or subIds list skips the
     * matching single-id setter, otherwise only its first id is used. Items must be validated so
     * these lists are non-null.
     */
    public final List<EffectCategoryResponse> convertCategories(ServerResponse serverResponse, Map<String, Effect> effects) {
        List<EffectCategoryResponse> categories = new ArrayList<>();
        if (!serverResponse.getCategories().isEmpty()) {
            for (EffectCategoryItem item : serverResponse.getCategories()) {
                EffectCategoryResponse category = new EffectCategoryResponse();
                category.setId(item.getId());
                category.e(item.getName());
                category.d(item.getIconUrl());
                if (!item.getEffectIds().getIds().isEmpty()) {
                    category.b(item.getEffectIds().getIds().get(0));
                }
                if (!item.getSubIds().getIds().isEmpty()) {
                    category.c(item.getSubIds().getIds().get(0));
                }
                category.c(resolveEffects(item, effects));
                category.b(item.getTags());
                category.f(item.getSortKey());
                category.a(serverResponse.getExtraEffects());
                category.a(item.getDescription());
                category.a(item.isEnabled());
                categories.add(category);
            }
        }
        return categories;
    }


    public final Effect findEffect(String id, Map<String, Effect> effects) {
        return effects.get(id);
    }

    /**
     * Keeps effectKeys order and drops keys missing from the map: keys ["a","z","b"] with map
     * {a,b} yield [a, b].
     */
    public final List<Effect> resolveEffects(EffectCategoryItem category, Map<String, Effect> map) {
        List<Effect> list = new ArrayList<>();
        List<String> keys = category.getEffectKeys();
        for (String key : keys) {
            Effect effect = map.get(key);
            if (effect != null) {
                list.add(effect);
            }
        }
        return list;
    }

    /**
     * 关联子列表
     */
    public final void linkChildEffects(List<Effect> effects, Map<String, Effect> subItemMap) {
        for (Effect effect : effects) {
            // Only effects whose c() is 1 get a child list; e.g. a() giving ["y","q","x"] with
            // extras {x,y} produces [y, x], the unknown key skipped.
            if (effect.c() == 1) {
                List<Effect> subItems = new ArrayList<>();
                List<String> subKeys = effect.a();
                for (String key : subKeys) {
                    Effect item = subItemMap.get(key);
                    if (item != null) {
                        subItems.add(item);
                    }
                }
                effect.a(subItems);
            }
        }
    }
}
