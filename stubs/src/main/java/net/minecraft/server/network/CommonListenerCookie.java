// Stand-in for Minecraft's CommonListenerCookie: only what this mod calls.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

/** What a new connection listener takes over from login: the profile, and whether it came by transfer. */
public record CommonListenerCookie(GameProfile gameProfile, boolean transferred) {
    public static CommonListenerCookie createInitial(GameProfile profile, boolean transferred) {
        return new CommonListenerCookie(profile, transferred);
    }
}
