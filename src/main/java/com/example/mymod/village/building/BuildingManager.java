/*
 * Keeps every village's building tasks in one static map and drives them through their lifecycle.
 * Site search picks a flat spot near a given position, startBuilding registers a task there,
 * villagers claim and release tasks, and tick advances each stored task one blueprint block at a
 * time. Site search reads the same map, so tasks registered earlier push later sites away. tick
 * places blocks only for tasks whose storage has been placed, and outside the CLEAR stage only
 * while storage holds the block's item. saveAll and loadAll write and rebuild the whole map
 * through BuildingTask's own tag form.
 */
package com.example.mymod.village.building;

import com.example.mymod.network.BuildingNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class BuildingManager {

    /**
     * Tasks grouped by village key, each list in insertion order. tick removes finished tasks from
     * these lists, and the overlap check scans every key, not just one village.
     */
    private static final Map<String, List<BuildingTask>> ACTIVE_TASKS = new HashMap<>();
    /**
     * Raised whenever task state or the map changes.
     */
    private static boolean dirty = false;

    private static final int MAX_SEARCH_RADIUS = 16;
    /**
     * Extra gap added to each building's half-size in the overlap test; see
     * overlapsExistingBuilding for a worked case.
     */
    private static final int MIN_SPACING = 6;

    /**
     * Returns null and registers nothing when the blueprint for buildingId has no blocks.
     * Otherwise the task is appended to its village's list, which is created on first use.
     */
    public static BuildingTask startBuilding(String villageKey, String buildingId, BlockPos origin) {
        List<VillageBlueprints.BlueprintBlock> blocks = VillageBlueprints.getBlocks(buildingId);
        if (blocks.isEmpty()) return null;

        BuildingTask task = new BuildingTask(villageKey, buildingId, origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), blocks);
        ACTIVE_TASKS.computeIfAbsent(villageKey, k -> new ArrayList<>()).add(task);
        dirty = true;
        return task;
    }

    // 在石匠周围按环形由近及远搜索平坦空地
    public static BlockPos findBuildSite(ServerLevel level, BlockPos masonPos, String buildingId) {
        // Walks square rings of radius 0, 2, and so on up to MAX_SEARCH_RADIUS in steps of 2. It
        // scores each surface position that is clear of other buildings and flat enough, and the
        // lowest score wins.
        int sz = getBuildingSize(buildingId);
        BlockPos best = null;
        int bestScore = Integer.MAX_VALUE;

        for (int r = 0; r <= MAX_SEARCH_RADIUS; r += 2) {
            for (int dx = -r; dx <= r; dx += 2) {
                for (int dz = -r; dz <= r; dz += 2) {
                    // Keeps only points on the ring's border, so interior points already tried at
                    // smaller radii are skipped; at r = 0 only the centre itself is tested.
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    BlockPos candidate = masonPos.m_7918_(dx, 0, dz);
                    BlockPos ground = findGround(level, candidate);
                    if (ground == null) continue;
                    if (overlapsExistingBuilding(ground, buildingId)) continue;
                    if (!isFlat(level, ground, sz)) continue;
                    int dist = Math.abs(dx) + Math.abs(dz);
                    // Score is Manhattan distance plus a penalty of 20 near Blocks.f_49990_. A
                    // spot at (4, 2) with that block near scores 26 and loses to a clear spot at
                    // (8, 8), which scores 16.
                    int score = dist + (isWaterNearby(level, ground) ? 20 : 0);
                    // The strict comparison keeps the first spot found on a tie, which favours
                    // inner rings and lower dx, dz.
                    if (score < bestScore) {
                        bestScore = score;
                        best = ground;
                    }
                }
            }
        }
        // When nothing qualifies, falls back to the surface at offset (5, 5) without flatness or
        // overlap checks; the result is still null if findGround returns null there.
        if (best == null) best = findGround(level, masonPos.m_7918_(5, 0, 5));
        return best;
    }

    /**
     * Treats each unfinished task from any village as a square of half-width size/2 + MIN_SPACING
     * and rejects the spot when both axis gaps are below the summed half-widths. A new
     * wooden_house (2 + 6 = 8) beside a castle (3 + 6 = 9) is rejected when both the X and Z gaps
     * are under 17.
     */
    private static boolean overlapsExistingBuilding(BlockPos pos, String newBuildingId) {
        int sz = getBuildingSize(newBuildingId);
        for (var entry : ACTIVE_TASKS.entrySet()) {
            for (BuildingTask task : entry.getValue()) {
                if (task.completed) continue;
                // 所有未完成的建筑都检查
                int tSz = getBuildingSize(task.buildingId);
                int tHalf = tSz / 2 + MIN_SPACING;
                int nHalf = sz / 2 + MIN_SPACING;
                if (Math.abs(pos.m_123341_() - task.originX) < (tHalf + nHalf) &&
                    Math.abs(pos.m_123343_() - task.originZ) < (tHalf + nHalf)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Samples the heightmap on a 2-block grid across the footprint. With sz 7, half is 3 and dx,
     * dz take -3, -1, 1, 3, giving 16 samples.
     */
    private static boolean isFlat(ServerLevel level, BlockPos center, int sz) {
        int half = sz / 2;
        int baseY = center.m_123342_();
        for (int dx = -half; dx <= half; dx += 2)
            for (int dz = -half; dz <= half; dz += 2) {
                int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE,
                        center.m_123341_() + dx, center.m_123343_() + dz);
                // Subtracting 1 matches findGround, which stores the block below the reported
                // height. A column whose surface differs from the centre by 3 or more rejects the
                // site.
                if (Math.abs(y - 1 - baseY) > 2) return false;
            }
        return true;
    }

    /**
     * Tests only the 7 by 7 square at the position's own Y for Blocks.f_49990_, not the layers
     * above or below it.
     */
    private static boolean isWaterNearby(ServerLevel level, BlockPos pos) {
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                if (level.m_8055_(pos.m_7918_(dx, 0, dz)).m_60713_(Blocks.f_49990_)) return true;
        return false;
    }

    /**
     * Footprint width used by site search and spacing; any id not listed gets 4.
     */
    private static int getBuildingSize(String buildingId) {
        return switch (buildingId) {
            case "wooden_house", "library" -> 4;
            case "market_stall", "farm", "warehouse" -> 5;
            case "blacksmith", "well", "watchtower", "armory", "monument", "bell_tower", "knowledge_tower" -> 3;
            case "temple", "barracks" -> 5;
            case "castle", "grand_market" -> 7;
            case "stone_walls" -> 11;
            case "arsenal", "enchant_room" -> 4;
            case "academy" -> 5;
            default -> 4;
        };
    }

    /**
     * Returns the block one below the WORLD_SURFACE heightmap value at that column, or null when
     * that value is 0 or less.
     */
    private static BlockPos findGround(ServerLevel world, BlockPos pos) {
        int y = world.m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_());
        if (y <= 0) return null;
        return new BlockPos(pos.m_123341_(), y - 1, pos.m_123343_());
    }

    /**
     * Spreads the level's building list evenly around a circle of radius 8 from the centre and
     * runs a site search from each point. The final site can therefore lie up to MAX_SEARCH_RADIUS
     * away from that point, or at the fallback offset.
     */
    public static void startAllForLevel(String villageKey, int level, BlockPos villageCenter, ServerLevel world) {
        List<String> buildings = VillageLevelConfig.getBuildingsForLevel(level);
        // 建筑位环绕村庄中心均匀分布
        int spread = 8;
        int idx = 0;
        for (String buildingId : buildings) {
            double angle = 2 * Math.PI * idx / Math.max(buildings.size(), 1);
            // The casts truncate toward zero. With 8 buildings, idx 1 gives angle π/4, and 8 times
            // its cosine and sine is about 5.66, so the offset is (5, 5).
            int ox = (int)(Math.cos(angle) * spread);
            int oz = (int)(Math.sin(angle) * spread);
            BlockPos pos = findBuildSite(world, villageCenter.m_7918_(ox, 0, oz), buildingId);
            if (pos != null) {
                // Each task is registered before the next search, which lets
                // overlapsExistingBuilding keep later buildings apart from earlier ones. A null
                // site skips that building without a retry.
                startBuilding(villageKey, buildingId, pos);
            }
            idx++;
        }
    }

    /**
     * Returns the stored list itself, so changes made through it reach the map; an unknown key
     * yields an immutable empty list.
     */
    public static List<BuildingTask> getTasks(String villageKey) {
        return ACTIVE_TASKS.getOrDefault(villageKey, Collections.emptyList());
    }

    /**
     * Picks the first unfinished task with no builder, in insertion order. Returns null when every
     * task is taken or done.
     */
    public static BuildingTask getUnclaimedTask(String villageKey) {
        List<BuildingTask> tasks = getTasks(villageKey);
        for (BuildingTask task : tasks) {
            if (!task.completed && task.builderUUID == null) return task;
        }
        return null;
    }

    public static void claimTask(BuildingTask task, String villagerUUID) {
        task.builderUUID = villagerUUID;
        dirty = true;
    }

    public static void unclaimTask(BuildingTask task) {
        task.builderUUID = null;
        dirty = true;
    }

    /**
     * Looks up tasks under a key string built from the level itself, so only tasks stored under
     * that exact string advance here.
     */
    public static void tick(ServerLevel level) {
        String villageKey = level.m_46472_().m_135782_().toString();
        List<BuildingTask> tasks = ACTIVE_TASKS.get(villageKey);
        if (tasks == null || tasks.isEmpty()) return;

        boolean anyActive = false;
        long gameTime = level.m_46467_();

        Iterator<BuildingTask> it = tasks.iterator();
        while (it.hasNext()) {
            BuildingTask task = it.next();

            // 移除已完成的任务并拆除其仓库
            if (task.completed) {
                if (task.storagePlaced) {
                    task.removeStorage(level);
                }
                // Removing through the iterator lets the list shrink while it is being walked. The
                // task's storage blocks are taken down first.
                it.remove();
                anyActive = true;
                continue;
            }

            // 仓库放置后才开始放置方块
            if (!task.completed && task.storagePlaced) {
                int placed = 0;
                // Allows up to 4 placements per call, each gated by isReadyToPlace using the same
                // gameTime. placeBlock stamps lastPlaceTime with the current game time, so the
                // 10-tick gap then stops the loop.
                while (!task.completed && placed < 4) {
                    VillageBlueprints.BlueprintBlock current = task.getCurrentBlock();
                    if (current == null) break;
                    if (!task.isReadyToPlace(gameTime)) break;

                    // CLEAR blocks only remove what is already there, so they consume no
                    // materials.
                    if (current.stage == BuildingStage.CLEAR) {
                        placeBlock(level, task);
                        placed++;
                    } else {
                        if (task.hasMaterialForBlock(level, current)) {
                            task.takeMaterialsFromStorage(level, current);
                            placeBlock(level, task);
                            placed++;
                        } else {
                            // Missing material leaves the block pending; it is retried on a later
                            // tick once storage holds the item.
                            break;
                        }
                    }
                }
            }
            anyActive = true;
        }
        if (anyActive) dirty = true;
    }

    /**
     * Applies the current blueprint block at the position bb.getPos computes from the origin, then
     * advances the cursor. CLEAR writes Blocks.f_50016_ and DECORATE always writes. BUILD writes
     * only onto a position that passes its checks, and the step advances even when a check fails.
     */
    public static void placeBlock(ServerLevel level, BuildingTask task) {
        VillageBlueprints.BlueprintBlock bb = task.getCurrentBlock();
        if (bb == null) return;
        BlockPos pos = bb.getPos(new BlockPos(task.originX, task.originY, task.originZ));

        if (bb.stage == BuildingStage.CLEAR) {
            BlockState existing = level.m_8055_(pos);
            if (!existing.m_60795_() && existing.m_60800_(level, pos) >= 0) {
                level.m_46597_(pos, Blocks.f_50016_.m_49966_());
            }
        } else if (bb.stage == BuildingStage.DECORATE) {
            level.m_46597_(pos, bb.state);
        } else {
            if (level.m_46859_(pos) || level.m_8055_(pos).m_247087_()) {
                level.m_46597_(pos, bb.state);
            }
        }

        // advanceStep resets lastPlaceTime to 0, so the timestamp has to be written after it for
        // the 10-tick gap to apply.
        task.advanceStep();
        task.lastPlaceTime = level.m_46467_();
        dirty = true;

        if (task.completed) {
            task.builderUUID = null;
            // Completion releases the builder and reports pos, which is the last block handled.
            BuildingNetwork.sendBuildingComplete(level, task.buildingId, pos);
        }
    }

    /**
     * True while any task of the village is unfinished. Completed tasks still in the list, waiting
     * for tick to remove them, don't count.
     */
    public static boolean hasActiveBuilds(String villageKey) {
        List<BuildingTask> tasks = ACTIVE_TASKS.getOrDefault(villageKey, Collections.emptyList());
        for (BuildingTask t : tasks) if (!t.completed) return true;
        return false;
    }

    /**
     * Puts every village's tasks into one flat list; each task carries its villageKey so loadAll
     * can regroup them.
     */
    public static void saveAll(CompoundTag root) {
        ListTag list = new ListTag();
        for (var entry : ACTIVE_TASKS.entrySet()) {
            for (BuildingTask task : entry.getValue()) {
                list.add(task.save());
            }
        }
        root.m_128365_("BuildingTasks", list);
    }

    public static void loadAll(CompoundTag root) {
        // Clearing first means a load replaces the whole map rather than merging into it. Tasks
        // keep their saved order within each village.
        ACTIVE_TASKS.clear();
        ListTag list = root.m_128437_("BuildingTasks", 10);
        for (int i = 0; i < list.size(); i++) {
            BuildingTask task = BuildingTask.load(list.m_128728_(i));
            ACTIVE_TASKS.computeIfAbsent(task.villageKey, k -> new ArrayList<>()).add(task);
        }
    }
}
