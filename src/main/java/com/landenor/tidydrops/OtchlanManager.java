/*
 * Keeps items in per-dimension, multi-page chest GUIs and stops players from disturbing the GUIs'
 * navigation row. Each World.Environment owns a list of 54-slot inventories: the first 45 slots
 * hold items, and the bottom row holds a previous arrow, a page-info book, a next arrow and filler
 * panes. addItems merges items into matching stacks on any page, then into empty slots, then onto
 * a new page; clearEnv empties storage and shrinks the list back to one page. openGUI opens page
 * one for the player's current dimension. The click and drag handlers recognize pages by their
 * OtchlanHolder, turn arrow clicks into page changes and route shift-clicks into storage slots.
 */
package com.landenor.tidydrops;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class OtchlanManager implements Listener {

    /**
     * A double chest of rows of nine. Slots 0–44 are storage and 45–53 are the navigation row;
     * SLOT_PREV, SLOT_INFO and SLOT_NEXT are that row's left end, middle and right end.
     */
    private static final int GUI_SIZE     = 54;
    private static final int STORAGE_SLOTS = 45;
    private static final int SLOT_PREV    = 45;
    private static final int SLOT_INFO    = 49;
    private static final int SLOT_NEXT    = 53;

    /**
     * Set as the holder of every page, so event handlers can recognize these GUIs by type and
     * learn which dimension and page is open. pageIndex is fixed at creation and matches the
     * page's position in its list, because pages are only appended at the end or cut back to index
     * 0.
     */
    private static class OtchlanHolder implements InventoryHolder {
        private final World.Environment env;
        private final int    pageIndex;
        /**
         * Filled in by buildPage right after createInventory, because the inventory can only be
         * created once the holder exists; it is null until then.
         */
        private       Inventory inventory;

        OtchlanHolder(World.Environment env, int pageIndex) {
            this.env       = env;
            this.pageIndex = pageIndex;
        }

        World.Environment getEnv()        { return env; }
        int               getPageIndex()  { return pageIndex; }

        @Override public Inventory getInventory()               { return inventory; }
        void setInventory(Inventory inventory) { this.inventory = inventory; }
    }

    private final TidyDrops plugin;
    /**
     * One page list per environment, in the order players page through. The constructor, clearEnv
     * and openGUI each ensure a list has at least one page.
     */
    private final Map<World.Environment, List<Inventory>> pagesByEnv = new EnumMap<>(World.Environment.class);

    public OtchlanManager(TidyDrops plugin) {
        this.plugin = plugin;
        // Every environment value gets a single empty page up front, so addItems and openGUI find
        // a list for any dimension.
        for (World.Environment env : World.Environment.values()) {
            List<Inventory> pages = new ArrayList<>();
            pages.add(buildPage(env, 0));
            pagesByEnv.put(env, pages);
        }
    }

    // ── item storage ──────────────────────────────────────────────────────────

    public void addItems(List<ItemStack> items, World.Environment env) {
        // A missing list makes the whole batch be ignored.
        List<Inventory> pages = pagesByEnv.get(env);
        if (pages == null) return;

        for (ItemStack incoming : items) {
            // Null and air entries are skipped. Every other entry is cloned, so the stored stack
            // is a separate object from the caller's.
            if (incoming == null || incoming.getType() == Material.AIR) continue;
            ItemStack item = incoming.clone();

            // The labeled block lets a finished item jump straight to the next incoming one.
            // Merging comes first, across all pages: e.g. 10 cobblestone meeting a stack of 60
            // with a limit of 64 adds 4, leaving 6 to place in the first empty slot.
            outer:
            {
                // Try to stack with an existing matching stack
                for (Inventory page : pages) {
                    for (int i = 0; i < STORAGE_SLOTS; i++) {
                        ItemStack existing = page.getItem(i);
                        if (existing == null || existing.getType() == Material.AIR) continue;
                        if (!existing.isSimilar(item)) continue;
                        if (existing.getAmount() >= existing.getMaxStackSize()) continue;
                        int space = existing.getMaxStackSize() - existing.getAmount();
                        int toAdd = Math.min(space, item.getAmount());
                        existing.setAmount(existing.getAmount() + toAdd);
                        item.setAmount(item.getAmount() - toAdd);
                        if (item.getAmount() <= 0) break outer;
                    }
                }

                // Also catches an item whose amount was already zero and found no partial stack to
                // break on, so it never takes an empty slot.
                if (item.getAmount() <= 0) break outer;

                // Place in the first available empty slot
                boolean placed = false;
                for (Inventory page : pages) {
                    for (int i = 0; i < STORAGE_SLOTS; i++) {
                        ItemStack existing = page.getItem(i);
                        // The whole remainder goes into the first empty storage slot found,
                        // scanning pages in order and slots 0–44 within each.
                        if (existing == null || existing.getType() == Material.AIR) {
                            page.setItem(i, item);
                            placed = true;
                            break;
                        }
                    }
                    if (placed) break;
                }

                if (!placed) {
                    // All pages full — create a new one
                    Inventory newPage = buildPage(env, pages.size());
                    pages.add(newPage);
                    newPage.setItem(0, item);
                    // Earlier pages were built showing fewer total pages and an inactive next
                    // arrow, so every page's nav row is rebuilt with the new total.
                    refreshNavRows(env);
                }
            }
        }
    }

    public void clearEnv(World.Environment env) {
        List<Inventory> pages = pagesByEnv.get(env);
        // With no list yet, a fresh single page is installed and there is nothing to clear.
        if (pages == null || pages.isEmpty()) {
            List<Inventory> fresh = new ArrayList<>();
            fresh.add(buildPage(env, 0));
            pagesByEnv.put(env, fresh);
            return;
        }

        // Only storage slots are emptied; the navigation row stays on each page.
        for (Inventory page : pages) {
            for (int i = 0; i < STORAGE_SLOTS; i++) {
                page.setItem(i, null);
            }
        }

        // Shrink back to 1 page; players viewing a removed page are moved to the first one
        if (pages.size() > 1) {
            // The removed pages are copied into a new list first, because a subList is a view and
            // would be empty once its range is cleared from pages.
            List<Inventory> extraPages = new ArrayList<>(pages.subList(1, pages.size()));
            pages.subList(1, pages.size()).clear();

            Inventory firstPage = pages.get(0);
            for (Inventory removedPage : extraPages) {
                // Anyone still viewing a dropped page is reopened on page one, e.g. a player on
                // page 3 lands on page 1.
                for (Player viewer : Bukkit.getOnlinePlayers()) {
                    if (viewer.getOpenInventory().getTopInventory().equals(removedPage)) {
                        viewer.openInventory(firstPage);
                    }
                }
            }
        }

        // Rebuilds the remaining page's nav row so it reads Page 1/1 with a gray next arrow.
        refreshNavRows(env);
    }

    // ── GUI ───────────────────────────────────────────────────────────────────

    public void openGUI(Player player) {
        // The dimension comes from the player's current world, so the same call shows different
        // contents in the overworld and the nether. The first page is the one that opens.
        World.Environment env = player.getWorld().getEnvironment();
        List<Inventory> pages = pagesByEnv.get(env);
        if (pages == null || pages.isEmpty()) {
            pages = new ArrayList<>();
            pages.add(buildPage(env, 0));
            pagesByEnv.put(env, pages);
        }
        player.openInventory(pages.get(0));
    }

    private void openPage(Player player, World.Environment env, int pageIndex) {
        List<Inventory> pages = pagesByEnv.get(env);
        // Out-of-range targets are ignored, so the previous arrow on page one and the next arrow
        // on the last page do nothing.
        if (pages == null || pageIndex < 0 || pageIndex >= pages.size()) return;
        player.openInventory(pages.get(pageIndex));
    }

    private Inventory buildPage(World.Environment env, int pageIndex) {
        OtchlanHolder holder = new OtchlanHolder(env, pageIndex);
        // The title is computed once here from the language at creation time. A later language
        // change does not retitle existing pages, though nav labels follow it whenever applyNav
        // runs again.
        Inventory inv = Bukkit.createInventory(holder, GUI_SIZE, buildTitle(env));
        holder.setInventory(inv);
        // Assumes the new page is the last one, so the total is pageIndex + 1; addItems refreshes
        // the other pages after appending one.
        applyNav(inv, pageIndex, pageIndex + 1);
        return inv;
    }

    private void refreshNavRows(World.Environment env) {
        List<Inventory> pages = pagesByEnv.get(env);
        if (pages == null) return;
        int total = pages.size();
        for (int i = 0; i < total; i++) applyNav(pages.get(i), i, total);
    }

    /**
     * The arrows are placed on every page: active ones get a yellow name and inactive ones gray.
     * For page index 1 of 3 total, both arrows are yellow and the book reads Page 2/3.
     */
    private void applyNav(Inventory inv, int pageIndex, int totalPages) {
        inv.setItem(SLOT_PREV, navItem(Material.ARROW, pageIndex > 0,
                Lang.t("otchlan_prev_page")));
        inv.setItem(SLOT_INFO, navItem(Material.BOOK, false,
                Lang.t("otchlan_page_info", pageIndex + 1, totalPages)));
        inv.setItem(SLOT_NEXT, navItem(Material.ARROW, pageIndex < totalPages - 1,
                Lang.t("otchlan_next_page")));

        // A filler built with an empty label, so it has no custom name, fills the six nav slots
        // that are not arrows or the book.
        ItemStack filler = navItem(Material.GRAY_STAINED_GLASS_PANE, false, "");
        for (int slot = STORAGE_SLOTS; slot < GUI_SIZE; slot++) {
            if (slot != SLOT_PREV && slot != SLOT_INFO && slot != SLOT_NEXT) {
                inv.setItem(slot, filler);
            }
        }
    }

    private ItemStack navItem(Material material, boolean active, String label) {
        ItemStack item = new ItemStack(material);
        // An empty label skips the item meta entirely, and a null meta also leaves the item
        // unnamed.
        if (!label.isEmpty()) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName((active ? ChatColor.YELLOW : ChatColor.GRAY) + label);
                item.setItemMeta(meta);
            }
        }
        return item;
    }

    private String buildTitle(World.Environment env) {
        // Any environment other than the three named cases gets a gray Other label.
        String envName = switch (env) {
            case NETHER  -> ChatColor.RED + "Nether";
            case THE_END -> ChatColor.DARK_PURPLE + "End";
            case NORMAL  -> ChatColor.GREEN + "Overworld";
            default      -> ChatColor.GRAY + "Other";
        };
        return ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + Lang.t("otchlan_gui_name") + ChatColor.DARK_GRAY + " · " + envName + ChatColor.DARK_GRAY + "]";
    }

    // ── event handlers ────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory topInv = event.getView().getTopInventory();
        // Views whose top inventory lacks an OtchlanHolder are ignored, as are clicks by
        // non-player entities.
        if (!(topInv.getHolder() instanceof OtchlanHolder holder)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // A double-click gathers similar stacks from the whole view, nav row included, so it is
        // cancelled when the cursor matches a nav item such as the unnamed filler pane.
        if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR && event.getCursor() != null) {
            for (int slot = STORAGE_SLOTS; slot < GUI_SIZE; slot++) {
                if (event.getCursor().isSimilar(topInv.getItem(slot))) {
                    event.setCancelled(true);
                    return;
                }
            }
        }

        // A null clicked inventory counts as not the top one and goes to the else branch.
        boolean clickedTop = event.getClickedInventory() != null
                && event.getClickedInventory().equals(topInv);

        if (clickedTop) {
            int slot = event.getSlot();
            // getSlot is the index inside the clicked inventory, so 45–53 here is exactly the nav
            // row. Every click there is cancelled, and only the two arrows act on it; clicks in
            // 0–44 keep vanilla behavior.
            if (slot >= STORAGE_SLOTS) {
                event.setCancelled(true);
                if (slot == SLOT_PREV) {
                    openPage(player, holder.getEnv(), holder.getPageIndex() - 1);
                } else if (slot == SLOT_NEXT) {
                    openPage(player, holder.getEnv(), holder.getPageIndex() + 1);
                }
            }
        } else {
            // Only shift-clicks from the player's own inventory are taken over; other
            // bottom-inventory clicks proceed normally.
            if (event.getClick().isShiftClick()) {
                handleShiftClickIntoTop(event, topInv);
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory topInv = event.getView().getTopInventory();
        if (!(topInv.getHolder() instanceof OtchlanHolder)) return;
        for (int rawSlot : event.getRawSlots()) {
            // Raw slots 0–53 belong to the top GUI in this view, so 45–53 is the nav row; a drag
            // touching any of them is cancelled as a whole.
            if (rawSlot < GUI_SIZE && rawSlot >= STORAGE_SLOTS) {
                event.setCancelled(true);
                return;
            }
        }
        // Drags within storage slots are allowed
    }

    private void handleShiftClickIntoTop(InventoryClickEvent event, Inventory topInv) {
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // The vanilla move is cancelled and redone by hand so nothing lands in the nav row. Only
        // the storage slots of the page being viewed are used, never other pages.
        event.setCancelled(true);
        ItemStack remaining = clicked.clone();

        // Try stacking with matching items
        for (int i = 0; i < STORAGE_SLOTS && remaining.getAmount() > 0; i++) {
            ItemStack existing = topInv.getItem(i);
            if (existing == null || existing.getType() == Material.AIR) continue;
            if (!existing.isSimilar(remaining)) continue;
            if (existing.getAmount() >= existing.getMaxStackSize()) continue;
            int space = existing.getMaxStackSize() - existing.getAmount();
            int toAdd = Math.min(space, remaining.getAmount());
            existing.setAmount(existing.getAmount() + toAdd);
            remaining.setAmount(remaining.getAmount() - toAdd);
        }

        // Fill empty slots
        for (int i = 0; i < STORAGE_SLOTS && remaining.getAmount() > 0; i++) {
            ItemStack existing = topInv.getItem(i);
            if (existing == null || existing.getType() == Material.AIR) {
                topInv.setItem(i, remaining.clone());
                remaining.setAmount(0);
            }
        }

        int moved = clicked.getAmount() - remaining.getAmount();
        // If the page had neither a stack with room nor an empty slot, nothing moved and the
        // player's stack is left as it was.
        if (moved <= 0) return;

        // The source slot is emptied when everything fit; otherwise it gets a copy of the original
        // holding only the unplaced amount.
        if (remaining.getAmount() <= 0) {
            event.setCurrentItem(null);
        } else {
            ItemStack leftover = clicked.clone();
            leftover.setAmount(remaining.getAmount());
            event.setCurrentItem(leftover);
        }
    }
}
