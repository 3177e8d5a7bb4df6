/*
 * Exercises the village rules through the mod's static classes. It covers contribution and
 * level-ups, upgrades gated by level and bought once, building sites, the tick-driven clear, build
 * and decorate stages with their chest and barrel, and per-villager trust. Progression and trust
 * tests each use their own key, since the data they change is looked up by that key. Building
 * tests first load an empty tag into BuildingManager so tasks from earlier tests do not count.
 * They then drive the work by ticking a test ServerLevel.
 */
package com.example.mymod.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.village.building.BuildingManager;
import com.example.mymod.village.building.BuildingStage;
import com.example.mymod.village.building.BuildingTask;
import com.example.mymod.village.building.VillageBlueprints;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;

/** Rules of village levels, upgrades, building and trust, on the mod's classes in this loader. */
class VillageRulesTest {

    /**
     * Dimension id under which BuildingManager lists the tasks started in these tests.
     */
    private static final String OVERWORLD = "minecraft:overworld";

    @Test
    void levelsNeedTheirContributionUpToLevel10() {
        String key = "rules_levels";
        // A new key already allows a level-up; the level field is then set directly to put the
        // data in each case.
        assertTrue(VillageProgression.canLevelUp(key));
        VillageProgression.getData(key).level = 1;
        VillageProgression.addContribution(key, 49);
        assertFalse(VillageProgression.canLevelUp(key));
        // 49 of the 50 needed at level 1, so levelUp refuses with -1 and progress reads 49/50 = 98
        // percent.
        assertEquals(-1, VillageProgression.levelUp(key, null, null));
        assertEquals(98, VillageProgression.getProgressToNextLevel(key));
        VillageProgression.addContribution(key, 1);
        assertTrue(VillageProgression.canLevelUp(key));
        // Contribution does not go below zero: 50 - 80 gives 0, not -30.
        VillageProgression.addContribution(key, -80);
        assertEquals(0, VillageProgression.getData(key).contribution);
        VillageProgression.getData(key).level = 3;
        VillageProgression.addContribution(key, 250);
        // At level 3, a contribution of 250 is half the requirement, so the need there is 500.
        assertEquals(50, VillageProgression.getProgressToNextLevel(key));
        VillageProgression.getData(key).level = 10;
        VillageProgression.addContribution(key, 100000);
        // Level 10 is the cap: no contribution allows a further level-up, and progress stays at
        // 100.
        assertFalse(VillageProgression.canLevelUp(key));
        assertEquals(100, VillageProgression.getProgressToNextLevel(key));
    }

    @Test
    void upgradesNeedTheirLevelAndAreBoughtOnce() {
        String key = "rules_upgrades";
        // An unknown id and an upgrade above the current level are both refused.
        assertFalse(VillageProgression.purchaseUpgrade(key, "nope"));
        assertFalse(VillageProgression.purchaseUpgrade(key, "blacksmith"));
        VillageProgression.getData(key).level = 2;
        assertFalse(VillageProgression.purchaseUpgrade(key, "tower"));
        assertTrue(VillageProgression.purchaseUpgrade(key, "walls"));
        // Buying the same upgrade a second time fails.
        assertFalse(VillageProgression.purchaseUpgrade(key, "walls"));
        // At level 2 the list leaves out walls, now bought, and tower, still locked, and keeps
        // this order.
        assertEquals(List.of(VillageUpgrade.BLACKSMITH, VillageUpgrade.LIBRARY, VillageUpgrade.MARKET, VillageUpgrade.FARM),
                VillageProgression.getAvailableUpgrades(key));
    }

    @Test
    void aLevelUpStartsItsBuildingsOnFlatGroundApartFromUnfinishedOnes() {
        // An empty tag clears the tasks, so only this level-up's buildings are counted.
        BuildingManager.loadAll(new CompoundTag());
        ServerLevel level = new ServerLevel(null, Level.f_46428_);
        // levelUp returns the new level 1 and queues two buildings 8 blocks east and west of the
        // given position, one block below it.
        assertEquals(1, VillageProgression.levelUp("rules_sites", level, new BlockPos(0, 64, 0)));
        List<BuildingTask> tasks = BuildingManager.getTasks(OVERWORLD);
        assertEquals(2, tasks.size());
        assertEquals("wooden_house", tasks.get(0).buildingId);
        assertEquals(List.of(8, 63, 0), List.of(tasks.get(0).originX, tasks.get(0).originY, tasks.get(0).originZ));
        assertEquals("well", tasks.get(1).buildingId);
        assertEquals(-8, tasks.get(1).originX);

        BlockPos mason = new BlockPos(100, 64, 100);
        // With nothing in the way, the site is straight below the mason.
        assertEquals(new BlockPos(100, 63, 100), BuildingManager.findBuildSite(level, mason, "well"));
        BuildingManager.startBuilding(OVERWORLD, "well", new BlockPos(100, 63, 100));
        // Once a well occupies that site, the search moves 14 blocks west.
        assertEquals(new BlockPos(86, 63, 100), BuildingManager.findBuildSite(level, mason, "well"));
        // A three-block column just beside the west site makes it rejected, so the search moves 14
        // blocks north instead.
        for (int y = 64; y < 67; y++) level.m_46597_(new BlockPos(85, y, 99), Blocks.f_50652_.m_49966_());
        assertEquals(new BlockPos(100, 63, 86), BuildingManager.findBuildSite(level, mason, "well"));
    }

