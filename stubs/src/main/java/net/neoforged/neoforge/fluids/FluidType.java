// Stand-in for NeoForge's FluidType: only what this mod calls.
package net.neoforged.neoforge.fluids;

public class FluidType {
    public FluidType(Properties properties) {
    }

    public static final class Properties {
        public static Properties create() {
            return new Properties();
        }

        public Properties temperature(int temperature) {
            return this;
        }
    }
}
