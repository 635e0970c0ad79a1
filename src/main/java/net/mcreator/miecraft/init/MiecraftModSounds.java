/*
 * Registers thirteen sound events in the "miecraft" namespace. Each entry repeats its name twice:
 * once as the registry id, and once in the ResourceLocation given to the event. Keeping the two
 * identical makes the event's location equal its registry key, and the sound files are found from
 * that location through the resource pack's sounds.json.
 */
package net.mcreator.miecraft.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MiecraftModSounds {
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(Registries.SOUND_EVENT, "miecraft");
	/**
	 * Variable-range events have no fixed distance. Their range is 16 blocks at volume 1 or less
	 * and 16 times the volume above that, so a sound played at volume 4 is heard up to 64 blocks
	 * away.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> PIZDEZASOUND = REGISTRY.register("pizdezasound", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "pizdezasound")));
	public static final DeferredHolder<SoundEvent, SoundEvent> ONE = REGISTRY.register("one", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "one")));
	public static final DeferredHolder<SoundEvent, SoundEvent> FALSE_CALM_2 = REGISTRY.register("false_calm_2", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "false_calm_2")));
	public static final DeferredHolder<SoundEvent, SoundEvent> FALSE_SUBWOOFER_LULLABY = REGISTRY.register("false_subwoofer_lullaby", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "false_subwoofer_lullaby")));
	public static final DeferredHolder<SoundEvent, SoundEvent> EE = REGISTRY.register("ee", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "ee")));
	public static final DeferredHolder<SoundEvent, SoundEvent> MOON_GLITCH = REGISTRY.register("moon_glitch", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "moon_glitch")));
	public static final DeferredHolder<SoundEvent, SoundEvent> NULL_DIMENSION_AMBIENT = REGISTRY.register("null_dimension_ambient", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "null_dimension_ambient")));
	public static final DeferredHolder<SoundEvent, SoundEvent> NULL_SAD = REGISTRY.register("null_sad", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "null_sad")));
	public static final DeferredHolder<SoundEvent, SoundEvent> PURGATORY_AMBIENCE = REGISTRY.register("purgatory_ambience", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "purgatory_ambience")));
	public static final DeferredHolder<SoundEvent, SoundEvent> TREVOGA = REGISTRY.register("trevoga", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "trevoga")));
	public static final DeferredHolder<SoundEvent, SoundEvent> JUMPSCARE = REGISTRY.register("jumpscare", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "jumpscare")));
	public static final DeferredHolder<SoundEvent, SoundEvent> HEARTBEAT = REGISTRY.register("heartbeat", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "heartbeat")));
	/**
	 * Adding a sound takes one more line in this pattern plus a sounds.json entry with the same
	 * path. The register rejects a second entry with an id that is already used.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> TERRORRADIUS2 = REGISTRY.register("terrorradius2", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("miecraft", "terrorradius2")));
}
