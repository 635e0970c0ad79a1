// Stand-in for NeoForge's FluidType: only what this mod calls.
package net.neoforged.neoforge.fluids;

public class FluidType {
    private final Properties properties;

    public FluidType(Properties properties) {
        this.properties = properties;
    }

    public int getTemperature() {
        return properties.temperature;
    }

    public static final class Properties {
        int temperature = 300;

        public static Properties create() {
            return new Properties();
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }
    }
}
