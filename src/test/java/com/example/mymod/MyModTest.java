/*
 * Starts the mod outside any Game, in the test's own class loader, by posting the setup events a
 * loader would post in turn. It then checks the mod's command roots, its packet channel and its
 * config folder.
 */
package com.example.mymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.network.QuestNetwork;
import com.mojang.brigadier.CommandDispatcher;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MyModTest {

    @Test
    void theModStartsWithItsCommandsAndPackets(@TempDir Path run) {
        // The config folder is expected under this directory, as the last assertion checks.
        System.setProperty("host.runDir", run.toString());
        new MyMod();
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(setup);
        // Work queued during the common setup event runs only when this is called; without it,
        // anything set up that way would be missing from the checks below.
        setup.runEnqueuedWork();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        for (String command : new String[] {"wayora", "guild", "g", "p", "party"}) {
            assertNotNull(dispatcher.getRoot().getChild(command), command);
        }
        assertEquals(50, QuestNetwork.CHANNEL.getMessageTypes().size());
        // A distinct count equal to the size shows that no message type was registered twice.
        assertEquals(50, QuestNetwork.CHANNEL.getMessageTypes().stream().distinct().count());
        assertTrue(Files.isDirectory(run.resolve("config/wayora")));
    }
}
