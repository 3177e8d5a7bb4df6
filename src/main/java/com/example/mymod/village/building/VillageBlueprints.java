/*
 * Holds fixed building blueprints as lists of offset, state and stage entries, keyed by a string
 * building id. getBlocks picks one of twenty private builder methods, and each builder creates and
 * fills a new list through the clear, solid and decor helpers. getBlocksForStage narrows that list
 * to a single BuildingStage, and BlueprintBlock.getPos turns an entry's offset into a world
 * position from a caller-supplied center. Nothing is cached and there are no static fields, so
 * every call rebuilds its list from scratch.
 */
package com.example.mymod.village.building;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only static methods; the builders share no state, and each one adds its entries in the order
 * clear, then build, then decorate.
 */
public class VillageBlueprints {

    /**
     * One entry in a blueprint, holding an offset from the build center, the state to place there
     * and the stage that entry belongs to.
     */
    public static class BlueprintBlock {
        /**
         * Offsets can be negative: farm places fence entries at -1, every builder puts its floor
         * at y = -1, and stoneWalls runs from -5 to 5.
         */
        public final int offsetX, offsetY, offsetZ;
        public final BlockState state;
        /**
         * Set by the helper that made the entry: CLEAR from clear, BUILD from solid, and DECORATE
         * from both decor overloads.
         */
        public final BuildingStage stage;

        public BlueprintBlock(int offsetX, int offsetY, int offsetZ, BlockState state, BuildingStage stage) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.offsetZ = offsetZ;
            this.state = state;
            this.stage = stage;
        }

