// Stand-in for Minecraft's Component: only what this mod calls.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text of this component and all it holds. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** No language files are loaded: the key stands for the text, with its arguments after it. */
    static MutableComponent translatable(String key, Object... args) {
        MutableComponent c = new MutableComponent(key);
        for (Object arg : args) {
            c.append(" " + (arg instanceof Component a ? a.getString() : String.valueOf(arg)));
        }
        return c;
    }
}
