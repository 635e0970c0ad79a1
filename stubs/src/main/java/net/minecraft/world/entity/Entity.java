// Stand-in for Minecraft's Entity: only what this mod calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Position, rotation and liveness; no physics. */
public abstract class Entity {
    private final EntityType<?> type;
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private boolean noGravity;
    private Pose pose = Pose.STANDING;
    private boolean sprinting;
    private final Set<String> tags = new HashSet<>();
    /** Set when the velocity was changed and must reach the client. */
    public boolean hurtMarked;

    public enum RemovalReason {
        KILLED, DISCARDED
    }

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void moveTo(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other.x, other.y, other.z));
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The box of the type's width and height standing at the entity's position. */
    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    /** The unit vector the entity looks along: yaw 0 faces +Z, yaw 90 faces -X, pitch 90 faces down. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSpectator() {
        return false;
    }

    /** The type's id as the name; players have their own. */
    public Component getName() {
        // Gives the registry id as literal text, unlike Minecraft, which gives a custom name or
        // the type's translatable description.
        return Component.literal(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
    }

    /** The entity's tags, as a command gives them; the set itself, so changes stick. */
    public Set<String> getTags() {
        return tags;
    }

    /** True when the tag was new. */
    public boolean addTag(String tag) {
        // No cap here; Minecraft refuses new tags once an entity holds 1024.
        return tags.add(tag);
    }

    public void remove(RemovalReason reason) {
        // Keeps no reason, only a flag; Minecraft records the reason given.
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Empty here; Minecraft's entity runs its base tick.
     */
    public void tick() {
    }
}