        /**
         * Passes the three stored offsets to center.m_7918_ and returns what it gives back; the
         * entry itself is not changed, so one blueprint can be resolved against many centers.
         */
        public BlockPos getPos(BlockPos center) {
            return center.m_7918_(offsetX, offsetY, offsetZ);
        }
    }

    /**
     * Matches the id exactly, so case and spelling must agree with these literals. Each known id
     * calls its builder and returns a new mutable ArrayList. Switching on a null String throws
     * NullPointerException, so callers must not pass null.
     */
    public static List<BlueprintBlock> getBlocks(String buildingId) {
        return switch (buildingId) {
            case "wooden_house" -> woodenHouse();
            case "well" -> well();
            case "blacksmith" -> blacksmith();
            case "farm" -> farm();
            case "market_stall" -> marketStall();
            case "library" -> library();
            case "stone_walls" -> stoneWalls();
            case "watchtower" -> watchtower();
            case "armory" -> armory();
            case "enchant_room" -> enchantRoom();
            case "temple" -> temple();
            case "bell_tower" -> bellTower();
            case "grand_market" -> grandMarket();
            case "warehouse" -> warehouse();
            case "academy" -> academy();
            case "knowledge_tower" -> knowledgeTower();
            case "barracks" -> barracks();
            case "arsenal" -> arsenal();
            case "castle" -> castle();
            case "monument" -> monument();
            // An unknown id gives an empty list instead of an error, and Collections.emptyList is
            // immutable, so callers must not add to the result for an id that may be unknown.
            default -> Collections.emptyList();
        };
    }

    /**
     * Builds the whole blueprint and then keeps the entries whose stage is the given one, in their
     * original list order. An unknown id or a stage with no entries gives an empty list. Enum
     * constants are unique, so the == test is enough here.
     */
    public static List<BlueprintBlock> getBlocksForStage(String buildingId, BuildingStage stage) {
        return getBlocks(buildingId).stream()
            .filter(b -> b.stage == stage)
            .collect(java.util.stream.Collectors.toList());
    }

    /**
     * Every clear entry uses the same f_50016_ state; only the position changes. Builders add
     * these first, for the cells of their footprint.
     */
    private static BlueprintBlock clear(int x, int y, int z) {
        return new BlueprintBlock(x, y, z, Blocks.f_50016_.m_49966_(), BuildingStage.CLEAR);
    }

    /**
     * Entries in the BUILD stage: floors, pillars, beams and fixed fittings. A state is passed in,
     * so a caller can supply a state other than m_49966_.
     */
    private static BlueprintBlock solid(int x, int y, int z, BlockState state) {
        return new BlueprintBlock(x, y, z, state, BuildingStage.BUILD);
    }

    /**
     * Entries in the DECORATE stage. Builders add these last, often at offsets that already hold a
     * solid entry.
     */
    private static BlueprintBlock decor(int x, int y, int z, BlockState state) {
        return new BlueprintBlock(x, y, z, state, BuildingStage.DECORATE);
    }

    /**
     * Convenience overload that takes the Block and calls m_49966_ on it. Only woodenHouse uses
     * it; every other decor call passes a state.
     */
    private static BlueprintBlock decor(int x, int y, int z, Block block) {
        return new BlueprintBlock(x, y, z, block.m_49966_(), BuildingStage.DECORATE);
    }

    /**
     * 4 by 4 footprint at 0..3 on x and z. It has 16 clear, 16 floor, 12 pillar, 4 beam and 5 wall
     * entries, plus 5 decor, for 58 entries in all.
     */
    private static List<BlueprintBlock> woodenHouse() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        // Only the y = 0 layer is cleared. Cells at y = 1 and above get no clear entry.
        for (int x = 0; x < 4; x++)
            for (int z = 0; z < 4; z++)
                blocks.add(clear(x, 0, z));

        // Floor layer sits one below the clear layer, under each of the 16 footprint cells.
        for (int x = 0; x < 4; x++)
            for (int z = 0; z < 4; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50705_.m_49966_()));

        // Corner pillars three high (y = 0, 1, 2) at the four corners. These reuse positions from
        // the clear loop, so positions at y = 0 appear once as CLEAR and once as BUILD.
        for (int y = 0; y < 3; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(3, y, 0, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(0, y, 3, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(3, y, 3, Blocks.f_49999_.m_49966_()));
        }

        // Beams at y = 3 span only x = 1 and 2 on the front and back edges. The pillars stop at y
        // = 2, so the corners have nothing at y = 3.
        for (int x = 1; x < 3; x++) {
            blocks.add(solid(x, 3, 0, Blocks.f_50705_.m_49966_()));
            blocks.add(solid(x, 3, 3, Blocks.f_50705_.m_49966_()));
        }

        // Ground-level wall cells fill the gaps between pillars on three edge spots and one
        // door-side spot. The x = 3 side has no entry at y = 0 between its pillars.
        blocks.add(solid(0, 0, 1, Blocks.f_50154_.m_49966_()));
        blocks.add(solid(1, 0, 0, Blocks.f_50705_.m_49966_()));
        blocks.add(solid(2, 0, 0, Blocks.f_50705_.m_49966_()));
        blocks.add(solid(1, 0, 3, Blocks.f_50705_.m_49966_()));
        blocks.add(solid(2, 0, 3, Blocks.f_50705_.m_49966_()));

        // Uses the Block overload, which calls m_49966_ for the caller.
        blocks.add(decor(1, 2, 1, Blocks.f_50185_));
        blocks.add(decor(2, 2, 1, Blocks.f_50185_));

        blocks.add(decor(1, 1, 2, Blocks.f_50091_.m_49966_()));
        blocks.add(decor(2, 1, 2, Blocks.f_50087_.m_49966_()));

        blocks.add(decor(1, 2, 2, Blocks.f_50081_.m_49966_()));

        return blocks;
    }

    /**
     * 3 by 3 footprint: 9 clear, 9 floor, 8 pillar entries (two high), 1 center solid and 6 decor,
     * for 33 entries.
     */
    private static List<BlueprintBlock> well() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50652_.m_49966_()));

        for (int y = 0; y < 2; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_50652_.m_49966_()));
            blocks.add(solid(2, y, 0, Blocks.f_50652_.m_49966_()));
            blocks.add(solid(0, y, 2, Blocks.f_50652_.m_49966_()));
            blocks.add(solid(2, y, 2, Blocks.f_50652_.m_49966_()));
        }

        // The center cell at y = 0 is the only non-pillar BUILD entry above the floor.
        blocks.add(solid(1, 0, 1, Blocks.f_49990_.m_49966_()));

        // A cap at y = 2 over each of the four pillars, which end at y = 1.
        blocks.add(decor(0, 2, 0, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(2, 2, 0, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(0, 2, 2, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(2, 2, 2, Blocks.f_50132_.m_49966_()));

        // Two stacked center entries at y = 2 and 3 sit above the center solid at y = 0. Nothing
        // is listed for (1, 1, 1).
        blocks.add(decor(1, 2, 1, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(1, 3, 1, Blocks.f_50132_.m_49966_()));

        return blocks;
    }

    /**
     * 3 by 3 footprint with pillars three high, 9 clear, 9 floor, 12 pillar, 3 fitting and 3 decor
     * entries, for 36 entries.
     */
    private static List<BlueprintBlock> blacksmith() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50652_.m_49966_()));

        for (int y = 0; y < 3; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_50652_.m_49966_()));
            blocks.add(solid(2, y, 0, Blocks.f_50652_.m_49966_()));
            blocks.add(solid(0, y, 2, Blocks.f_50652_.m_49966_()));
            blocks.add(solid(2, y, 2, Blocks.f_50652_.m_49966_()));
        }

        // Three different fitting states sit in the middle row (z = 1) at y = 0, between the
        // pillars.
        blocks.add(solid(1, 0, 1, Blocks.f_50322_.m_49966_()));
        blocks.add(solid(0, 0, 1, Blocks.f_50620_.m_49966_()));
        blocks.add(solid(2, 0, 1, Blocks.f_50623_.m_49966_()));

        blocks.add(decor(1, 2, 0, Blocks.f_50132_.m_49966_()));
        // Both of these offsets are also pillar positions (y = 1 falls within the pillar height of
        // 0..2), so each of these cells gets a BUILD entry and a DECORATE entry.
        blocks.add(decor(0, 1, 0, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(2, 1, 2, Blocks.f_50082_.m_49966_()));

        return blocks;
    }

    /**
     * 5 by 5 field at 0..4 with a fence ring just outside it. It has 25 clear, 25 floor, 20 fence,
     * 1 center and 24 decor entries, for 95 entries.
     */
    private static List<BlueprintBlock> farm() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50093_.m_49966_()));

        // The ring runs at z = -1 and z = 5 for x 0..4, then at x = -1 and x = 5 for z 0..4. That
        // gives 20 cells, and none of them are cleared. The four diagonal corners such as (-1, 0,
        // -1) are not in either loop, so the ring has gaps at its corners.
        for (int x = 0; x < 5; x++) {
            blocks.add(solid(x, 0, -1, Blocks.f_50132_.m_49966_()));
            blocks.add(solid(x, 0, 5, Blocks.f_50132_.m_49966_()));
        }
        for (int z = 0; z < 5; z++) {
            blocks.add(solid(-1, 0, z, Blocks.f_50132_.m_49966_()));
            blocks.add(solid(5, 0, z, Blocks.f_50132_.m_49966_()));
        }

        // Replaces the center floor cell: (2, -1, 2) already has an f_50093_ entry from the loop
        // above, and this entry with another state follows it in list order, both in the BUILD
        // stage.
        blocks.add(solid(2, -1, 2, Blocks.f_49990_.m_49966_()));

        // Decorates 24 of the 25 cells at y = 0. The condition skips only x = 2 and z = 2
        // together, which is the cell above the center floor entry.
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                if (x != 2 || z != 2)
                    blocks.add(decor(x, 0, z, Blocks.f_50092_.m_49966_()));

        return blocks;
    }

    /**
     * A single row along x = 0..4 at z = 0: 5 clear, 5 floor, 10 solid in two layers and 6 decor,
     * for 26 entries.
     */
    private static List<BlueprintBlock> marketStall() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 5; x++)
            blocks.add(clear(x, 0, 0));

        for (int x = 0; x < 5; x++)
            blocks.add(solid(x, -1, 0, Blocks.f_50705_.m_49966_()));

        // These solids take the same y = 0 cells the clear loop just listed, and they add a second
        // layer at y = 1.
        for (int x = 0; x < 5; x++) {
            blocks.add(solid(x, 0, 0, Blocks.f_50132_.m_49966_()));
            blocks.add(solid(x, 1, 0, Blocks.f_50132_.m_49966_()));
        }

        // Each of these decor offsets also holds a solid entry from the loop above (y = 0 or 1),
        // except (2, 2, 0), which sits one above the row.
        blocks.add(decor(1, 0, 0, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(3, 0, 0, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(2, 2, 0, Blocks.f_50398_.m_49966_()));
        blocks.add(decor(0, 0, 0, Blocks.f_50095_.m_49966_()));
        blocks.add(decor(4, 0, 0, Blocks.f_50095_.m_49966_()));
        blocks.add(decor(2, 1, 0, Blocks.f_50681_.m_49966_()));

        return blocks;
    }

    /**
     * 4 by 4 footprint with stone-state corner pillars three high: 16 clear, 16 floor, 12 pillar
     * and 10 decor entries, for 54 entries.
     */
    private static List<BlueprintBlock> library() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 4; x++)
            for (int z = 0; z < 4; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 4; x++)
            for (int z = 0; z < 4; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50705_.m_49966_()));

        for (int y = 0; y < 3; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_50705_.m_49966_()));
            blocks.add(solid(3, y, 0, Blocks.f_50705_.m_49966_()));
            blocks.add(solid(0, y, 3, Blocks.f_50705_.m_49966_()));
            blocks.add(solid(3, y, 3, Blocks.f_50705_.m_49966_()));
        }

        // Four decor entries along the z = 0 edge fill x = 1..2 at y = 0 and 1, and two more line
        // the z = 3 edge at y = 0. Every wall cell here is decoration, not a solid.
        blocks.add(decor(1, 0, 0, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(2, 0, 0, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(1, 1, 0, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(2, 1, 0, Blocks.f_50078_.m_49966_()));

        blocks.add(decor(1, 0, 3, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(2, 0, 3, Blocks.f_50078_.m_49966_()));

        blocks.add(decor(1, 0, 1, Blocks.f_50201_.m_49966_()));
        blocks.add(decor(2, 0, 2, Blocks.f_50091_.m_49966_()));

        // These two go on side cells at y = 2 (x = 0 and x = 3) between the pillars, not on the
        // pillars.
        blocks.add(decor(0, 2, 1, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(3, 2, 2, Blocks.f_50082_.m_49966_()));

        return blocks;
    }

    /**
     * Unlike the other builders, this ring is centered on the origin. It is a square loop of wall
     * 11 cells on a side, three high from y = -1 to 1, and the interior is left alone.
     */
    private static List<BlueprintBlock> stoneWalls() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        // Half-width of the ring. With size = 5 each side runs from -5 to 5, which is 11 cells.
        int size = 5;

        // Both the x loop and the z loop pass through the four corner columns, so each corner cell
        // gets two CLEAR entries. That is 66 plus 66, or 132 clear entries, of which 12 (4 corners
        // by 3 heights) repeat a position.
        for (int x = -size; x <= size; x++) {
            for (int y = -1; y <= 1; y++) {
                blocks.add(clear(x, y, -size));
            }
            for (int y = -1; y <= 1; y++) {
                blocks.add(clear(x, y, size));
            }
        }
        // The z loop covers the x = -5 and x = 5 sides, which closes the ring the x loop began.
        for (int z = -size; z <= size; z++) {
            for (int y = -1; y <= 1; y++) {
                blocks.add(clear(-size, y, z));
            }
            for (int y = -1; y <= 1; y++) {
                blocks.add(clear(size, y, z));
            }
        }

        // Fills the same 132 positions with BUILD entries, corners included twice, using one state
        // throughout. Unlike the other blueprints, the wall itself takes the y = -1 layer, with no
        // floor under it.
        for (int x = -size; x <= size; x++) {
            blocks.add(solid(x, -1, -size, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(x, 0, -size, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(x, 1, -size, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(x, -1, size, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(x, 0, size, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(x, 1, size, Blocks.f_50222_.m_49966_()));
        }
        for (int z = -size; z <= size; z++) {
            blocks.add(solid(-size, -1, z, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(-size, 0, z, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(-size, 1, z, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(size, -1, z, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(size, 0, z, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(size, 1, z, Blocks.f_50222_.m_49966_()));
        }

        // Marks the middle of the front and back sides, where x = 0 at z = -5 and z = 5. These
        // cells already hold a solid wall entry at y = 0.
        blocks.add(decor(0, 0, -size, Blocks.f_50183_.m_49966_()));
        blocks.add(decor(0, 0, size, Blocks.f_50183_.m_49966_()));

        // Set one above the top wall layer (y = 1) at each of the four corners. In all there are
        // 270 entries.
        blocks.add(decor(-size, 2, -size, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(size, 2, -size, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(-size, 2, size, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(size, 2, size, Blocks.f_50082_.m_49966_()));

        return blocks;
    }

    /**
     * 3 by 3 footprint with pillars six high and a full platform at y = 6. It has 9 clear, 9
     * floor, 24 pillar, 9 platform and 7 decor entries, for 58 entries.
     */
    private static List<BlueprintBlock> watchtower() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50222_.m_49966_()));

        // y runs 0..5, so the pillars reach up to just below the platform.
        for (int y = 0; y < 6; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(2, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(0, y, 2, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(2, y, 2, Blocks.f_50222_.m_49966_()));
        }

        // All nine cells at y = 6, corners too, so the platform rests on the pillar tops.
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(solid(x, 6, z, Blocks.f_50411_.m_49966_()));

        // Rail-like entries sit on the four side centers at y = 5, between the tops of the
        // pillars.
        blocks.add(decor(1, 5, 0, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(1, 5, 2, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(0, 5, 1, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(2, 5, 1, Blocks.f_50132_.m_49966_()));

        // Shares its position with the platform's center cell, so (1, 6, 1) has a BUILD entry and
        // a DECORATE entry.
        blocks.add(decor(1, 6, 1, Blocks.f_50273_.m_49966_()));

        blocks.add(decor(1, 3, 0, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(1, 3, 2, Blocks.f_50082_.m_49966_()));

        return blocks;
    }

    /**
     * 3 by 3 footprint with pillars three high: 9 clear, 9 floor, 12 pillar, 4 fitting and 3 decor
     * entries, for 37 entries.
     */
    private static List<BlueprintBlock> armory() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50222_.m_49966_()));

        for (int y = 0; y < 3; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(2, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(0, y, 2, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(2, y, 2, Blocks.f_50222_.m_49966_()));
        }

        // One fitting on each side center at y = 0, so with the pillars the whole ground ring is
        // filled and only the center (1, 0, 1) stays open.
        blocks.add(solid(1, 0, 0, Blocks.f_50322_.m_49966_()));
        blocks.add(solid(0, 0, 1, Blocks.f_50623_.m_49966_()));
        blocks.add(solid(2, 0, 1, Blocks.f_50625_.m_49966_()));
        blocks.add(solid(1, 0, 2, Blocks.f_50620_.m_49966_()));

        blocks.add(decor(1, 2, 0, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(1, 2, 2, Blocks.f_50082_.m_49966_()));

        blocks.add(decor(1, 1, 1, Blocks.f_50087_.m_49966_()));

        return blocks;
    }

    /**
     * 4 by 4 footprint with wood-state pillars: 16 clear, 16 floor, 12 pillar, 2 fitting and 8
     * decor entries, for 54 entries.
     */
    private static List<BlueprintBlock> enchantRoom() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 4; x++)
            for (int z = 0; z < 4; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 4; x++)
            for (int z = 0; z < 4; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50705_.m_49966_()));

        for (int y = 0; y < 3; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(3, y, 0, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(0, y, 3, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(3, y, 3, Blocks.f_49999_.m_49966_()));
        }

        // Two fittings placed diagonally inside at y = 0, as BUILD entries rather than decoration.
        blocks.add(solid(1, 0, 1, Blocks.f_50201_.m_49966_()));
        blocks.add(solid(2, 0, 2, Blocks.f_50255_.m_49966_()));

        blocks.add(decor(1, 0, 0, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(2, 0, 0, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(0, 0, 1, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(0, 0, 2, Blocks.f_50078_.m_49966_()));

        // These hang at y = 2 straight above the two fittings.
        blocks.add(decor(1, 2, 1, Blocks.f_50681_.m_49966_()));
        blocks.add(decor(2, 2, 2, Blocks.f_50681_.m_49966_()));

        return blocks;
    }

    /**
     * 5 by 5 footprint with pillars four high and beams at y = 3: 25 clear, 25 floor, 16 pillar, 6
     * beam and 7 decor entries, for 79 entries.
     */
    private static List<BlueprintBlock> temple() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50333_.m_49966_()));

        // y runs 0..3, so the pillar tops are at the same height as the beams at y = 3.
        for (int y = 0; y < 4; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_50283_.m_49966_()));
            blocks.add(solid(4, y, 0, Blocks.f_50283_.m_49966_()));
            blocks.add(solid(0, y, 4, Blocks.f_50283_.m_49966_()));
            blocks.add(solid(4, y, 4, Blocks.f_50283_.m_49966_()));
        }

        // The beams span only x = 1..3 on the z = 0 and z = 4 edges, between the corner pillars.
        // The x = 0 and x = 4 edges have no beam.
        for (int x = 1; x < 4; x++) {
            blocks.add(solid(x, 3, 0, Blocks.f_50413_.m_49966_()));
            blocks.add(solid(x, 3, 4, Blocks.f_50413_.m_49966_()));
        }

        // A center stack at y = 0, 1 and 3, with nothing listed at y = 2.
        blocks.add(decor(2, 0, 2, Blocks.f_50074_.m_49966_()));
        blocks.add(decor(2, 1, 2, Blocks.f_50273_.m_49966_()));
        blocks.add(decor(2, 3, 2, Blocks.f_50681_.m_49966_()));

        // These reuse pillar positions at y = 2, so each of these cells has a BUILD entry and a
        // DECORATE entry.
        blocks.add(decor(0, 2, 0, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(4, 2, 0, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(0, 2, 4, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(4, 2, 4, Blocks.f_50082_.m_49966_()));

        return blocks;
    }

    /**
     * 3 by 3 footprint with pillars five high (y = 0..4) and a single capping cell at (1, 5, 1).
     * It has 9 clear, 9 floor, 20 pillar, 1 cap and 6 decor entries, for 45 entries.
     */
    private static List<BlueprintBlock> bellTower() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50222_.m_49966_()));

        for (int y = 0; y < 5; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(2, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(0, y, 2, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(2, y, 2, Blocks.f_50222_.m_49966_()));
        }

        // Only the center gets a cap at y = 5. The pillar tops at y = 4 have nothing above them.
        blocks.add(solid(1, 5, 1, Blocks.f_50411_.m_49966_()));

        blocks.add(decor(1, 4, 0, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(1, 4, 2, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(0, 4, 1, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(2, 4, 1, Blocks.f_50132_.m_49966_()));

        // Hangs at y = 3 in the center, under the cap and the side rails at y = 4.
        blocks.add(decor(1, 3, 1, Blocks.f_50680_.m_49966_()));

        blocks.add(decor(1, 3, 0, Blocks.f_50082_.m_49966_()));

        return blocks;
    }

    /**
     * Two parallel rows along x = 0..6 at z = 0 and z = 2, with entries in the z = 1 aisle only at
     * the decor stage.
     */
    private static List<BlueprintBlock> grandMarket() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        // Only z = 0 and z = 2 are cleared and floored, 14 cells each. The z = 1 cells between
        // them get no clear or floor entry.
        for (int x = 0; x < 7; x++) {
            blocks.add(clear(x, 0, 0));
            blocks.add(clear(x, 0, 2));
        }

        for (int x = 0; x < 7; x++) {
            blocks.add(solid(x, -1, 0, Blocks.f_50705_.m_49966_()));
            blocks.add(solid(x, -1, 2, Blocks.f_50705_.m_49966_()));
        }

        // 28 solid entries, two layers high on both rows. Each y = 0 solid repeats a position
        // already cleared.
        for (int x = 0; x < 7; x++) {
            blocks.add(solid(x, 0, 0, Blocks.f_50132_.m_49966_()));
            blocks.add(solid(x, 1, 0, Blocks.f_50132_.m_49966_()));
            blocks.add(solid(x, 0, 2, Blocks.f_50132_.m_49966_()));
            blocks.add(solid(x, 1, 2, Blocks.f_50132_.m_49966_()));
        }

        // All eight decor entries go in the z = 1 aisle except the two at (2, 2, 0) and (4, 2, 0),
        // which sit above the front row. That makes 64 entries in total.
        blocks.add(decor(1, 0, 1, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(3, 0, 1, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(5, 0, 1, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(2, 2, 0, Blocks.f_50398_.m_49966_()));
        blocks.add(decor(4, 2, 0, Blocks.f_50398_.m_49966_()));
        blocks.add(decor(3, 2, 1, Blocks.f_50681_.m_49966_()));
        blocks.add(decor(0, 0, 1, Blocks.f_50095_.m_49966_()));
        blocks.add(decor(6, 0, 1, Blocks.f_50095_.m_49966_()));

        return blocks;
    }

    /**
     * 5 by 5 footprint with wood-state pillars three high: 25 clear, 25 floor, 16 pillar, 1 wall
     * and 7 decor entries, for 74 entries.
     */
    private static List<BlueprintBlock> warehouse() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50705_.m_49966_()));

        for (int y = 0; y < 3; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(4, y, 0, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(0, y, 4, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(4, y, 4, Blocks.f_49999_.m_49966_()));
        }

        // The single solid on the x = 0 edge center at y = 0 takes the same state the woodenHouse
        // uses at (0, 0, 1).
        blocks.add(solid(0, 0, 2, Blocks.f_50154_.m_49966_()));

        // Three decor entries line each of the z = 0 and z = 4 edges at y = 0, between the corner
        // pillars at x = 0 and x = 4.
        blocks.add(decor(1, 0, 0, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(2, 0, 0, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(3, 0, 0, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(1, 0, 4, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(2, 0, 4, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(3, 0, 4, Blocks.f_50087_.m_49966_()));

        blocks.add(decor(2, 2, 2, Blocks.f_50681_.m_49966_()));

        return blocks;
    }

    /**
     * 5 by 5 footprint with pillars four high (y = 0..3): 25 clear, 25 floor, 16 pillar, 3 fitting
     * and 9 decor entries, for 78 entries.
     */
    private static List<BlueprintBlock> academy() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50705_.m_49966_()));

        for (int y = 0; y < 4; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(4, y, 0, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(0, y, 4, Blocks.f_49999_.m_49966_()));
            blocks.add(solid(4, y, 4, Blocks.f_49999_.m_49966_()));
        }

        // (0, 0, 2) is on the edge, while the other two are adjacent interior cells along z.
        blocks.add(solid(0, 0, 2, Blocks.f_50154_.m_49966_()));
        blocks.add(solid(2, 0, 2, Blocks.f_50201_.m_49966_()));
        blocks.add(solid(2, 0, 3, Blocks.f_50255_.m_49966_()));

        // Two rows of three along the z = 0 edge at y = 0 and y = 1, all as decoration.
        blocks.add(decor(1, 0, 0, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(2, 0, 0, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(3, 0, 0, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(1, 1, 0, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(2, 1, 0, Blocks.f_50078_.m_49966_()));
        blocks.add(decor(3, 1, 0, Blocks.f_50078_.m_49966_()));

        // The three decor entries at y = 3 run on a diagonal from (1, 3, 1) through (2, 3, 2) to
        // (3, 3, 3), at the same height as the pillar tops.
        blocks.add(decor(1, 3, 1, Blocks.f_50681_.m_49966_()));
        blocks.add(decor(3, 3, 3, Blocks.f_50681_.m_49966_()));
        blocks.add(decor(2, 3, 2, Blocks.f_50681_.m_49966_()));

        return blocks;
    }

    /**
     * 3 by 3 footprint with pillars seven high (y = 0..6): 9 clear, 9 floor, 28 pillar and 12
     * decor entries, for 58 entries.
     */
    private static List<BlueprintBlock> knowledgeTower() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50222_.m_49966_()));

        for (int y = 0; y < 7; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(2, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(0, y, 2, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(2, y, 2, Blocks.f_50222_.m_49966_()));
        }

        // One at y = 7 directly above each pillar top. These are DECORATE entries, not BUILD.
        blocks.add(decor(0, 7, 0, Blocks.f_50411_.m_49966_()));
        blocks.add(decor(2, 7, 0, Blocks.f_50411_.m_49966_()));
        blocks.add(decor(0, 7, 2, Blocks.f_50411_.m_49966_()));
        blocks.add(decor(2, 7, 2, Blocks.f_50411_.m_49966_()));

        // Rail-like entries on the side centers at y = 6, level with the pillar tops.
        blocks.add(decor(1, 6, 0, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(1, 6, 2, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(0, 6, 1, Blocks.f_50132_.m_49966_()));
        blocks.add(decor(2, 6, 1, Blocks.f_50132_.m_49966_()));

        // The top center cell at y = 7 uses a state that the library, enchantRoom and academy also
        // use, here in the decor stage.
        blocks.add(decor(1, 7, 1, Blocks.f_50201_.m_49966_()));

        blocks.add(decor(1, 3, 0, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(1, 5, 2, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(1, 1, 1, Blocks.f_50078_.m_49966_()));

        return blocks;
    }

    /**
     * 5 by 5 footprint with pillars three high: 25 clear, 25 floor, 12 pillar, 1 wall and 10 decor
     * entries, for 73 entries.
     */
    private static List<BlueprintBlock> barracks() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50222_.m_49966_()));

        for (int y = 0; y < 3; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(4, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(0, y, 4, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(4, y, 4, Blocks.f_50222_.m_49966_()));
        }

        // The one solid in a side is on the x = 0 edge center at y = 0, using a state shared only
        // with arsenal and castle.
        blocks.add(solid(0, 0, 2, Blocks.f_50166_.m_49966_()));

        // Three decor entries along each of the z = 0 and z = 4 edges at y = 0, between the corner
        // pillars.
        blocks.add(decor(1, 0, 0, Blocks.f_50028_.m_49966_()));
        blocks.add(decor(2, 0, 0, Blocks.f_50028_.m_49966_()));
        blocks.add(decor(3, 0, 0, Blocks.f_50028_.m_49966_()));
        blocks.add(decor(1, 0, 4, Blocks.f_50028_.m_49966_()));
        blocks.add(decor(2, 0, 4, Blocks.f_50028_.m_49966_()));
        blocks.add(decor(3, 0, 4, Blocks.f_50028_.m_49966_()));

        // A center stack at y = 1 and y = 2, with nothing listed at (2, 0, 2).
        blocks.add(decor(2, 1, 2, Blocks.f_50087_.m_49966_()));

        blocks.add(decor(2, 2, 2, Blocks.f_50681_.m_49966_()));

        blocks.add(decor(0, 2, 1, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(4, 2, 3, Blocks.f_50082_.m_49966_()));

        return blocks;
    }

    /**
     * 4 by 4 footprint with pillars three high: 16 clear, 16 floor, 12 pillar, 5 solid and 4 decor
     * entries, for 53 entries.
     */
    private static List<BlueprintBlock> arsenal() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 4; x++)
            for (int z = 0; z < 4; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 4; x++)
            for (int z = 0; z < 4; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50222_.m_49966_()));

        for (int y = 0; y < 3; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(3, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(0, y, 3, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(3, y, 3, Blocks.f_50222_.m_49966_()));
        }

        // Uses the same side-wall state as barracks and castle, here on the x = 0 edge at z = 1.
        blocks.add(solid(0, 0, 1, Blocks.f_50166_.m_49966_()));

        // Four fitting states take the x = 1 and 2 cells on the z = 0 and z = 3 edges, the same
        // fittings blacksmith and armory use.
        blocks.add(solid(1, 0, 0, Blocks.f_50322_.m_49966_()));
        blocks.add(solid(2, 0, 0, Blocks.f_50625_.m_49966_()));
        blocks.add(solid(1, 0, 3, Blocks.f_50620_.m_49966_()));
        blocks.add(solid(2, 0, 3, Blocks.f_50623_.m_49966_()));

        // Two decor pairs sit on the interior diagonal: y = 1 at (1, 1) and (2, 2), with y = 2
        // straight above each.
        blocks.add(decor(1, 1, 1, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(2, 1, 2, Blocks.f_50087_.m_49966_()));

        blocks.add(decor(1, 2, 1, Blocks.f_50681_.m_49966_()));
        blocks.add(decor(2, 2, 2, Blocks.f_50681_.m_49966_()));

        return blocks;
    }

    /**
     * 7 by 7 footprint with eight pillar columns five high: 49 clear, 49 floor, 40 pillar, 1 solid
     * and 16 decor entries, for 155 entries.
     */
    private static List<BlueprintBlock> castle() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 7; x++)
            for (int z = 0; z < 7; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 7; x++)
            for (int z = 0; z < 7; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50222_.m_49966_()));

        // Each level adds the four corners plus the four edge midpoints at offset 3, so every y
        // from 0 to 4 gets 8 BUILD entries.
        for (int y = 0; y < 5; y++) {
            blocks.add(solid(0, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(6, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(0, y, 6, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(6, y, 6, Blocks.f_50222_.m_49966_()));

            blocks.add(solid(3, y, 0, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(3, y, 6, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(0, y, 3, Blocks.f_50222_.m_49966_()));
            blocks.add(solid(6, y, 3, Blocks.f_50222_.m_49966_()));
        }

        // Repeats the position of the y = 0 edge-midpoint pillar at (3, 0, 0) with another state,
        // so that cell has two BUILD entries. This one comes later in list order.
        blocks.add(solid(3, 0, 0, Blocks.f_50166_.m_49966_()));

        // Set one above each corner pillar's top (y = 4) at y = 5, as decoration.
        blocks.add(decor(0, 5, 0, Blocks.f_50411_.m_49966_()));
        blocks.add(decor(6, 5, 0, Blocks.f_50411_.m_49966_()));
        blocks.add(decor(0, 5, 6, Blocks.f_50411_.m_49966_()));
        blocks.add(decor(6, 5, 6, Blocks.f_50411_.m_49966_()));

        // A center stack at y = 0, 1 and 2, then a separate entry at (3, 4, 3) further down.
        blocks.add(decor(3, 0, 3, Blocks.f_50074_.m_49966_()));
        blocks.add(decor(3, 1, 3, Blocks.f_50265_.m_49966_()));
        blocks.add(decor(3, 2, 3, Blocks.f_50273_.m_49966_()));

        blocks.add(decor(1, 1, 1, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(5, 1, 1, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(1, 1, 5, Blocks.f_50087_.m_49966_()));
        blocks.add(decor(5, 1, 5, Blocks.f_50087_.m_49966_()));

        blocks.add(decor(3, 4, 3, Blocks.f_50681_.m_49966_()));

        // These reuse the corner pillar tops at y = 4, so each of these cells has both a BUILD
        // entry and a DECORATE entry.
        blocks.add(decor(0, 4, 0, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(6, 4, 0, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(0, 4, 6, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(6, 4, 6, Blocks.f_50082_.m_49966_()));

        return blocks;
    }

    /**
     * 3 by 3 base with a single center column: 9 clear, 9 floor, 4 column, 1 top and 5 decor
     * entries, for 28 entries.
     */
    private static List<BlueprintBlock> monument() {
        List<BlueprintBlock> blocks = new ArrayList<>();
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(clear(x, 0, z));

        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                blocks.add(solid(x, -1, z, Blocks.f_50281_.m_49966_()));

        // The column uses the floor's state and rises through y = 0..3 at the center. Its y = 0
        // cell repeats a cleared position.
        blocks.add(solid(1, 0, 1, Blocks.f_50281_.m_49966_()));
        blocks.add(solid(1, 1, 1, Blocks.f_50281_.m_49966_()));
        blocks.add(solid(1, 2, 1, Blocks.f_50281_.m_49966_()));
        blocks.add(solid(1, 3, 1, Blocks.f_50281_.m_49966_()));
        // The column is capped at y = 4, and (1, 5, 1) further down sits above the cap.
        blocks.add(decor(1, 4, 1, Blocks.f_50090_.m_49966_()));

        // Decor entries at y = 0 on the four corners, in cleared cells that have no solid entry.
        blocks.add(decor(0, 0, 0, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(2, 0, 0, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(0, 0, 2, Blocks.f_50082_.m_49966_()));
        blocks.add(decor(2, 0, 2, Blocks.f_50082_.m_49966_()));

        blocks.add(decor(1, 5, 1, Blocks.f_50681_.m_49966_()));

        return blocks;
    }
}
