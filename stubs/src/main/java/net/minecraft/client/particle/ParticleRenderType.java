// Stand-in for Minecraft's ParticleRenderType: only what this mod calls.
package net.minecraft.client.particle;

/** How a particle's sprite is drawn. */
public class ParticleRenderType {
    public static final ParticleRenderType PARTICLE_SHEET_OPAQUE = new ParticleRenderType("particle_sheet_opaque");
    private final String name;

    private ParticleRenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
