/*
 * Carries a command made of an action name and a data string into client state. The codec writes
 * and reads the two fields as UTF strings. `handle` queues the work onto the game thread, then
 * switches on the action. Depending on the action, it sets static flags, colours and the fog
 * player list on Telegramcontrolmod, plays or stops sounds, or starts the glitch effect. Each
 * action has its own comma-separated data layout, and any action name not listed is ignored.
 */
package net.mcreator.miecraft;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// ===================== ПАКЕТ ДЛЯ УПРАВЛЕНИЯ МИРОМ =====================
class WorldControlPacket implements CustomPacketPayload {
    /**
     * The `miecraft:world_control` id is how the payload is matched on both sides, so it must be
     * the same in the sender's registration.
     */
    public static final Type<WorldControlPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("miecraft", "world_control"));

    /**
     * Delegates to the buffer constructor and `write`, so those two must keep the same field
     * order: action first, then data.
     */
    public static final StreamCodec<FriendlyByteBuf, WorldControlPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public WorldControlPacket decode(FriendlyByteBuf buf) {
            return new WorldControlPacket(buf);
        }

        @Override
        public void encode(FriendlyByteBuf buf, WorldControlPacket packet) {
            packet.write(buf);
        }
    };

    /**
     * Selects the branch in `handle`; an unknown value matches no case and does nothing.
     */
    private final String action;
    /**
     * Its format depends on the action: comma-separated values, a sound id, an effect id or
     * unused.
     */
    private final String data;

    public WorldControlPacket(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public WorldControlPacket(FriendlyByteBuf buf) {
        this.action = buf.readUtf();
        this.data = buf.readUtf();
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(action);
        buf.writeUtf(data);
    }

    @Override
    public Type<WorldControlPacket> type() {
        return TYPE;
    }

    public static void handle(WorldControlPacket packet, IPayloadContext context) {
        // The work is deferred to the game thread, so the static fields and the `Minecraft`
        // instance are only touched from there and not from the network thread.
        context.enqueueWork(() -> {
            switch (packet.action) {
                case "phase_update" -> {
                    // Needs at least 12 fields, or the whole update is dropped; extra fields are
                    // ignored. `String.split` drops trailing empty strings, so `true,,,,,,,,,,,`
                    // gives length 1 and is dropped. `Boolean.parseBoolean` itself never throws:
                    // only a case-insensitive `true` becomes true, and anything else becomes
                    // false.
                    String[] phaseData = packet.data.split(",");
                    if (phaseData.length >= 12) {
                        try {
                            Telegramcontrolmod.leafRemovalActive = Boolean.parseBoolean(phaseData[0]);
                            Telegramcontrolmod.crimsonReplaceActive = Boolean.parseBoolean(phaseData[1]);
                            Telegramcontrolmod.netherSandActive = Boolean.parseBoolean(phaseData[2]);
                            Telegramcontrolmod.waterToLavaActive = Boolean.parseBoolean(phaseData[3]);
                            Telegramcontrolmod.netherOreReplaceActive = Boolean.parseBoolean(phaseData[4]);
                            Telegramcontrolmod.setNoonActiveClient(Boolean.parseBoolean(phaseData[5]));
                            Telegramcontrolmod.crimsonPlanksReplaceActive = Boolean.parseBoolean(phaseData[6]);
                            Telegramcontrolmod.cobblestoneToBlackstoneActive = Boolean.parseBoolean(phaseData[7]);
                            Telegramcontrolmod.farmlandToSoulSandActive = Boolean.parseBoolean(phaseData[8]);
                            Telegramcontrolmod.cropsToNetherWartActive = Boolean.parseBoolean(phaseData[9]);
                            Telegramcontrolmod.skyBlackenedActive = Boolean.parseBoolean(phaseData[10]);
                            Telegramcontrolmod.brightnessLockActive = Boolean.parseBoolean(phaseData[11]);
                        } catch (Exception e) {
                            System.out.println("[WorldControl] Ошибка парсинга фазы: " + e.getMessage());
                        }
                    }
                }
                case "color_refresh" -> {
                    String[] colors = packet.data.split(",");
                    // Values are parsed as decimal ints, so a hex form such as `0xFF00FF` throws.
                    // Assignments happen in order, so if the third value fails, grass and foliage
                    // are already changed. In that case the override flag and counter stay as they
                    // were.
                    if (colors.length >= 5) {
                        try {
                            Telegramcontrolmod.grassColor = Integer.parseInt(colors[0]);
                            Telegramcontrolmod.foliageColor = Integer.parseInt(colors[1]);
                            Telegramcontrolmod.skyColor = Integer.parseInt(colors[2]);
                            Telegramcontrolmod.rainColor = Integer.parseInt(colors[3]);
                            Telegramcontrolmod.colorsOverride = Boolean.parseBoolean(colors[4]);
                            // Incremented only after all five values parsed, which lets readers of
                            // the counter detect a complete refresh.
                            Telegramcontrolmod.colorRefreshCounter++;
                        } catch (NumberFormatException e) {
                            System.out.println("[WorldControl] Ошибка парсинга цветов: " + e.getMessage());
                        }
                    }
                }
                case "fog_update" -> {
                    // packet.data = "playerName,fogEnabled"
                    String[] fogData = packet.data.split(",");
                    if (fogData.length >= 2) {
                        String targetPlayer = fogData[0];
                        boolean enabled = Boolean.parseBoolean(fogData[1]);

                        // The boolean means fog enabled here: true removes the player from the
                        // disabled list, and any other text adds them.
                        if (enabled) {
                            Telegramcontrolmod.fogDisabledPlayers.remove(targetPlayer);
                            System.out.println("[Fog] Туман ВКЛЮЧЕН для " + targetPlayer);
                        } else {
                            Telegramcontrolmod.fogDisabledPlayers.add(targetPlayer);
                            System.out.println("[Fog] Туман ВЫКЛЮЧЕН для " + targetPlayer);
                        }
                    }
                }
                case "fog_state_sync" -> {
                    // packet.data = "playerName,fogDisabled" - синхронизация состояния тумана
                    String[] syncData = packet.data.split(",");
                    if (syncData.length >= 2) {
                        String playerName = syncData[0];
                        boolean fogDisabled = Boolean.parseBoolean(syncData[1]);

                        if (fogDisabled) {
                            Telegramcontrolmod.fogDisabledPlayers.add(playerName);
                            System.out.println("[Fog Sync] Туман ВЫКЛЮЧЕН для " + playerName);
                        } else {
                            Telegramcontrolmod.fogDisabledPlayers.remove(playerName);
                            System.out.println("[Fog Sync] Туман ВКЛЮЧЕН для " + playerName);
                        }
                    }
                }
                case "play_sound" -> {
                    Minecraft mc = Minecraft.getInstance();
                    // Skipped while no local player exists, for example before joining a world.
                    if (mc.player != null) {
                        ResourceLocation soundRL = ResourceLocation.parse(packet.data);
                        // An id not in the sound registry gives null and plays nothing; a
                        // malformed id string makes `ResourceLocation.parse` throw.
                        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(soundRL);
                        if (sound != null) {
                            // Played by the local player at full volume and normal pitch.
                            mc.player.playSound(sound, 1.0F, 1.0F);
                        }
                    }
                }
                case "effect_update" -> {
                    // An empty data string clears the effect by storing null instead of an empty
                    // id.
                    Telegramcontrolmod.clientEffectId = packet.data.isEmpty() ? null : packet.data;
                }
                case "stop_music" -> {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null && mc.getSoundManager() != null) {
                        // Останавливаем всю музыку принудительно
                        mc.getSoundManager().stop(null, SoundSource.MUSIC);
                    }
                }
                // The data string is not read for this action.
                case "jframe_glitch" -> Telegramcontrolmod.ClientColorEvents.startJFrameGlitch();
            }
        });
    }
}
