// Stand-in for the host's start (Minecraft client with its integrated server): a console singleplayer game.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Console;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Creates the mod's @Mod class (system property host.modClass or the first argument), fires the
 * setup events, starts the integrated server on the world folder (run folder + "/world") with the
 * player "Player", sets up the client, then plays the lines of standard input.
 */
public class Main {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, ServerPlayer> others = new LinkedHashMap<>();
    private Path worldDir;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    private LocalPlayer localPlayer;
    private Minecraft mc;
    private double mouseX = Minecraft.SCREEN_WIDTH / 2.0, mouseY = Minecraft.SCREEN_HEIGHT / 2.0;

    /**
     * Unlike the host's entry point, which parses launch options and opens a game window, this
     * takes only the mod class name and plays text lines from standard input.
     */
    public static void main(String[] args) throws Exception {
        String modClass = args.length > 0 ? args[0] : System.getProperty("host.modClass");
        new Main().run(modClass, new InputStreamReader(System.in, StandardCharsets.UTF_8), System.out);
    }

    /** Plays the game on the given input until its end or "quit"; everything shown goes to out. */
    public void run(String modClass, java.io.Reader input, PrintStream out) throws Exception {
        start(modClass, out);
        BufferedReader in = new BufferedReader(input);
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("quit")) {
            play(line);
        }
        stop();
    }

    /** Plays one console line. */
    public void play(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        Console.print("> " + line);
        try {
            handle(player, line);
        } catch (Exception e) {
            Console.print("[error] " + e);
        }
        settle();
    }

    /** Delivers the queued packets and brings the client's copies of the entities up to date. */
    private void settle() {
        // The host sends packets over its connection as they arise. Here queued packets are
        // delivered in rounds until none remain, and the client's copies of the entities are
        // synced from the server level before and after each round.
        do {
            mc.f_91073_.syncFrom(level);
        } while (SimpleChannel.processPending());
        mc.f_91073_.syncFrom(level);
    }

    public void start(String modClass, PrintStream out) throws Exception {
        Console.out = out;
        // The host finds @Mod classes by scanning the loaded mods. Here the one named class is
        // constructed directly, before any setup event is posted.
        Class.forName(modClass).getConstructor().newInstance();
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(common);
        common.runEnqueuedWork();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        // The host keeps each singleplayer world in its own folder under "saves". This stub always
        // uses a single "world" folder in the game directory.
        worldDir = FMLPaths.GAMEDIR.get().resolve("world");
        Files.createDirectories(worldDir.resolve("playerdata"));
        server = new MinecraftServer(worldDir);
        ServerLifecycleHooks.setCurrentServer(server);
        level = server.overworld();
        // The host stores entities in per-region files under an "entities" folder. This stub keeps
        // every non-player entity in one entities.dat file, which save writes and start reads
        // back.
        Path entities = worldDir.resolve("entities.dat");
        if (Files.exists(entities)) {
            CompoundTag root;
            try (InputStream in = new FileInputStream(entities.toFile())) {
                root = NbtIo.m_128939_(in);
            }
            ListTag list = root.m_128437_("Entities", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag tag = list.m_128728_(i);
                EntityType.byString(tag.m_128461_("id")).ifPresent(type -> {
                    Entity e = type.create(level);
                    e.load(tag);
                    level.addEntity(e);
                    Console.print("[loaded] " + type.getId() + " " + e.m_19879_());
                });
            }
        }
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));

        player = login("Player");
        SimpleChannel.clientPlayer = player;
        mc = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel(level.m_46472_());
        localPlayer = new LocalPlayer(clientLevel, new GameProfile(player.m_20148_(), "Player"));
        localPlayer.setId(player.m_19879_());
        localPlayer.setCreative(player.m_7500_());
        mc.f_91073_ = clientLevel;
        mc.f_91074_ = localPlayer;
        clientLevel.addEntity(localPlayer);
        clientLevel.syncFrom(level);
        Console.print("[start] world " + worldDir + ", player Player (id " + player.m_19879_() + ")");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        level.updateTracking();
        SimpleChannel.processPending();
    }

    private ServerPlayer login(String name) throws Exception {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(id, name));
        Path file = worldDir.resolve("playerdata").resolve(id + ".dat");
        if (Files.exists(file)) {
            try (InputStream in = new FileInputStream(file.toFile())) {
                p.load(NbtIo.m_128939_(in));
            }
        } else {
            p.setPos(0.5, 64, 0.5);
        }
        server.m_6846_().addPlayer(p);
        level.addEntity(p);
        return p;
    }

    private void handle(ServerPlayer actor, String line) throws Exception {
        String[] w = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).strip() : "";
        if (line.startsWith("/")) {
            try {
                // The singleplayer world's owner has cheats on (operator level 4); a player who joined has none.
                dispatcher.execute(line.substring(1), new CommandSourceStack(actor, actor == player ? 4 : 0));
            } catch (CommandSyntaxException e) {
                show(actor, "[error] " + e.getMessage());
                if (e.getContext() != null) show(actor, "[error] " + e.getContext());
            }
            return;
        }
        switch (w[0]) {
            case "say" -> {
                ServerChatEvent event = new ServerChatEvent(actor, rest);
                if (!MinecraftForge.EVENT_BUS.post(event)) {
                    server.m_6846_().m_240416_(Component.m_237113_("<" + actor.m_7755_().getString() + "> " + rest), false);
                }
            }
            case "villager" -> {
                VillagerProfession profession = VillagerProfession.byName(w[1]);
                if (profession == null) { Console.print("[error] unknown profession " + w[1]); return; }
                Villager v = (Villager) EntityType.byString("villager").orElseThrow().create(level);
                v.setVillagerData(new VillagerData(profession, w.length > 2 ? Integer.parseInt(w[2]) : 1));
                spawn(actor, v);
            }
            case "summon" -> {
                var type = EntityType.byString(w[1]);
                if (type.isEmpty()) { Console.print("[error] unknown entity " + w[1]); return; }
                spawn(actor, type.get().create(level));
            }
            case "use" -> {
                if (actor != player) { Console.print("[error] only the player with the client can use"); return; }
                Entity target = mc.f_91073_.m_6815_(Integer.parseInt(w[1]));
                if (target == null) { Console.print("[error] no entity " + w[1]); return; }
                mc.f_91072_.m_105226_(localPlayer, target, InteractionHand.MAIN_HAND);
            }
            case "kill" -> {
                Entity target = level.m_6815_(Integer.parseInt(w[1]));
                if (!(target instanceof LivingEntity living)) { Console.print("[error] no living entity " + w[1]); return; }
                if (!MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(living, new DamageSource(actor)))) {
                    target.discard();
                    Console.print("[killed] " + target.m_6095_().getId() + " " + w[1]);
                }
            }
            case "give" -> {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(w[1]));
                if (item == Items.f_41852_) { Console.print("[error] unknown item " + w[1]); return; }
                actor.m_150109_().m_36054_(new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1));
            }
            case "inv" -> {
                for (int i = 0; i < actor.m_150109_().m_6643_(); i++) {
                    ItemStack stack = actor.m_150109_().m_8020_(i);
                    if (!stack.m_41619_()) {
                        Console.print("[inv] " + i + ": " + stack.m_41613_() + " " + stack.m_41720_().getId()
                                + (stack.m_41783_() != null ? " " + stack.m_41783_() : ""));
                    }
                }
            }
            case "put" -> {
                BlockEntity box = level.m_7702_(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
                if (!(box instanceof Container c)) { Console.print("[error] no chest or barrel at " + w[1] + " " + w[2] + " " + w[3]); return; }
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(w[4]));
                int left = w.length > 5 ? Integer.parseInt(w[5]) : 1, moved = 0;
                // From the player's inventory into the container's empty slots, as a player moves them.
                for (int i = 0, slot = 0; i < actor.m_150109_().m_6643_() && left > 0; i++) {
                    ItemStack stack = actor.m_150109_().m_8020_(i);
                    if (stack.m_41619_() || stack.m_41720_() != item) continue;
                    while (slot < c.m_6643_() && !c.m_8020_(slot).m_41619_()) slot++;
                    if (slot == c.m_6643_()) break;
                    ItemStack part = stack.copy();
                    part.setCount(Math.min(left, stack.m_41613_()));
                    stack.m_41774_(part.m_41613_());
                    c.m_6836_(slot, part);
                    left -= part.m_41613_();
                    moved += part.m_41613_();
                }
                Console.print("[put] " + moved + " " + item.getId());
            }
            case "tp" -> {
                actor.setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                level.updateTracking();
            }
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "key" -> {
                int code = Integer.parseInt(w[1]);
                for (KeyMapping k : KeyMapping.all()) if (k.getKeyCode() == code) k.press();
                clientTick();
            }
            case "screen" -> render(true);
            case "click", "rclick" -> click(rest, w[0].equals("click") ? 0 : 1);
            case "type" -> { if (mc.f_91080_ != null) for (char c : rest.toCharArray()) mc.f_91080_.m_5534_(c, 0); }
            case "press" -> { if (mc.f_91080_ != null) mc.f_91080_.m_7933_(Integer.parseInt(w[1]), 0, 0); }
            case "scroll" -> { if (mc.f_91080_ != null) mc.f_91080_.m_6050_(mouseX, mouseY, Double.parseDouble(w[1])); }
            case "join" -> {
                ServerPlayer p = login(w[1]);
                others.put(w[1], p);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
                Console.print("[joined] " + w[1] + " (id " + p.m_19879_() + ")");
            }
            case "as" -> {
                ServerPlayer p = others.get(w[1]);
                if (p == null) { Console.print("[error] no player " + w[1]); return; }
                handle(p, rest.substring(w[1].length()).strip());
            }
            case "gamemode" -> {
                actor.setCreative(w[1].equals("creative"));
                if (actor == player) localPlayer.setCreative(actor.m_7500_());
            }
            case "sneak" -> {
                actor.setShiftKeyDown(w[1].equals("on"));
                if (actor == player) localPlayer.setShiftKeyDown(actor.m_6144_());
            }
            case "save" -> save();
            default -> Console.print("[error] unknown line: " + line);
        }
    }

    private void show(ServerPlayer actor, String text) {
        Console.print(actor == player ? text : text.replaceFirst("^\\[(\\w+)\\]", "[$1 " + actor.m_7755_().getString() + "]"));
    }

    private void spawn(ServerPlayer near, Entity e) {
        e.setPos(near.m_20185_() + 2, near.m_20186_(), near.m_20189_() + 2);
        level.addEntity(e);
        Console.print("[spawned] " + e.m_6095_().getId() + " " + e.m_19879_());
    }

    private void tick() {
        // The host's integrated server ticks on its own thread, apart from the client. Here one
        // tick runs the server, then delivers packets, then runs one client tick, all in lockstep
        // on the calling thread.
        server.tick();
        settle();
        clientTick();
    }

    private void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        settle();
    }

    /** Draws the HUD, the open screen and the marks over villagers; prints them when asked. */
    private List<GuiGraphics.Drawn> render(boolean print) {
        GuiGraphics g = new GuiGraphics(mc.f_91062_);
        if (!mc.f_91066_.f_92062_) MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(g));
        Screen screen = mc.f_91080_;
        if (screen != null) screen.m_88315_(g, (int) mouseX, (int) mouseY, 0);
        List<GuiGraphics.Drawn> drawn = new ArrayList<>(g.drawn());
        drawn.sort(Comparator.comparingInt(GuiGraphics.Drawn::y).thenComparingInt(GuiGraphics.Drawn::x));
        if (!print) return drawn;
        Console.print("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        // One printed line for each height, its texts from left to right.
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < drawn.size(); i++) {
            GuiGraphics.Drawn d = drawn.get(i);
            Button b = screen == null ? null : buttonAt(screen, d.x(), d.y());
            if (b == null || !plain(b.getLabel()).equals(plain(d.text()))) {
                row.append(row.length() > 0 ? " | " : "").append(plain(d.text()));
            }
            if (row.length() > 0 && (i + 1 == drawn.size() || drawn.get(i + 1).y() != d.y())) {
                Console.print("  " + row);
                row.setLength(0);
            }
        }
        if (screen != null) {
            for (Button b : screen.buttons()) {
                if (b.visible) Console.print("  [" + plain(b.getLabel()) + "]" + (b.active ? "" : " (inactive)"));
            }
        }
        for (Entity e : mc.f_91073_.getAllEntities()) {
            if (!(e instanceof LivingEntity living)) continue;
            mc.f_91062_.worldText().clear();
            MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(living, new PoseStack(), new MultiBufferSource() {}));
            if (!mc.f_91062_.worldText().isEmpty()) {
                Console.print("[mark] " + e.m_6095_().getId() + " " + e.m_19879_() + ": " + String.join(" ", mc.f_91062_.worldText()));
            }
        }
        return drawn;
    }

    private static Button buttonAt(Screen screen, int x, int y) {
        for (Button b : screen.buttons()) {
            if (b.visible && x >= b.x && x < b.x + b.width && y >= b.y && y < b.y + b.height) return b;
        }
        return null;
    }

    /**
     * Clicks the visible button showing this text, else the drawn text that shows it; "text #n"
     * clicks the n-th of them (top to bottom, left to right) where several show the same text.
     */
    private void click(String text, int button) {
        Screen screen = mc.f_91080_;
        if (screen == null) { Console.print("[error] no screen"); return; }
        List<GuiGraphics.Drawn> drawn = render(false);
        int n = 1;
        if (text.matches(".+ #\\d+")) {
            n = Integer.parseInt(text.substring(text.lastIndexOf('#') + 1));
            text = text.substring(0, text.lastIndexOf(" #"));
        }
        for (Button b : screen.buttons()) {
            if (b.visible && plain(b.getLabel()).equals(text) && --n == 0) {
                clickAt(screen, b.x + b.width / 2.0, b.y + b.height / 2.0, button);
                return;
            }
        }
        for (boolean exact : new boolean[] {true, false}) {
            for (Button b : screen.buttons()) {
                if (b.visible && !exact && plain(b.getLabel()).contains(text) && !plain(b.getLabel()).equals(text) && --n == 0) {
                    clickAt(screen, b.x + b.width / 2.0, b.y + b.height / 2.0, button);
                    return;
                }
            }
            for (GuiGraphics.Drawn d : drawn) {
                String shown = plain(d.text());
                Button under = buttonAt(screen, d.x(), d.y());
                if (under != null && plain(under.getLabel()).equals(shown)) continue; // a button's own label
                if ((exact ? shown.equals(text) : shown.contains(text) && !shown.equals(text)) && --n == 0) {
                    int before = mc.f_91062_.m_92895_(d.text().substring(0, Math.max(0, d.text().indexOf(text))));
                    clickAt(screen, d.x() + before + 2, d.y() + 4, button);
                    return;
                }
            }
        }
        Console.print("[error] nothing shows \"" + text + "\"");
    }

    private void clickAt(Screen screen, double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        render(false); // the host draws frames with the mouse there before the click comes
        screen.m_6375_(x, y, button);
    }

    private static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    /**
     * The host saves the world's chunks and entities in region files. This stub writes only the
     * players' files and entities.dat, after posting LevelEvent.Save and calling server.save.
     */
    private void save() throws Exception {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Save(level));
        server.save();
        for (ServerPlayer p : server.m_6846_().m_11314_()) savePlayer(p);
        ListTag list = new ListTag();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof ServerPlayer || e.isRemoved()) continue;
            CompoundTag tag = new CompoundTag();
            e.saveWithoutId(tag);
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", list);
        try (FileOutputStream out = new FileOutputStream(worldDir.resolve("entities.dat").toFile())) {
            NbtIo.m_128947_(root, out);
        }
        Console.print("[saved] " + worldDir);
    }

    private void savePlayer(ServerPlayer p) throws Exception {
        CompoundTag tag = new CompoundTag();
        p.saveWithoutId(tag);
        try (FileOutputStream out = new FileOutputStream(worldDir.resolve("playerdata").resolve(p.m_20148_() + ".dat").toFile())) {
            NbtIo.m_128947_(tag, out);
        }
    }

    public void stop() throws Exception {
        if (mc.f_91080_ != null) mc.m_91152_(null);
        settle();
        List<ServerPlayer> players = new ArrayList<>(server.m_6846_().m_11314_());
        for (ServerPlayer p : players) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        save();
        for (ServerPlayer p : players) server.m_6846_().removePlayer(p);
        ServerLifecycleHooks.setCurrentServer(null);
        SimpleChannel.clientPlayer = null;
        Console.print("[stopped]");
    }
}
