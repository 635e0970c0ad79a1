// Stand-in for Minecraft's ClientInformation: only what this mod calls.
package net.minecraft.server.level;

/** A client's settings (language, view distance and the like); the stand-in keeps none of them. */
public final class ClientInformation {
    private ClientInformation() {
    }

    public static ClientInformation createDefault() {
        return new ClientInformation();
    }
}
