/*
 * Tests the timed clearing of dropped items in each dimension. It checks that items vanish on the
 * interval tick into that dimension's lost-and-found page, opened with /void, and that a dimension
 * with no players keeps its items. It also covers how the countdown warning appears as a boss bar,
 * as chat lines or as both. Each test joins players into named worlds, drops stacks, advances the
 * shared server by ticks and then reads back entities, chat, the open inventory and the End's bar.
 * Tick counts follow the class comment, at 20 ticks a second.
 */
package com.landenor.tidydrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInWorld;

/** The End clears every 2 minutes (2400 ticks) by default; its warning starts at tick 1200. */
class ClearingTest extends ServerTest {
    /**
     * Captures the seconds of a chat countdown line; find() rather than matches() lets colour
     * codes or a prefix surround the text.
     */
    private static final Pattern WARNING = Pattern.compile("Clearing in (\\d+) seconds!");

    private BossBar endBar() {
        return plugin.getBossBar(World.Environment.THE_END);
    }

    /**
     * Keeps only the countdown lines, in the order they arrived, so "Clearing in 60 seconds!"
     * followed by "Clearing in 30 seconds!" gives [60, 30].
     */
    private static List<Integer> warnings(StandInPlayer player) {
        return player.getMessages().stream().map(WARNING::matcher).filter(Matcher::find)
                .map(matcher -> Integer.parseInt(matcher.group(1))).toList();
    }

    @Test
    void clearsADimensionOnItsIntervalIntoItsLostAndFoundAndRepeats() {
        StandInPlayer steve = server.join("Steve", "world_the_end", false);
        StandInWorld end = server.getWorld("world_the_end");
        // Three separate entities of 10 stone; the later /void expects them merged into one slot
        // of 30.
        end.drop(new ItemStack(Material.STONE, 10), 3);

        // One tick short of the 2400-tick clear, so all three items are still on the ground; the
        // next single tick triggers the clear.
        server.tick(2399);
        assertEquals(3, end.getEntitiesByClass(Item.class).size());
        server.tick(1);
        assertTrue(end.getEntitiesByClass(Item.class).isEmpty());
        assertTrue(messages(steve).contains("Removed §6§l3§r§a items from §5End"));
        assertTrue(messages(steve).contains("Next cleanup in: §6§l2 min"));
        steve.chat("/void");
        assertEquals(30, top(steve).getItem(0).getAmount());

        end.drop(new ItemStack(Material.DIRT), 1);
        // The next clear falls at tick 4800; 2400 + 2379 = 4779 still shows the stone, tick 4780
        // (20 ticks before the clear) empties the page, and 20 more ticks reach the clear that
        // stores the dirt.
        server.tick(2379);
        assertEquals(Material.STONE, top(steve).getItem(0).getType());
        server.tick(1);
        assertNull(top(steve).getItem(0), "emptied one second before the clear");
        server.tick(20);
        assertEquals(Material.DIRT, top(steve).getItem(0).getType());
    }

    @Test
    void aDimensionWithoutPlayersIsSkippedAndKeepsItsItems() {
        StandInPlayer steve = server.join("Steve", "world_nether", true);
        StandInWorld nether = server.getWorld("world_nether");
        nether.drop(new ItemStack(Material.STONE, 2), 1);
        // Clears the nether's 2-stone drop at once, so the page holds 2 before the later single
        // stone is dropped.
        steve.chat("/td now");
        nether.drop(new ItemStack(Material.STONE), 1);

        // With Steve away, the timed nether clear finds no player and leaves the later stone on
        // the ground; the page still holds only the earlier 2.
        server.move(steve, "world");
        server.tick(3600);
        assertEquals(1, nether.getEntitiesByClass(Item.class).size());
        server.move(steve, "world_nether");
        steve.chat("/void");
        assertEquals(2, top(steve).getItem(0).getAmount());
    }

    @Test
    void bossBarCountsDownOnlyInItsDimension() {
        StandInPlayer steve = server.join("Steve", "world_the_end", false);
        server.join("Alex", "world", false);

        // Tick 1199 is one tick before the warning starts at 1200, so the bar stays hidden.
        server.tick(1199);
        assertFalse(endBar().isVisible());
        server.tick(1);
        // Only the player in the End is on the End's bar; Alex in the overworld is left off.
        assertEquals(List.of(steve), endBar().getPlayers());
        assertEquals("⚠ [End] Clearing in: 60s", endBar().getTitle());
        assertEquals(1.0, endBar().getProgress());
        // 1200 + 1180 = 2380, one second before the clear, so the title reads 1s; 20 more ticks
        // reach 2400, where the bar is hidden and emptied.
        server.tick(1180);
        assertEquals("⚠ [End] Clearing in: 1s", endBar().getTitle());
        server.tick(20);
        assertFalse(endBar().isVisible());
        assertTrue(endBar().getPlayers().isEmpty());
    }

