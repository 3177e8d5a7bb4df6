// Stand-in for the host's API (Minecraft): an entity in a level, with id, UUID, position and Forge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * An entity with a type, a level, a unique id from a shared counter, a random UUID and a position,
 * plus Forge's persistent tag, which is saved and loaded under ForgeData.
 */
public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private boolean removed;
    private CompoundTag persistentData = new CompoundTag();
    private final RandomSource random = RandomSource.create();
    protected float width = 0.6f;
    protected float height = 1.8f;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** Forge's persisted per-entity tag: the same mutable tag on every call. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public float m_20206_() {
        return height;
    }

    public AABB m_20191_() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public RandomSource m_217043_() {
        return random;
    }

    /**
     * Does nothing in this stub, unlike Minecraft, where an entity's tick runs its base update.
     */
    public void tick() {
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Removes the entity from its level. */
    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    /** Writes the type id, UUID, position, Forge's persistent data and what the subclass adds. */
    public void saveWithoutId(CompoundTag tag) {
        // Writes the type id here, unlike Minecraft, whose saveWithoutId leaves the id to save.
        tag.m_128359_("id", type.getId());
        // Stores the UUID as a string and the position as X, Y and Z doubles, unlike Minecraft's
        // int-array UUID and Pos list.
        tag.m_128359_("UUID", uuid.toString());
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128365_("ForgeData", persistentData.copy());
    }

    /** Reads what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        if (tag.m_128441_("UUID")) uuid = UUID.fromString(tag.m_128461_("UUID"));
        setPos(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        persistentData = tag.m_128469_("ForgeData").copy();
    }

    /** Takes what the server sends to clients from the server's copy: the position (never the persistent data). */
    public void copySyncedData(Entity serverCopy) {
        setPos(serverCopy.x, serverCopy.y, serverCopy.z);
    }

    @Override
    public String toString() {
        return type.getId() + " " + id;
    }
}
