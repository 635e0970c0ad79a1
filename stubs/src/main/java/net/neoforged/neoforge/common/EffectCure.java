// Stand-in for NeoForge's EffectCure: only what this mod calls.
package net.neoforged.neoforge.common;

public final class EffectCure {
}