    @Test
    void aBuildingClearsThenBuildsAndDecoratesFromItsStorageThenRemovesIt() {
        BuildingManager.loadAll(new CompoundTag());
        ServerLevel level = new ServerLevel(null, Level.f_46428_);
        BuildingTask task = BuildingManager.startBuilding(OVERWORLD, "well", new BlockPos(200, 63, 0));
        task.placeStorage(level);
        ChestBlockEntity chest = (ChestBlockEntity) task.getStorageContainer(level);
        BarrelBlockEntity barrel = (BarrelBlockEntity) task.getBarrelContainer(level);
        assertNotNull(chest);
        assertNotNull(barrel);

        // The well's clear stage ends within 100 ticks, which leaves the task on the first build
        // step.
        tick(level, 100);
        assertEquals(BuildingStage.BUILD, task.currentStage);
        assertEquals(0, task.currentStep);
        // The build stage needs 17 of one block. Putting exactly that many in the chest lets it
        // finish within 180 ticks and empties the slot.
        assertEquals(Map.of(Blocks.f_50652_.m_5456_(), 17), task.getCurrentStageMaterials());
        chest.m_6836_(0, new ItemStack(Blocks.f_50652_.m_5456_(), 17));
        tick(level, 180);
        assertEquals(BuildingStage.DECORATE, task.currentStage);
        assertTrue(chest.m_8020_(0).m_41619_());
        assertTrue(level.m_8055_(new BlockPos(202, 64, 0)).m_60713_(Blocks.f_50652_));

        // The decorate stage takes its 6 blocks from the barrel, not from the chest.
        barrel.m_6836_(0, new ItemStack(Blocks.f_50132_.m_5456_(), 6));
        tick(level, 60);
        assertTrue(task.completed);
        assertTrue(level.m_8055_(new BlockPos(201, 66, 1)).m_60713_(Blocks.f_50132_));
        // The storage is removed, and the task dropped, only on the tick after completion.
        tick(level, 1);
        assertNull(task.getStorageContainer(level));
        assertTrue(BuildingManager.getTasks(OVERWORLD).isEmpty());
    }

    @Test
    void aStageWithoutBlocksIsSkipped() {
        VillageBlueprints.BlueprintBlock clear = new VillageBlueprints.BlueprintBlock(0, 0, 0, Blocks.f_50016_.m_49966_(), BuildingStage.CLEAR);
        VillageBlueprints.BlueprintBlock decor = new VillageBlueprints.BlueprintBlock(0, 1, 0, Blocks.f_50132_.m_49966_(), BuildingStage.DECORATE);
        BuildingTask task = new BuildingTask(OVERWORLD, "shed", 0, 63, 0, List.of(clear, decor));
        // With no BUILD blocks, advancing past the only CLEAR block lands on the DECORATE block.
        task.advanceStep();
        assertEquals(decor, task.getCurrentBlock());
        // When no later stage has blocks, the same step completes the task.
        task = new BuildingTask(OVERWORLD, "shed", 0, 63, 0, List.of(clear));
        task.advanceStep();
        assertTrue(task.completed);
        // A task whose earlier stages are empty starts at its first block that exists.
        assertEquals(decor, new BuildingTask(OVERWORLD, "shed", 0, 63, 0, List.of(decor)).getCurrentBlock());
    }

    @Test
    void theStorageLeavesTheBlockThatWasThereBefore() {
        ServerLevel level = new ServerLevel(null, Level.f_46428_);
        BuildingTask task = new BuildingTask(OVERWORLD, "well", 300, 63, 0, VillageBlueprints.getBlocks("well"));
        // A container already stands at the storage spot with 5 items. removeStorage puts it back
        // with its contents and leaves no barrel.
        level.m_46597_(task.getStoragePos(), Blocks.f_50087_.m_49966_());
        task.getStorageContainer(level).m_6836_(0, new ItemStack(Blocks.f_50652_.m_5456_(), 5));
        task.placeStorage(level);
        task.removeStorage(level);
        assertEquals(5, task.getStorageContainer(level).m_8020_(0).m_41613_());
        assertNull(task.getBarrelContainer(level));
    }

    /**
     * One game tick per loop pass: the level's clock advances first, then BuildingManager runs
     * once.
     */
    private static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tickTime();
            BuildingManager.tick(level);
        }
    }

    @Test
    void trustStopsAt1000AndUnlocksTheSkillAtLevel5() {
        String key = "rules_trust";
        UUID villager = UUID.randomUUID();
        // 499 points give level 4 with the skill still locked; one more point unlocks it.
        VillagerTrust.addTrust(key, villager, 499);
        assertEquals(4, VillagerTrust.getLevel(key, villager));
        assertFalse(VillagerTrust.isSkillUnlocked(key, villager));
        VillagerTrust.addTrust(key, villager, 1);
        assertTrue(VillagerTrust.isSkillUnlocked(key, villager));
        // Trust caps at 1000 (500 + 900 would be 1400), which is level 10 and counts as max trust.
        VillagerTrust.addTrust(key, villager, 900);
        assertEquals(1000, VillagerTrust.getTrust(key, villager));
        assertEquals(10, VillagerTrust.getLevel(key, villager));
        assertTrue(VillagerTrust.hasMaxTrust(key, villager));
    }
}
