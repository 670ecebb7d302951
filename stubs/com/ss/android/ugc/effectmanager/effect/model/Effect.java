/* Stand-in for the effect manager SDK (an outside SDK no registry serves): plain, with the members the app calls. */
package com.ss.android.ugc.effectmanager.effect.model;

import java.util.ArrayList;
import java.util.List;

public class Effect {
    public String effectId;
    public int effectType;
    public List<String> childKeys = new ArrayList<>();
    public List<Effect> childEffects = new ArrayList<>();
    public String unzipPath;

    /** The id the effect is looked up by. */
    public String b() { return effectId; }

    /** The effect's type; 1 is a collection of child effects. */
    public int c() { return effectType; }

    /** The keys of the child effects. */
    public List<String> a() { return childKeys; }

    public void a(List<Effect> children) { childEffects = children; }

    /** The directory the effect's package is unpacked in. */
    public String e() { return unzipPath; }
}
