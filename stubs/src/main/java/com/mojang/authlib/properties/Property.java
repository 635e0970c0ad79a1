// Stand-in for authlib's Property: only what this mod calls.
package com.mojang.authlib.properties;

/** One named value of a profile, e.g. "textures", with the signature that vouches for it. */
public record Property(String name, String value, String signature) {
}