    @Test
    void bossBarIsGreenAbove30YellowTo15RedBelow() {
        server.join("Steve", "world_the_end", false);
        server.tick(1200);
        Map<String, BarColor> colours = new HashMap<>();
        // Samples the title and colour once a second from 60 down to 1, keyed by the title's
        // digits: "⚠ [End] Clearing in: 31s" becomes "31".
        for (int second = 60; second >= 1; second--) {
            colours.put(endBar().getTitle().replaceAll("\\D", ""), endBar().getColor());
            server.tick(20);
        }
        assertEquals(BarColor.GREEN, colours.get("31"));
        assertEquals(BarColor.YELLOW, colours.get("30"));
        assertEquals(BarColor.YELLOW, colours.get("16"));
        assertEquals(BarColor.RED, colours.get("15"));
        assertEquals(BarColor.RED, colours.get("1"));
    }

    @Test
    void chatModeSendsEachCheckpointLine() {
        StandInPlayer steve = server.join("Steve", "world_the_end", true);
        steve.chat("/td warningmode chat");

        // 1800 ticks is 600 past the warning start, leaving 30 seconds, so only the 60 and 30
        // checkpoints have been sent; the clear at 2400 completes the list.
        server.tick(1800);
        assertEquals(List.of(60, 30), warnings(steve));
        server.tick(600);
        assertEquals(List.of(60, 30, 15, 10, 5, 4, 3, 2, 1), warnings(steve));
        assertFalse(console().contains("boss bar"));
    }

    @Test
    void bothModeSendsAChatLineThenAt30AChatLineAndTheBar() {
        StandInPlayer steve = server.join("Steve", "world_the_end", true);
        steve.chat("/td warningmode both");

        // At 1799 only the 60-second line exists; the tick that leaves 30 seconds sends its chat
        // line and shows the bar together.
        server.tick(1799);
        assertEquals(List.of(60), warnings(steve));
        assertFalse(endBar().isVisible());
        server.tick(1);
        assertEquals(List.of(60, 30), warnings(steve));
        assertEquals("⚠ [End] Clearing in: 30s", endBar().getTitle());
        assertEquals(List.of(steve), endBar().getPlayers());
    }

    @Test
    void bossBarFollowsPlayersInAndOutOfItsDimension() {
        StandInPlayer steve = server.join("Steve", "world_the_end", false);
        StandInPlayer alex = server.join("Alex", "world", false);
        server.tick(1200);

        // Players who enter the End or join there while the warning runs are added in arrival
        // order; leaving the dimension or quitting removes them.
        server.move(alex, "world_the_end");
        StandInPlayer zoe = server.join("Zoe", "world_the_end", false);
        assertEquals(List.of(steve, alex, zoe), endBar().getPlayers());
        server.move(steve, "world");
        server.quit(zoe);
        assertEquals(List.of(alex), endBar().getPlayers());
    }

    @Test
    void aWarningOfAMinuteOrLessStartsAtOnceAndChatStartsAtTheFirstCheckpointThatFits() throws Exception {
        StandInPlayer steve = server.join("Steve", "world_the_end", true);
        // A one-minute interval puts the whole cycle inside the warning window, so the bar shows
        // 60s after a single tick.
        steve.chat("/td setinterval end 1");
        server.tick(1);
        assertEquals("⚠ [End] Clearing in: 60s", endBar().getTitle());

        // Calls the private countdown with 20 seconds left; the first checkpoint that fits is 15,
        // five seconds later, so nothing arrives at tick 99 and 15 arrives at tick 100.
        Method chatCountdown = TidyDrops.class.getDeclaredMethod("startChatCountdown", World.Environment.class, int.class);
        chatCountdown.setAccessible(true);
        chatCountdown.invoke(plugin, World.Environment.THE_END, 20);
        server.tick(99);
        assertTrue(warnings(steve).isEmpty());
        server.tick(1);
        assertEquals(List.of(15), warnings(steve));
    }
}
