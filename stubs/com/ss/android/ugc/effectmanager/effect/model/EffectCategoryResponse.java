/* Stand-in for the effect manager SDK (an outside SDK no registry serves): plain, with the members the app calls. */
package com.ss.android.ugc.effectmanager.effect.model;

import java.util.ArrayList;
import java.util.List;

public class EffectCategoryResponse {
    public String id;
    public String name;
    public String iconUrl;
    public String firstEffectId;
    public String firstSubId;
    public List<Effect> effects = new ArrayList<>();
    public List<String> tags = new ArrayList<>();
    public String sortKey;
    public List<Effect> extraEffects = new ArrayList<>();
    public String description;
    public boolean enabled;

    public void setId(String id) { this.id = id; }
    public void e(String name) { this.name = name; }
    public void d(String iconUrl) { this.iconUrl = iconUrl; }
    public void b(String firstEffectId) { this.firstEffectId = firstEffectId; }
    public void c(String firstSubId) { this.firstSubId = firstSubId; }
    public void c(List<Effect> effects) { this.effects = effects; }
    public void b(List<String> tags) { this.tags = tags; }
    public void f(String sortKey) { this.sortKey = sortKey; }
    public void a(List<Effect> extraEffects) { this.extraEffects = extraEffects; }
    public void a(String description) { this.description = description; }
    public void a(boolean enabled) { this.enabled = enabled; }
}
