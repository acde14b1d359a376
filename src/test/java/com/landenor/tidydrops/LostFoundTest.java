/*
 * Tests the paged lost-and-found inventory. Each 54-slot page has 45 storage slots and a locked
 * bottom row holding a previous arrow at 45, a page label at 49, a next arrow at 53 and grey panes
 * between. Cleared stacks fill pages in order and merge onto similar stacks on any page. Emptying
 * the store shrinks it back to one page. The tests also cover which clicks, drags and shift-clicks
 * go through. Before each test Steve joins the overworld, and clearAndOpen drops items, clears
 * them with /td now and opens page 1.
 */
package com.landenor.tidydrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Steve, an operator in the overworld; raw slots 0-53 are the page, 54-89 his own inventory. */
class LostFoundTest extends ServerTest {
    /**
     * Set afresh before each test; the test server is restarted per test, so no player carries
     * over.
     */
    private StandInPlayer steve;

    @BeforeEach
    void joinSteve() {
        steve = server.join("Steve", "world", true);
    }

    /** Drops the stacks in the overworld, clears them with /td now and opens page 1. */
    private Inventory clearAndOpen(ItemStack stack, int stacks) {
        server.getWorld("world").drop(stack, stacks);
        steve.chat("/td now");
        steve.chat("/void");
        return top(steve);
    }

    @Test
    void opensPageOneOfThePlayersDimensionForPlayersOnly() {
        server.move(steve, "world_nether");
        steve.chat("/void");
        assertTrue(console().contains("[Steve] opened §8[§6Lost & Found§8 · §cNether§8]"));

        server.console("void");
        assertTrue(console().contains("Only a player can open the Lost & Found."));
    }

    @Test
    void fiftyStacksFillPageOneThenPageTwoWithItsNavigationRow() {
        // 50 full stacks put 45 on page 1 and 5 on page 2. An arrow is yellow (§e) only when it
        // can turn to another page, and grey (§7) otherwise.
        Inventory page = clearAndOpen(new ItemStack(Material.STONE, 64), 50);
        for (int slot = 0; slot < 45; slot++) {
            assertEquals(64, page.getItem(slot).getAmount());
        }
        assertEquals("§7« Previous Page", name(page, 45));
        assertEquals("§7Page 1/2", name(page, 49));
        assertEquals("§eNext Page »", name(page, 53));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, page.getItem(46).getType());

        // The yellow next arrow opens page 2 as a separate inventory.
        steve.click(53, false);
        Inventory second = top(steve);
        assertEquals(5, IntStream.range(0, 45).filter(slot -> second.getItem(slot) != null).count());
        assertEquals("§e« Previous Page", name(second, 45));
        assertEquals("§7Page 2/2", name(second, 49));
        assertEquals("§7Next Page »", name(second, 53));
    }

    @Test
    void stacksOntoSimilarStacksOnAnyPageBeforeTakingASlot() {
        // Page 1 is full of dirt, so the 10 stone start page 2, and the 20 stone merge onto it to
        // make 30 instead of taking slot 1. The label on page 1 shows 1/2 as well.
        Inventory page = clearAndOpen(new ItemStack(Material.DIRT, 64), 45);
        server.getWorld("world").drop(new ItemStack(Material.STONE, 10), 1);
        steve.chat("/td now");
        server.getWorld("world").drop(new ItemStack(Material.STONE, 20), 1);
        steve.chat("/td now");

        steve.click(53, false);
        assertEquals(30, top(steve).getItem(0).getAmount());
        assertNull(top(steve).getItem(1));
        assertEquals("§7Page 2/2", name(top(steve), 49));
        assertEquals("§7Page 1/2", name(page, 49));
    }

    @Test
    void emptyingShrinksToOnePageAndMovesItsViewersToPageOne() {
        Inventory page = clearAndOpen(new ItemStack(Material.STONE, 64), 46);
        steve.click(53, false);
        // Steve views page 2 of two. The overworld's 10-minute cycle is 12000 ticks, and the store
        // is emptied one second before the clear, so he is moved back to the same page-1 object,
        // now 1/1 with a grey next arrow.
        server.tick(12000 - 20);
        assertSame(page, top(steve));
        assertNull(page.getItem(0));
        assertEquals("§7Page 1/1", name(page, 49));
        assertEquals("§7Next Page »", name(page, 53));
    }

    @Test
    void yellowArrowsTurnPagesAndTheWholeBottomRowIsLocked() {
        Inventory page = clearAndOpen(new ItemStack(Material.STONE, 64), 46);
        // The grey previous arrow and a filler pane ignore clicks; the pane stays in place and the
        // page does not change.
        steve.click(45, false);
        steve.click(47, false);
        assertSame(page, top(steve));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, page.getItem(47).getType());

        steve.click(53, false);
        Inventory second = top(steve);
        // On the last page the next arrow is grey and does nothing; the yellow previous arrow
        // returns to the very same page-1 inventory.
        steve.click(53, false);
        assertSame(second, top(steve));
        steve.click(45, false);
        assertSame(page, top(steve));
    }

    @Test
    void storageSlotsPassClicksAndDragsButADragOntoTheNavRowIsCancelled() {
        // Only panes like the unnamed filler may be dragged onto the nav row.
        Inventory page = clearAndOpen(new ItemStack(Material.GRAY_STAINED_GLASS_PANE, 2), 1);
        // A plain click in a storage slot picks up the 2 panes, leaving the slot empty.
        steve.click(0, false);
        assertNull(page.getItem(0));

        // A drag touching slot 46 is cancelled as a whole: slot 10 stays empty and 46 still holds
        // its single filler pane. Using panes means a drag that went through would have raised 46
        // to 2.
        steve.drag(10, 46);
        assertNull(page.getItem(10));
        assertEquals(1, page.getItem(46).getAmount());

        // A drag over two storage slots spreads the 2 held panes one to each.
        steve.drag(10, 11);
        assertEquals(1, page.getItem(10).getAmount());
        assertEquals(1, page.getItem(11).getAmount());
    }

    @Test
    void shiftClicksMoveStacksOutOfAndIntoThePage() {
        Inventory page = clearAndOpen(new ItemStack(Material.STONE, 64), 1);
        // A shift-click on the page moves the stack to Steve's first own slot; raw slot 54 is that
        // own slot 0, so a shift-click there moves it back.
        steve.click(0, true);
        assertNull(page.getItem(0));
        Inventory own = steve.getOpenInventory().getBottomInventory();
        assertEquals(64, own.getItem(0).getAmount());

        steve.click(54, true);
        assertEquals(64, page.getItem(0).getAmount());
        assertNull(own.getItem(0));
    }

    @Test
    void shiftClickIntoAFullPageMovesWhatFitsAndLeavesTheRest() {
        // 44 dirt stacks and then a 60-stone stack fill slots 0-44. A shift-click with 64 stone
        // from own slot 5 (raw 59) tops slot 44 up by 4 to 64, finds no free slot, and leaves 60
        // behind.
        server.getWorld("world").drop(new ItemStack(Material.DIRT, 64), 44);
        Inventory page = clearAndOpen(new ItemStack(Material.STONE, 60), 1);
        steve.getOpenInventory().getBottomInventory().setItem(5, new ItemStack(Material.STONE, 64));

        steve.click(54 + 5, true);
        assertEquals(64, page.getItem(44).getAmount());
        assertEquals(60, steve.getOpenInventory().getBottomInventory().getItem(5).getAmount());
    }
}
