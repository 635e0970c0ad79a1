// Stand-in for NeoForge's ClientTickEvent: only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** The client's tick; the host posts Post at the end of each of its ticks. */
public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {
    }
}
