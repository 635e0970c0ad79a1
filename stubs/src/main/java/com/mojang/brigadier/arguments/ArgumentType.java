// Stand-in for Mojang's brigadier ArgumentType: only what this mod calls.
package com.mojang.brigadier.arguments;

/** Reads one word of input; null when the word does not fit. */
public interface ArgumentType<T> {
    T parse(String word);
}
