/*
 * Tracks one building's progress at a fixed origin. Its blueprint blocks are grouped by stage, and
 * the pair currentStage and currentStep points at the next block to place. advanceStep moves that
 * cursor, skipping stages without blocks, and sets completed after the last one. A chest spot and
 * a barrel spot beside the origin hold materials, which are counted and drawn one item at a time.
 * save stores the cursor, flags and origin but not the blocks; load fetches the blocks again by
 * buildingId and regroups them, so a changed blueprint changes what a loaded task builds.
 */
package com.example.mymod.village.building;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public class BuildingTask {

    public String villageKey;
    public String buildingId;
    /**
     * The origin is the ground surface block chosen by site search. Storage positions and
     * blueprint positions are computed from it.
     */
    public int originX, originY, originZ;
    public BuildingStage currentStage;
    /**
     * Index into the current stage's block list, not into blocks; it restarts at 0 on each stage
     * change.
     */
    public int currentStep;
    /**
     * Count of all blueprint blocks across stages, set by indexByStage; getProgress divides by it.
     */
    public int totalSteps;
    public String builderUUID;       // 当前执行建造的村民UUID
    /**
     * Game time of the last placement, reset to 0 by advanceStep; isReadyToPlace requires a
     * 10-tick gap from it.
     */
    public long lastPlaceTime;
    public boolean completed;
    public boolean storagePlaced;    // 仓库是否已放置
    public boolean chestPlaced, barrelPlaced; // 箱子/桶是否由本任务放置（拆除时只拆这些）

    public List<VillageBlueprints.BlueprintBlock> blocks;
    /**
     * Built by indexByStage with one list for every stage, so lookups by stage never miss. It
     * stays null until indexByStage runs, as after the no-argument constructor.
     */
    private Map<BuildingStage, List<VillageBlueprints.BlueprintBlock>> blocksByStage;

    /**
     * Used by load, which fills each field and then calls indexByStage before the task is usable.
     */
    public BuildingTask() {}

    public BuildingTask(String villageKey, String buildingId,
                        int originX, int originY, int originZ,
                        List<VillageBlueprints.BlueprintBlock> blocks) {
        this.villageKey = villageKey;
        this.buildingId = buildingId;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        // Copies the list so later changes to the caller's list don't alter this task.
        this.blocks = new ArrayList<>(blocks);
        this.currentStage = BuildingStage.CLEAR;
        this.currentStep = 0;
        this.completed = false;
        this.lastPlaceTime = 0;
        this.builderUUID = null;
        this.storagePlaced = false;
        // Grouping has to happen before the stage-skip loop below, which reads the current stage's
        // list.
        indexByStage();
        // 起始阶段没有方块时也直接跳过
        while (getCurrentStageBlocks().isEmpty() && currentStage.next() != null) currentStage = currentStage.next();
    }

    // ---- 仓库管理：在建筑原点两侧放置箱子和桶 ----

    /**
     * 获取建筑位的箱子位置（原点 X 负方向两格）
     */
    public BlockPos getStoragePos() {
        // originY 是地面顶层方块（findGround），箱子和桶放在它上面一格
        return new BlockPos(originX - 2, originY + 1, originZ);
    }

    public BlockPos getBarrelPos() {
        // 桶在原点 Z 负方向两格，在建筑外：没有蓝图在这里放方块
        return new BlockPos(originX, originY + 1, originZ - 2);
    }

    /**
     * 在建筑位放置箱子和桶
     */
    public void placeStorage(ServerLevel level) {
        // Repeat calls do nothing. Each block is written only where the existing state passes its
        // check, yet storagePlaced becomes true regardless, so an occupied spot is never retried.
        // chestPlaced and barrelPlaced record which blocks were written, for removeStorage.
        if (storagePlaced) return;
        BlockPos chestPos = getStoragePos();
        BlockPos barrelPos = getBarrelPos();
        if (level.m_8055_(chestPos).m_247087_()) {
            level.m_46597_(chestPos, Blocks.f_50087_.m_49966_());
            chestPlaced = true;
        }
        if (level.m_8055_(barrelPos).m_247087_()) {
            level.m_46597_(barrelPos, Blocks.f_50618_.m_49966_());
            barrelPlaced = true;
        }
        storagePlaced = true;
    }

    /**
     * 拆除仓库（建造完成后）
     */
    public void removeStorage(ServerLevel level) {
        // Without storage nothing is removed. Afterwards storagePlaced is false, while chestPlaced
        // and barrelPlaced keep their values.
        if (!storagePlaced) return;
        BlockPos chestPos = getStoragePos();
        BlockPos barrelPos = getBarrelPos();
        // Only the blocks placeStorage wrote are removed; a block that stood there before, such as a
        // player's chest, stays.
        if (chestPlaced) level.m_46597_(chestPos, Blocks.f_50016_.m_49966_());
        if (barrelPlaced) level.m_46597_(barrelPos, Blocks.f_50016_.m_49966_());
        storagePlaced = false;
    }

    /**
     * 获取仓库的箱子容器
     */
    public Container getStorageContainer(ServerLevel level) {
        BlockPos pos = getStoragePos();
        // Any chest block entity at that spot serves as storage, including one that stood there
        // before placeStorage ran; any other block gives null.
        if (level.m_7702_(pos) instanceof ChestBlockEntity chest) return chest;
        return null;
    }

    public Container getBarrelContainer(ServerLevel level) {
        BlockPos pos = getBarrelPos();
        if (level.m_7702_(pos) instanceof BarrelBlockEntity barrel) return barrel;
        return null;
    }

    /**
     * 检查仓库中是否有当前阶段所需的全部材料
     */
    public boolean hasMaterialsInStorage(ServerLevel level) {
        // Needs every remaining item of the current stage from the chest and barrel combined. For
        // 12 of an item, 8 in the chest plus 5 in the barrel is enough.
        Map<Item, Integer> needed = getCurrentStageMaterials();
        if (needed.isEmpty()) return true;
        Container chest = getStorageContainer(level);
        Container barrel = getBarrelContainer(level);
        for (var entry : needed.entrySet()) {
            // Items equal to Items.f_41852_ are not required.
            if (entry.getKey() == Items.f_41852_) continue;
            int count = 0;
            if (chest != null) for (int i = 0; i < chest.m_6643_(); i++)
                if (chest.m_8020_(i).m_150930_(entry.getKey())) count += chest.m_8020_(i).m_41613_();
            if (barrel != null) for (int i = 0; i < barrel.m_6643_(); i++)
                if (barrel.m_8020_(i).m_150930_(entry.getKey())) count += barrel.m_8020_(i).m_41613_();
            if (count < entry.getValue()) return false;
        }
        return true;
    }

    /**
     * 检查是否有某块方块所需的物品
     */
    public boolean hasMaterialForBlock(ServerLevel level, VillageBlueprints.BlueprintBlock bb) {
        if (bb.stage == BuildingStage.CLEAR) return true;
        // Derives the required item from the block state through m_60734_ then m_5456_;
        // Items.f_41852_ needs nothing.
        Item target = bb.state.m_60734_().m_5456_();
        if (target == Items.f_41852_) return true;
        Container chest = getStorageContainer(level);
        Container barrel = getBarrelContainer(level);
        // One item in either container is enough, and the chest is checked first.
        if (chest != null) for (int i = 0; i < chest.m_6643_(); i++)
            if (chest.m_8020_(i).m_150930_(target) && chest.m_8020_(i).m_41613_() >= 1) return true;
        if (barrel != null) for (int i = 0; i < barrel.m_6643_(); i++)
            if (barrel.m_8020_(i).m_150930_(target) && barrel.m_8020_(i).m_41613_() >= 1) return true;
        return false;
    }

    /**
     * 从仓库取一个物品用于放置
     */
    public boolean takeMaterialsFromStorage(ServerLevel level, VillageBlueprints.BlueprintBlock bb) {
        // tick calls hasMaterialForBlock first and ignores this return value; false means no
        // matching slot was found.
        if (bb.stage == BuildingStage.CLEAR) return true;
        Item target = bb.state.m_60734_().m_5456_();
        if (target == Items.f_41852_) return true;
        Container chest = getStorageContainer(level);
        Container barrel = getBarrelContainer(level);
        // Takes from the first matching slot, chest before barrel, which is the same search order
        // hasMaterialForBlock uses.
        if (chest != null) for (int i = 0; i < chest.m_6643_(); i++) {
            if (chest.m_8020_(i).m_150930_(target)) {
                chest.m_8020_(i).m_41774_(1);
                return true;
            }
        }
        if (barrel != null) for (int i = 0; i < barrel.m_6643_(); i++) {
            if (barrel.m_8020_(i).m_150930_(target)) {
                barrel.m_8020_(i).m_41774_(1);
                return true;
            }
        }
        return false;
    }

    // ---- 阶段管理 ----

    private void indexByStage() {
        // A LinkedHashMap in enum order with an empty list per stage. Every block has a list to go
        // into, and stages without blocks give empty lists.
        blocksByStage = new LinkedHashMap<>();
        for (BuildingStage s : BuildingStage.values()) {
            blocksByStage.put(s, new ArrayList<>());
        }
        for (VillageBlueprints.BlueprintBlock bb : blocks) {
            // Blocks keep their blueprint order within each stage, and that order is the placement
            // order.
            blocksByStage.get(bb.stage).add(bb);
        }
        totalSteps = blocks.size();
    }

    public List<VillageBlueprints.BlueprintBlock> getCurrentStageBlocks() {
        return blocksByStage.getOrDefault(currentStage, Collections.emptyList());
    }

    public VillageBlueprints.BlueprintBlock getCurrentBlock() {
        List<VillageBlueprints.BlueprintBlock> stageBlocks = getCurrentStageBlocks();
        // Null when the cursor is at or past the stage's end, for example for a task whose
        // blueprint leaves every stage empty.
        if (currentStep >= stageBlocks.size()) return null;
        return stageBlocks.get(currentStep);
    }

    public boolean isReadyToPlace(long gameTime) {
        if (completed) return false;
        VillageBlueprints.BlueprintBlock current = getCurrentBlock();
        if (current == null) return false;
        // With lastPlaceTime 100, game time 109 is not ready and 110 is. After advanceStep resets
        // it to 0, any game time of 10 or more passes.
        return gameTime - lastPlaceTime >= 10;
    }

    public void advanceStep() {
        currentStep++;
        // 没有方块的阶段直接跳过
        while (!completed && currentStep >= getCurrentStageBlocks().size()) {
            BuildingStage next = currentStage.next();
            if (next == null) {
                // After the last stage, the cursor stays at that stage's size and the completed
                // guard ends the loop.
                completed = true;
            } else {
                currentStage = next;
                currentStep = 0;
            }
        }
        lastPlaceTime = 0;
    }

    public float getProgress() {
        // A task without blocks reports full progress instead of dividing by zero.
        if (totalSteps == 0) return 1.0f;
        int done = 0;
        // 已经完成的阶段的全部方块
        for (BuildingStage s : BuildingStage.values()) {
            // Relies on the enum's declaration order matching the stage order. With CLEAR 10,
            // BUILD 30 and DECORATE 10 blocks, BUILD step 5 gives (10 + 5) / 50 = 0.3.
            if (s.ordinal() < currentStage.ordinal()) {
                done += blocksByStage.getOrDefault(s, Collections.emptyList()).size();
            }
        }
        done += currentStep;
        return (float) done / totalSteps;
    }

    public String getStageName() {
        return currentStage.displayName;
    }

    public int getStageColor() {
        return currentStage.color;
    }

    /**
     * 统计当前阶段尚未放置的方块所需的材料及数量
     */
    public Map<Item, Integer> getCurrentStageMaterials() {
        Map<Item, Integer> mats = new HashMap<>();
        // Counts one item per block from currentStep to the stage's end. Five remaining blocks,
        // three of one item and two mapping to Items.f_41852_, give that item a count of 3.
        for (int i = currentStep; i < getCurrentStageBlocks().size(); i++) {
            VillageBlueprints.BlueprintBlock bb = getCurrentStageBlocks().get(i);
            Item item = bb.state.m_60734_().m_5456_();
            if (item != Items.f_41852_) mats.merge(item, 1, Integer::sum);
        }
        return mats;
    }

    // ---- NBT 序列化 ----

    public CompoundTag save() {
        // The block list is not written; load rebuilds it from the blueprint.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("VillageKey", villageKey);
        tag.m_128359_("BuildingId", buildingId);
        tag.m_128405_("OriginX", originX);
        tag.m_128405_("OriginY", originY);
        tag.m_128405_("OriginZ", originZ);
        tag.m_128359_("Stage", currentStage.name());
        tag.m_128405_("CurrentStep", currentStep);
        tag.m_128405_("TotalSteps", totalSteps);
        tag.m_128356_("LastPlaceTime", lastPlaceTime);
        tag.m_128379_("Completed", completed);
        tag.m_128379_("StoragePlaced", storagePlaced);
        tag.m_128379_("ChestPlaced", chestPlaced);
        tag.m_128379_("BarrelPlaced", barrelPlaced);
        // Omitted when the task is unclaimed, so load leaves builderUUID null.
        if (builderUUID != null) tag.m_128359_("BuilderUUID", builderUUID);
        return tag;
    }

    public static BuildingTask load(CompoundTag tag) {
        BuildingTask task = new BuildingTask();
        task.villageKey = tag.m_128461_("VillageKey");
        task.buildingId = tag.m_128461_("BuildingId");
        task.originX = tag.m_128451_("OriginX");
        task.originY = tag.m_128451_("OriginY");
        task.originZ = tag.m_128451_("OriginZ");
        // An unknown or missing stage name falls back to CLEAR.
        try {
            task.currentStage = BuildingStage.valueOf(tag.m_128461_("Stage"));
        } catch (Exception e) {
            task.currentStage = BuildingStage.CLEAR;
        }
        task.currentStep = tag.m_128451_("CurrentStep");
        // This saved value is replaced when indexByStage recounts the fetched blueprint.
        task.totalSteps = tag.m_128451_("TotalSteps");
        task.lastPlaceTime = tag.m_128454_("LastPlaceTime");
        task.completed = tag.m_128471_("Completed");
        task.storagePlaced = tag.m_128471_("StoragePlaced");
        task.chestPlaced = tag.m_128471_("ChestPlaced");
        task.barrelPlaced = tag.m_128471_("BarrelPlaced");
        if (tag.m_128441_("BuilderUUID")) task.builderUUID = tag.m_128461_("BuilderUUID");
        // Blocks come from the blueprint by buildingId, not from the tag. The constructor's
        // empty-stage skip does not run here, so the saved cursor is taken as it is.
        task.blocks = VillageBlueprints.getBlocks(task.buildingId);
        task.indexByStage();
        return task;
    }
}
