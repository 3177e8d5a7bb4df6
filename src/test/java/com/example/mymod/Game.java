package com.example.mymod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The console game of the stand-in's launcher, started in-process in a class loader of its own, so
 * that every game begins with the fresh static state a new start has. Each line returns what the
 * game printed for it.
 */
public final class Game implements AutoCloseable {

    private final URLClassLoader loader;
    private final Object main;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /** What the game printed while starting. */
    public final String started;

    /** Starts a game on the world in runDir; mods lists the other mods that count as loaded. */
    public Game(Path runDir, String mods) throws Exception {
        System.setProperty("host.runDir", runDir.toString());
        System.setProperty("host.mods", mods);
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<URL> urls = new ArrayList<>();
        for (String entry : classPath.split(File.pathSeparator)) urls.add(new File(entry).toURI().toURL());
        loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        main = loader.loadClass("net.minecraft.client.main.Main").getConstructor().newInstance();
        call("start", new Class<?>[] {String.class, PrintStream.class},
                MyMod.class.getName(), new PrintStream(out, true, StandardCharsets.UTF_8));
        started = out.toString(StandardCharsets.UTF_8);
    }

    public Game(Path runDir) throws Exception {
        this(runDir, "");
    }

    /** Plays the lines and returns what the game printed for them. */
    public String play(String... lines) throws Exception {
        out.reset();
        for (String line : lines) call("play", new Class<?>[] {String.class}, line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Plays a line that spawns an entity or adds a player and returns the new id. */
    public int spawn(String line) throws Exception {
        Matcher m = Pattern.compile("\\[(?:spawned|joined)] \\S+ \\(?(?:id )?(\\d+)").matcher(play(line));
        if (!m.find()) throw new AssertionError("nothing spawned: " + out);
        return Integer.parseInt(m.group(1));
    }

    /** Plays the spawn line until the villager it spawns shows the quest mark (one in three gets an offer), and returns its id. */
    public int offering(String villager) throws Exception {
        for (int i = 0; i < 40; i++) {
            int id = spawn(villager);
            if (play("screen").contains("[mark] minecraft:villager " + id + ": !")) return id;
        }
        throw new AssertionError("no villager with an offer");
    }

    /**
     * Runs the task, loaded in the game's class loader, inside the game, the way the code of another
     * mod would run there (for calls no console line makes), and returns what the game printed.
     */
    public String run(Class<? extends Runnable> task) throws Exception {
        out.reset();
        var constructor = loader.loadClass(task.getName()).getDeclaredConstructor();
        constructor.setAccessible(true);
        ((Runnable) constructor.newInstance()).run();
        return out.toString(StandardCharsets.UTF_8);
    }

    /** How many villagers the mod holds frozen for a dialog. */
    public int frozen() throws Exception {
        Field f = loader.loadClass("com.example.mymod.VillagerInteractionHandler").getDeclaredField("dialogVillagers");
        f.setAccessible(true);
        return ((Map<?, ?>) f.get(null)).size();
    }

    /** Quits the game (the players log out and everything is saved) and returns what it printed. */
    public String quit() throws Exception {
        out.reset();
        call("stop", new Class<?>[0]);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws Exception {
        loader.close();
    }

    private void call(String name, Class<?>[] types, Object... args) throws Exception {
        try {
            main.getClass().getMethod(name, types).invoke(main, args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }
}
