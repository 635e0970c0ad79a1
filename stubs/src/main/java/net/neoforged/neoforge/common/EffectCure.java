// Stand-in for NeoForge's EffectCure: only what this mod calls.
package net.neoforged.neoforge.common;

public final class EffectCure {
    private final String name;

    private EffectCure(String name) {
        this.name = name;
    }

    public static EffectCure get(String name) {
        return new EffectCure(name);
    }

    public String name() {
        return name;
    }
}
