// Stand-in for Minecraft's Player: only what this mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /**
     * Its factory gives null, so EntityType.create and spawn give null for players.
     */
    public static final EntityType<Player> TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE, "minecraft:player",
            EntityType.Builder.<Player>of((t, l) -> null, MobCategory.MISC).build("player"));
    private final GameProfile gameProfile;

    protected Player(Level level, GameProfile gameProfile) {
        super(TYPE, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    /** On the action bar when actionBar is true, else in chat. */
    public abstract void displayClientMessage(Component message, boolean actionBar);
}
