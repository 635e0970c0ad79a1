// Stand-in for Minecraft's StreamCodec: only what this mod calls.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);
}
