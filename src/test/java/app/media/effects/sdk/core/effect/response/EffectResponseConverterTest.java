/*
 * Builds a server response by hand, converts it with EffectResponseConverter, and checks the page,
 * the category, the child links and the files cached in the temporary folder. A second test checks
 * EffectContextHolder's first item name.
 */
package app.media.effects.sdk.core.effect.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.effectmanager.effect.model.EffectCategoryResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.media.effects.sdk.core.EffectManager;
import app.media.effects.sdk.core.model.config.item.EffectItem;
import effect.context.EffectContextHolder;

@RunWith(RobolectricTestRunner.class)
public class EffectResponseConverterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Effect effect(String id, int type, String... childKeys) {
        Effect effect = new Effect();
        effect.effectId = id;
        effect.effectType = type;
        effect.childKeys = Arrays.asList(childKeys);
        return effect;
    }

    @Test
    public void convertsCategoriesLinksChildrenAndCachesTheLinkedEffects() throws Exception {
        // g is of type 1 with child keys x and gone; no effect has the key gone.
        Effect group = effect("g", 1, "x", "gone");
        Effect plain = effect("p", 0, "x");
        Effect child = effect("x", 0);
        ServerResponse server = new ServerResponse();
        server.id = "server-id";
        server.label = "p";
        server.effects = new ArrayList<>(Arrays.asList(group, plain));
        server.extraEffects = new ArrayList<>(Arrays.asList(child));
        EffectCategoryItem item = new EffectCategoryItem();
        item.id = "c1";
        // The keys include one with no effect and a repeated p, to show how lookups treat both.
        item.effectKeys = Arrays.asList("p", "missing", "g", "p");
        item.effectIds = null;
        item.enabled = true;
        server.categories.add(item);
        assertTrue(server.validate() && item.validate());
        // validate has filled the null effectIds, since ids can now be added to it.
        item.effectIds.ids.add("first");
        String dir = tmp.getRoot().getPath();

        EffectPageResponse page = new EffectResponseConverter("panel", dir, false).convert(server);

        assertEquals("panel", page.getId());
        assertSame(server.effects, page.getEffects());
        EffectCategoryResponse category = page.getCategories().get(0);
        assertEquals("c1", category.id);
        assertEquals("first", category.firstEffectId);
        assertNull(category.firstSubId);
        // Keys resolve in order, the missing one is dropped and the repeat kept: [p, missing, g,
        // p] gives [plain, group, plain].
        assertEquals(Arrays.asList(plain, group, plain), category.effects);
        assertSame(server.extraEffects, category.extraEffects);
        assertTrue(category.enabled);
        // Only the type-1 effect gets children: x is linked and gone is skipped, while plain stays
        // empty though its key x matches.
        assertEquals(Arrays.asList(child), group.childEffects);
        assertTrue(plain.childEffects.isEmpty());
        // The linked group is cached as JSON at dir/panel/g, its child included.
        Effect cached = JSON.parseObject(Files.readString(new File(dir, "panel/g").toPath()), Effect.class);
        assertEquals("x", cached.childEffects.get(0).b());
        // The child is cached as well, in the same folder.
        assertTrue(new File(dir, "panel/x").isFile());

        new EffectResponseConverter("other", dir, true).convert(server);
        // With the third argument true, nothing is written for the key other.
        assertFalse(new File(dir, "other").exists());
        assertTrue(new EffectPageResponse("p2").getCategories().isEmpty());
    }

    @Test
    public void holderNamesTheManagersFirstItem() {
        EffectContextHolder holder = new EffectContextHolder(new EffectManager(RuntimeEnvironment.getApplication()));
        // An empty manager gives the empty string; otherwise the first added item's name.
        assertEquals("", holder.getFirstItemName());
        holder.getManager().getItems().add(new EffectItem("first"));
        holder.getManager().getItems().add(new EffectItem("second"));
        assertEquals("first", holder.getFirstItemName());
    }
}
