// Stand-in for Minecraft's RegistryFriendlyByteBuf: only what this mod calls.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
