/*
 * Wires the mod into Forge. The constructor subscribes handler classes and setup listeners, and
 * setup initialises configs, the advancement trigger, network channels, client renderers and key
 * mappings. The static handlers tick buildings, give villagers a builder goal and persist world
 * data. Every saved subsystem goes into one NBT file, wayora_data.dat, in the world directory,
 * written and read only for the level whose key equals ServerLevel.f_46428_. onWorldLoad sets the
 * static loadFailed flag that onWorldSave checks, so in each world a load has to run before saves
 * reflect its outcome.
 */
package com.example.mymod;

import com.example.mymod.advancement.QuestCompletedTrigger;
import com.example.mymod.client.QuestHudRenderer;
import com.example.mymod.client.VillagerQuestRenderer;
import com.example.mymod.client.WayoraKeyHandler;
import com.example.mymod.commands.ChatCommands;
import com.example.mymod.commands.GuildCommand;
import com.example.mymod.commands.WayoraCommand;
import com.example.mymod.common.ModCommon;
import com.example.mymod.common.VillagerNames;
import com.example.mymod.config.WayoraConfig;
import com.example.mymod.dialogue.DialogueRegistry;
import com.example.mymod.generation.QuestGenerator;
import com.example.mymod.guild.GuildManager;
import com.example.mymod.network.BuildingNetwork;
import com.example.mymod.network.GuildNetwork;
import com.example.mymod.network.PartyNetwork;
import com.example.mymod.network.QuestNetwork;
import com.example.mymod.network.VillageNetwork;
import com.example.mymod.party.PartyManager;
import com.example.mymod.quest.QuestConfig;
import com.example.mymod.story.StoryProgression;
import com.example.mymod.story.StoryRegistry;
import com.example.mymod.village.VillageProgression;
import com.example.mymod.village.VillagerTrust;
import com.example.mymod.village.building.BuildingManager;
import com.example.mymod.village.building.VillagerBuilderGoal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Точка входа мода Wayora.
 */
@Mod(MyMod.MODID)
public class MyMod {

    /**
     * The namespace for the logger, the advancement trigger ID and every resourceLoc result.
     */
    public static final String MODID = "wayora";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /** Триггер для достижений при выполнении квестов */
    public static QuestCompletedTrigger QUEST_MILESTONE;

    /** Set when the world's data file could not be read; the saves then leave that file as it is. */
    private static boolean loadFailed;

