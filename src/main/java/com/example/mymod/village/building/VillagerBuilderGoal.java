/*
 * Goal that makes a villager build from a BuildingTask. The villager either keeps its own
 * unfinished task or, if its profession is f_35595_ and it is on a server level, claims an
 * unclaimed task from BuildingManager. When the goal starts it places a storage chest if the task
 * has none. On each tick the villager walks toward the current blueprint block and, once it is
 * close and the task allows a placement at the current game time, takes that block's materials
 * from the chest and sets the block. If materials are missing it asks nearby players once for the
 * stage's materials. On completion the chest is removed, players are notified and the task is
 * cleared; save and load persist the task under the "Task" key.
 */
package com.example.mymod.village.building;

import com.example.mymod.network.BuildingNetwork;

import java.util.EnumSet;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public class VillagerBuilderGoal extends Goal {

    private final Villager villager;
    private BuildingTask task;
    /**
     * Set after one material request so players are not messaged every tick; setTask, clearTask
     * and m_8056_ reset it.
     */
    private boolean askedForMaterials = false;

    public VillagerBuilderGoal(Villager villager) {
        this.villager = villager;
        // Declares that the goal drives movement and looking, which it uses through navigation
        // below.
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean hasTask() { return task != null; }
    public BuildingTask getTask() { return task; }

    public void setTask(BuildingTask task) {
        this.task = task;
        this.askedForMaterials = false;
    }

    public void clearTask() {
        this.task = null;
        this.askedForMaterials = false;
    }

    @Override
    public boolean m_8036_() {
        // An existing unfinished task is kept before the profession check, so a task restored by
        // load resumes whatever the villager's profession is.
        if (task != null && !task.completed) return true;
        if (villager.m_7141_().m_35571_() != VillagerProfession.f_35595_) return false;
        if (!(villager.m_9236_() instanceof ServerLevel level)) return false;
        // Tasks are pooled per string key built from the level's m_46472_ value, so villagers on
        // the same level draw from the same pool.
        String villageKey = level.m_46472_().m_135782_().toString();
        BuildingTask next = BuildingManager.getUnclaimedTask(villageKey);
        if (next != null) {
            // The task is claimed in BuildingManager under this villager's m_20149_ value before
            // it is stored locally.
            BuildingManager.claimTask(next, villager.m_20149_());
            setTask(next);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        // Turns false once the task is marked completed or onBuildingComplete has cleared it.
        return task != null && !task.completed;
    }

    @Override
    public void m_8056_() {
        if (task == null) return;
        // Each start of the goal allows one fresh material request.
        askedForMaterials = false;

        // Only a task without storage gets a chest, together with a hint to nearby players.
        if (!task.storagePlaced) {
            // Спавним сундук рядом с местом строительства
            task.placeStorage((ServerLevel) villager.m_9236_());
            broadcastMessage("нужно положить ресурсы в сундук рядом с местом строительства!");
        }
    }

    @Override
    public void m_8037_() {
        if (task == null || villager.m_9236_() == null) return;
        ServerLevel level = (ServerLevel) villager.m_9236_();

        BlockPos origin = new BlockPos(task.originX, task.originY, task.originZ);

        VillageBlueprints.BlueprintBlock current = task.getCurrentBlock();
        // A null current block is skipped by advancing the step, and that advance can finish the
        // task, so a blueprint ending on such a step still completes.
        if (current == null) {
            task.advanceStep();
            if (task.completed) onBuildingComplete(level);
            return;
        }

        // Идём к блоку, который ставим, а не только к началу стройки
        moveNearTask(level, current.getPos(origin));

        // Ставит блок, если житель рядом и задержка между блоками прошла
        BlockPos bPos = current.getPos(origin);
        // Measured to the block's horizontal centre (x and z plus 0.5) at its base y.
        double dist = villager.m_20275_(bPos.m_123341_()+0.5, bPos.m_123342_(), bPos.m_123343_()+0.5);

        // Both the proximity check and the task's timing check must pass; otherwise the villager
        // only keeps walking this tick.
        if (dist < 6.0 && task.isReadyToPlace(level.m_46467_())) {
            // Берём материалы из сундука; без них блок не ставим и один раз просим материалы этапа
            if (task.takeMaterialsFromStorage(level, current)) {
                placeCurrentBlock(level, origin);
            } else if (!askedForMaterials) {
                askForMaterials(level);
                askedForMaterials = true;
            }
        }
    }

    private void placeCurrentBlock(ServerLevel level, BlockPos origin) {
        // Re-reads the current block from the task and returns without effect when there is none.
        VillageBlueprints.BlueprintBlock current = task.getCurrentBlock();
        if (current == null) return;

        BlockPos pos = current.getPos(origin);
        level.m_46597_(pos, current.state);
        // The step advances first so that the completion check sees the new step; the placement
        // time is then stored on the task.
        task.advanceStep();
        task.lastPlaceTime = level.m_46467_();

        if (task.completed) onBuildingComplete(level);
    }

    /**
     * removeStorage and the completion notice need the task, so clearTask must come last.
     */
    private void onBuildingComplete(ServerLevel level) {
        task.removeStorage(level);
        // Как и BuildingManager.placeBlock: игроки рядом видят «Построено»
        BuildingNetwork.sendBuildingComplete(level, task.buildingId,
                new BlockPos(task.originX, task.originY, task.originZ));
        broadcastMessage("строительство завершено!");
        broadcastChat("житель завершил строительство!");
        clearTask();
    }

    private void moveNearTask(ServerLevel level, BlockPos target) {
        BlockPos storagePos = task.getStoragePos();

        // Расстояние до сундука (не используется)
        double distToChest = villager.m_20275_(
                storagePos.m_123341_()+0.5, storagePos.m_123342_(), storagePos.m_123343_()+0.5);

        // Расстояние до места стройки
        double distToBuild = villager.m_20275_(
                target.m_123341_()+0.5, target.m_123342_(), target.m_123343_()+0.5);

        // Если далеко от стройки — идём к ней
        if (distToBuild > 2.0) {
            // A move is issued only when the m_20275_ value exceeds 2.0, so a villager already
            // beside the block is not re-routed; 0.8 is passed as the speed argument.
            villager.m_21573_().m_26519_(
                    target.m_123341_()+0.5, target.m_123342_(), target.m_123343_()+0.5, 0.8);
        }
    }

    private void askForMaterials(ServerLevel level) {
        Map<Item, Integer> required = task.getCurrentStageMaterials();
        // An empty requirement sends nothing, but the caller still marks the request as made.
        if (required.isEmpty()) return;

        StringBuilder sb = new StringBuilder("нужно положить в сундук: ");
        boolean first = true;
        for (Map.Entry<Item, Integer> e : required.entrySet()) {
            if (!first) sb.append(", ");
            // Each entry renders as the item's m_41466_ text, then x and the count, so a count of
            // 12 gives "x12"; entries are joined with commas.
            sb.append(e.getKey().m_41466_().getString()).append(" x").append(e.getValue());
            first = false;
        }
        broadcastMessage(sb.toString());
    }

    private void broadcastMessage(String msg) {
        Component text = Component.m_237113_("[Житель] " + msg);
        for (Player player : villager.m_9236_().m_6907_()) {
            // Only players whose m_20280_ value relative to the villager is under 256.0 receive
            // the message.
            if (player.m_20280_(villager) < 256.0) {
                player.m_213846_(text);
            }
        }
    }

    private void broadcastChat(String msg) {
        // Same audience as broadcastMessage, but the prefix carries section-sign colour codes and
        // ends with a reset code before the text.
        Component text = Component.m_237113_("§6[§eСтроительство§6] §r" + msg);
        for (Player player : villager.m_9236_().m_6907_()) {
            if (player.m_20280_(villager) < 256.0) {
                player.m_213846_(text);
            }
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // With no task the tag is empty, and load then leaves the current task unchanged.
        if (task != null) tag.m_128365_("Task", task.save());
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.m_128441_("Task")) {
            // Only the task is restored; askedForMaterials keeps its value and no claim is made in
            // BuildingManager here.
            task = BuildingTask.load(tag.m_128469_("Task"));
        }
    }
}
