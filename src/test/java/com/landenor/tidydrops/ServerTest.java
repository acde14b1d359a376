package com.landenor.tidydrops;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Starts the stand-in server in a new folder with the plug-in loaded from plugin.yml, as from its jar. */
abstract class ServerTest {
    @TempDir
    Path folder;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    StandInServer server;
    TidyDrops plugin;

    @BeforeEach
    void start() throws Exception {
        // No test reaches the network: the update check goes to a closed port unless a test says otherwise.
        System.setProperty("standin.modrinth", "http://127.0.0.1:9");
        restart(pluginYml());
    }

    @AfterEach
    void stop() {
        server.getScheduler().awaitAsyncTasks();
        server.stop();
    }

    /** Stops the running server, if any, and starts a new one on the same folder. */
    void restart(byte[] pluginYml) throws Exception {
        if (server != null) stop();
        console.reset();
        server = new StandInServer(folder.toFile(), new PrintStream(console, true, StandardCharsets.UTF_8), false);
        plugin = (TidyDrops) server.loadPlugin(pluginYml, getClass().getClassLoader());
    }

    static byte[] pluginYml() throws IOException {
        try (InputStream in = ServerTest.class.getResourceAsStream("/plugin.yml")) {
            return in.readAllBytes();
        }
    }

    String console() {
        return console.toString(StandardCharsets.UTF_8);
    }

    String config() throws IOException {
        return Files.readString(folder.resolve("plugins/TidyDrops/config.yml"));
    }

    static String messages(StandInPlayer player) {
        return String.join("\n", player.getMessages());
    }

    static Inventory top(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    static String name(Inventory inventory, int slot) {
        return inventory.getItem(slot).getItemMeta().getDisplayName();
    }
}