    public MyMod() {
        // === Подписки на события Forge ===
        MinecraftForge.EVENT_BUS.register(VillagerInteractionHandler.class);
        MinecraftForge.EVENT_BUS.register(ChatPrefixHandler.class);
        // Registering a class object subscribes its static @SubscribeEvent methods, which is how
        // onServerTick, onVillagerJoin, onWorldSave and onWorldLoad get called.
        MinecraftForge.EVENT_BUS.register(MyMod.class);

        // === Подписки на события мода ===
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::clientSetup);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::registerKeyMappings);
        // RegisterCommandsEvent fires on the Forge bus, not the mod bus, so this listener goes
        // there while the three setup listeners above go on the mod bus.
        MinecraftForge.EVENT_BUS.addListener(this::onCommandsRegister);
    }

    // === Команды ===
    private void onCommandsRegister(RegisterCommandsEvent event) {
        GuildCommand.register(event.getDispatcher());
        ChatCommands.register(event.getDispatcher());
        WayoraCommand.register(event.getDispatcher());
    }

    // === Общая настройка ===
    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda to the main thread after the parallel setup phase, so its
        // five initialisers run one after another in the listed order, while the network
        // registrations below run right away on the setup thread.
        event.enqueueWork(() -> {
            // Триггер достижений
            QUEST_MILESTONE = CriteriaTriggers.m_10595_(new QuestCompletedTrigger());
            // Конфигурация квестов
            QuestConfig.init();
            // Имена жителей
            ModCommon.loadModdedNames();
            // Генератор квестов
            QuestGenerator.init();
            // Глобальный конфиг
            WayoraConfig.init();
        });
        // Регистрация сетевых пакетов (синхронно)
        QuestNetwork.register();
        PartyNetwork.register();
        VillageNetwork.register();
        GuildNetwork.register();
        BuildingNetwork.register();
    }

    // === Клиентская настройка ===
    private void clientSetup(FMLClientSetupEvent event) {
        // These classes subscribe only during client setup, so a dedicated server never registers
        // the renderers or the key handler.
        MinecraftForge.EVENT_BUS.register(VillagerQuestRenderer.class);
        MinecraftForge.EVENT_BUS.register(WayoraKeyHandler.class);
        MinecraftForge.EVENT_BUS.register(QuestHudRenderer.class);
    }

    // === Регистрация клавиш ===
    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(WayoraKeyHandler.OPEN_MENU);
        event.register(WayoraKeyHandler.OPEN_PARTY);
        event.register(WayoraKeyHandler.OPEN_STORIES);
        event.register(WayoraKeyHandler.OPEN_JOURNAL);
    }

    // === Серверные тики (постройки) ===
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires at both START and END of each tick; keeping only END gives every
        // level exactly one BuildingManager.tick per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerLevel level : server.m_129785_()) {
            BuildingManager.tick(level);
        }
    }

    // === Назначение AI строителям ===
    @SubscribeEvent
    public static void onVillagerJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Villager villager)) return;

        // Проверяем, есть ли уже строительный AI
        boolean hasBuilder = false;
        // The scan keeps the goal single: a villager that joins while already holding a
        // VillagerBuilderGoal gets no second copy.
        for (WrappedGoal wrapped : villager.f_21345_.m_148105_()) {
            if (wrapped.m_26015_() instanceof VillagerBuilderGoal) {
                hasBuilder = true;
                break;
            }
        }
        if (!hasBuilder) {
            villager.f_21345_.m_25352_(1, new VillagerBuilderGoal(villager));
        }
    }

    // === Сохранение мира ===
    @SubscribeEvent
    public static void onWorldSave(LevelEvent.Save event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only the level whose key equals ServerLevel.f_46428_ writes the file, so a save pass
        // over several dimensions writes it once instead of once per level.
        if (!level.m_46472_().equals(ServerLevel.f_46428_)) return;
        // A file that failed to load is not overwritten with what little was loaded.
        if (loadFailed) return;

        // The first six subsystems write their entries straight into root, and the last three are
        // nested under GuildData, PartyData and DialogueRegistry; each key has to match what
        // onWorldLoad reads.
        CompoundTag root = new CompoundTag();
        VillageProgression.saveAll(root);
        BuildingManager.saveAll(root);
        VillagerTrust.saveAll(root);
        VillagerNames.saveAll(root);
        StoryRegistry.get().saveToRoot(root);
        StoryProgression.saveAll(root);
        root.m_128365_("GuildData", GuildManager.saveAll());
        root.m_128365_("PartyData", PartyManager.saveAll());
        root.m_128365_("DialogueRegistry", DialogueRegistry.get().save());

        // A failed write is logged and swallowed, so an I/O error does not propagate out of the
        // save event.
        try {
            // Same path expression as in onWorldLoad, so both methods address the same
            // wayora_data.dat.
            Path worldDir = level.m_7654_().m_129843_(LevelResource.f_78182_);
            File file = worldDir.resolve("wayora_data.dat").toFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                NbtIo.m_128947_(root, out);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to save Wayora data", e);
        }
    }

    // === Загрузка мира ===
    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.m_46472_().equals(ServerLevel.f_46428_)) return;
        // Cleared on each load, so a failure in a world opened earlier in the same process does
        // not block saves in this one.
        loadFailed = false;

        try {
            Path worldDir = level.m_7654_().m_129843_(LevelResource.f_78182_);
            File file = worldDir.resolve("wayora_data.dat").toFile();
            // A new world has no file yet: nothing is loaded, loadFailed stays false, and the
            // first save creates the file.
            if (!file.exists()) return;

            try (FileInputStream in = new FileInputStream(file)) {
                // Everything loads inside one try. An exception in one loader skips all the
                // loaders after it, is logged, and keeps the saves from overwriting the file.
                CompoundTag root = NbtIo.m_128939_(in);
                VillageProgression.loadAll(root);
                BuildingManager.loadAll(root);
                VillagerTrust.loadAll(root);
                VillagerNames.loadAll(root);
                StoryRegistry.get().loadFromRoot(root);
                StoryProgression.loadAll(root);
                GuildManager.loadAll(root.m_128469_("GuildData"));
                // GuildData and PartyData are handed over as nested compounds, matching how
                // onWorldSave stored them.
                PartyManager.loadAll(root.m_128469_("PartyData"));
                // Without the key (an older world) the built-in trees stay as they are.
                if (root.m_128425_("DialogueRegistry", 10)) {
                    DialogueRegistry.get().load(root.m_128469_("DialogueRegistry"));
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load Wayora data", e);
            // From here on every onWorldSave returns early until the next load of this level
            // resets the flag.
            loadFailed = true;
        }
    }

    /** Хелпер для создания ResourceLocation по пути в моде. */
    public static ResourceLocation resourceLoc(String path) {
        // For example, resourceLoc("quest_milestone") yields wayora:quest_milestone, the same ID
        // that QuestCompletedTrigger builds.
        return new ResourceLocation(MODID, path);
    }
}
