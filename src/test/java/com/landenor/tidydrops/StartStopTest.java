/*
 * Checks a full start and stop from plugin.yml. Start-up writes the default bossbar warning mode
 * and answers help under both command names. /void opens the English lost-and-found, while
 * /otchlan is unknown, and the timers are scheduled. Stopping the server cancels every task, hides
 * and empties the End's bar and logs the disabled line.
 */
package com.landenor.tidydrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.World;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class StartStopTest extends ServerTest {

    @Test
    void enablesFromPluginYmlWithItsCommandsAndDisablesEveryTimer() throws Exception {
        assertTrue(config().contains("warning-mode: bossbar"));

        server.console("tidydrops");
        server.console("td");
        // One help reply per command name gives two occurrences of "Help".
        assertEquals(2, console().split("Help").length - 1);

        StandInPlayer steve = server.join("Steve", "world", false);
        steve.chat("/void");
        assertTrue(console().contains("[Steve] opened §8[§6Lost & Found§8 · §aOverworld§8]"));
        steve.chat("/otchlan");
        assertTrue(messages(steve).contains("Unknown command"));

        // The tick counter and, for each dimension, its timer and the first cycle's steps.
        assertTrue(server.getScheduler().pendingTasks() >= 10);
        server.join("Alex", "world_the_end", false);
        // 1300 ticks pass the 1200-tick warning start, so the End's bar is visible before the
        // stop.
        server.tick(1300);
        assertTrue(plugin.getBossBar(World.Environment.THE_END).isVisible());

        server.stop();
        assertEquals(0, server.getScheduler().pendingTasks());
        assertFalse(plugin.getBossBar(World.Environment.THE_END).isVisible());
        assertTrue(plugin.getBossBar(World.Environment.THE_END).getPlayers().isEmpty());
        assertTrue(console().contains("[INFO] [TidyDrops] TidyDrops has been disabled!"));
    }
}
