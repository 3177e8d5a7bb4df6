// Stand-in for the host's API (Minecraft): a villager.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A mob with a profession, a trade level and a baby flag, which it saves, loads and takes from the
 * server's copy; a baby is half as tall.
 */
public class Villager extends Mob {
    private static final float HEIGHT = 1.95f;

    private VillagerData data = new VillagerData(VillagerProfession.NONE, 1);
    private boolean baby;
    private Player tradingPlayer;
    private final Brain<Villager> brain = new Brain<>();

    public Villager(EntityType<?> type, Level level) {
        super(type, level);
        height = HEIGHT;
    }

    public VillagerData m_7141_() {
        return data;
    }

    public void setVillagerData(VillagerData data) {
        this.data = data;
    }

    public boolean m_6162_() {
        return baby;
    }

    /** A baby is half as tall. */
    public void setBaby(boolean baby) {
        this.baby = baby;
        height = baby ? HEIGHT / 2 : HEIGHT;
    }

    /** Sets the player trading with this villager (null: none). */
    public void m_7189_(Player player) {
        tradingPlayer = player;
    }

    public Brain<?> m_6274_() {
        return brain;
    }

    @Override
    public void saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        CompoundTag d = new CompoundTag();
        d.m_128359_("profession", data.m_35571_().getId().toString());
        d.m_128405_("level", data.m_35576_());
        tag.m_128365_("VillagerData", d);
        // Stores a baby flag, unlike Minecraft, which keeps a baby's age under Age.
        tag.m_128379_("IsBaby", baby);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        CompoundTag d = tag.m_128469_("VillagerData");
        VillagerProfession profession = VillagerProfession.byName(d.m_128461_("profession"));
        setVillagerData(new VillagerData(profession != null ? profession : VillagerProfession.NONE, Math.max(1, d.m_128451_("level"))));
        setBaby(tag.m_128471_("IsBaby"));
    }

    @Override
    public void copySyncedData(Entity serverCopy) {
        super.copySyncedData(serverCopy);
        if (serverCopy instanceof Villager v) {
            setVillagerData(v.data);
            setBaby(v.baby);
        }
    }
}
