/*
 * Tests the /tidydrops command (also /td) by sending each subcommand as a player or from the
 * console and checking the replies, the world and the saved config.yml. Several tests read the
 * config back to prove that a setting was written or left alone. Some tests restart the server to
 * show that language changes the lost-and-found command name only from the next start-up. Tab
 * completion is driven straight through the registered command.
 */
package com.landenor.tidydrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CommandsTest extends ServerTest {

    /**
     * The -1 limit keeps a trailing empty argument, so "" becomes [""] and asks for every first
     * word, while "setinterval end 1" gives three arguments.
     */
    private List<String> complete(String commandLine) {
        return server.getPluginCommand("tidydrops").tabComplete(server.console, "td",
                commandLine.split(" ", -1));
    }

    @Test
    void helpAnswersNoOrAnUnknownSubcommand() {
        StandInPlayer steve = server.join("Steve", "world", false);
        steve.chat("/td");
        steve.chat("/tidydrops bogus");
        // Both an empty /td and an unknown subcommand answer with help, so the header text splits
        // the chat into three pieces.
        assertEquals(2, messages(steve).split("— §fHelp§8 \\(/td\\)").length - 1);
    }

    @Test
    void nowClearsThePlayersDimensionAndRestartsItsCycle() {
        StandInPlayer steve = server.join("Steve", "world", true);
        server.getWorld("world").drop(new ItemStack(Material.STONE), 5);
        server.getWorld("world_nether").drop(new ItemStack(Material.STONE), 2);
        // 2000 ticks into the overworld's cycle; after /td now, info shows the full 10 minutes
        // again, which proves that the cycle restarted rather than kept counting.
        server.tick(2000);

        steve.chat("/td now");
        assertTrue(messages(steve).contains("Removed §6§l5§r§a items from §aOverworld"));
        assertTrue(server.getWorld("world").getEntitiesByClass(Item.class).isEmpty());
        steve.chat("/td info");
        assertTrue(messages(steve).contains("§a§lOverworld §r§7» §e10 min\n"));

        // From the console every dimension is cleared; only the nether's 2 items remain, because
        // the overworld was emptied just before.
        server.console("td now");
        assertTrue(console().contains("Manual clear: removed §6§l2§r§a items from all dimensions."));
    }

    @Test
    void reloadReadsAnEditedConfig() throws Exception {
        StandInPlayer steve = server.join("Steve", "world", true);
        // The edited file changes both the overworld interval and the language; after reload, info
        // shows 4 min and the Polish no-players line for the nether.
        Files.writeString(folder.resolve("plugins/TidyDrops/config.yml"),
                config().replace("overworld: 10", "overworld: 4").replace("language: en", "language: pl"));

        steve.chat("/td reload");
        assertTrue(messages(steve).contains("Plugin został przeładowany."));
        steve.chat("/td info");
        assertTrue(messages(steve).contains("§a§lOverworld §r§7» §e4 min\n"));
        assertTrue(messages(steve).contains("§c§lNether §r§7» §7Brak graczy w świecie"));
    }

    @Test
    void toggleStopsAndRestartsAutomaticClearing() {
        StandInPlayer steve = server.join("Steve", "world_the_end", true);
        server.getWorld("world_the_end").drop(new ItemStack(Material.STONE), 1);

        steve.chat("/td toggle");
        assertTrue(console().contains("Automatic clearing has been disabled."));
        steve.chat("/td info");
        assertTrue(messages(steve).contains("Automatic clearing is disabled."));
        // A manual clear, a reload or a new interval clears or saves, but starts no automatic cycle.
        server.console("td now");
        steve.chat("/td now");
        server.getWorld("world_the_end").drop(new ItemStack(Material.STONE), 1);
        steve.chat("/td reload");
        steve.chat("/td setinterval end 1");
        // After the console clear and Steve's clear, one stone is dropped again; 5000 ticks would
        // pass several one-minute End cycles if clearing were on, yet the stone stays.
        server.tick(5000);
        assertEquals(1, server.getWorld("world_the_end").getEntitiesByClass(Item.class).size());

        steve.chat("/td toggle");
        assertTrue(console().contains("Automatic clearing has been enabled."));
        // 2400 ticks cover the one-minute End interval saved while clearing was off, so the
        // re-enabled cycle removes the stone.
        server.tick(2400);
        assertTrue(server.getWorld("world_the_end").getEntitiesByClass(Item.class).isEmpty());
    }

    @Test
    void setIntervalSavesAndRestartsThatDimension() throws Exception {
        StandInPlayer steve = server.join("Steve", "world_the_end", true);
        server.tick(1000);
        // zmienczasy is answered as setinterval; 1000 ticks into the End's cycle, info then shows
        // the full 3 minutes, so that dimension restarted.
        steve.chat("/td zmienczasy end 3");
        assertTrue(messages(steve).contains("Clearing interval for §5End§a set to §6§l3§r§a min."));
        assertTrue(config().contains("end: 3"));
        steve.chat("/td info");
        assertTrue(messages(steve).contains("§5§lEnd §r§7» §e3 min"));
    }

    @Test
    void setIntervalAnswersEachWrongForm() throws Exception {
        StandInPlayer steve = server.join("Steve", "world", true);
        steve.chat("/td setinterval end");
        steve.chat("/td setinterval moon 5");
        steve.chat("/td setinterval end five");
        steve.chat("/td setinterval end 0");
        // replaceAll cuts everything up to the last §c, leaving only the red text. A missing
        // argument gives usage, an unknown dimension its own line, and both "five" and 0 give the
        // minutes line.
        assertEquals(List.of("Usage: /tidydrops setinterval <dimension> <minutes>",
                "Invalid dimension. Use: overworld, nether or end.",
                "Please provide a number of minutes greater than 0.",
                "Please provide a number of minutes greater than 0."),
                steve.getMessages().stream().map(message -> message.replaceAll(".*§c", "")).toList());
        // None of the wrong forms saved anything, so the End keeps its default of 2 minutes.
        assertTrue(config().contains("end: 2"));
    }

    @Test
    void languageSwitchesMessagesAndTheLostAndFoundCommandAfterARestart() throws Exception {
        StandInPlayer steve = server.join("Steve", "world", true);
        // "de" is not offered, so usage is shown; "PL" is then accepted whatever its case and
        // saved lower-case.
        steve.chat("/td lang de");
        assertTrue(messages(steve).contains("Usage: /tidydrops language <en|pl>"));
        steve.chat("/td language PL");
        assertTrue(messages(steve).contains("Ustawiono język pluginu na: pl."));
        steve.chat("/td");
        assertTrue(messages(steve).contains("§fPomoc"));
        assertTrue(config().contains("language: pl"));

        // After the restart the lost-and-found answers to /otchlan with a Polish title, while
        // /void is no longer registered.
        restart(pluginYml());
        StandInPlayer alex = server.join("Alex", "world", false);
        alex.chat("/otchlan");
        assertTrue(console().contains("[Alex] opened §8[§6Otchłań§8 · §aOverworld§8]"));
        alex.chat("/void");
        assertTrue(messages(alex).contains("Unknown command"));
    }

    @Test
    void warningModeAnswersUnknownModesAndSavesKnownOnes() throws Exception {
        StandInPlayer steve = server.join("Steve", "world", true);
        steve.chat("/td warningmode loud");
        assertTrue(messages(steve).contains("Usage: /tidydrops warningmode <bossbar|chat|both>"));
        // Upper case is accepted and saved as "chat".
        steve.chat("/td warningmode CHAT");
        assertTrue(messages(steve).contains("Warning mode set to: chat"));
        assertTrue(config().contains("warning-mode: chat"));
    }

    @Test
    void everySubcommandChecksItsPermission() throws Exception {
        StandInPlayer steve = server.join("Steve", "world", false);
        String before = config();
        // Steve joined without operator rights, so each of the seven subcommands is refused. split
        // drops the trailing empty piece, so seven refusals give seven pieces, and the config
        // stays byte for byte the same.
        for (String sub : List.of("now", "reload", "info", "toggle", "setinterval end 5", "language pl",
                "warningmode chat")) {
            steve.chat("/td " + sub);
        }
        assertEquals(7, messages(steve).split("You don't have permission to do that.").length);
        assertEquals(before, config());

        // Without tidydrops.lostfound, /void is refused and nothing is opened.
        steve.setPermission("tidydrops.lostfound", false);
        steve.chat("/void");
        assertTrue(messages(steve).endsWith("§cYou don't have permission to do that."));
        assertFalse(console().contains("opened"));
    }

    @Test
    void tabCompletesByWhatIsTyped() {
        // An empty first word lists every subcommand in this order. Matching is by prefix
        // regardless of case ("R" gives reload), the second word of setinterval completes
        // dimensions, and its third completes minute suggestions that start with what is typed.
        assertEquals(List.of("now", "reload", "info", "toggle", "setinterval", "language", "warningmode"),
                complete(""));
        assertEquals(List.of("reload"), complete("R"));
        assertEquals(List.of("nether"), complete("zmienczasy n"));
        assertEquals(List.of("1", "10", "15"), complete("setinterval end 1"));
        assertEquals(List.of("pl"), complete("lang p"));
        assertEquals(List.of("bossbar", "both"), complete("warningmode b"));
        // info takes no argument, so nothing is offered; the void command completes nothing at
        // all.
        assertEquals(List.of(), complete("info x"));
        assertEquals(List.of(), server.getPluginCommand("void").tabComplete(server.console, "void", new String[]{""}));
    }
}
