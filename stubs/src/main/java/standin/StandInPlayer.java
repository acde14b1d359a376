// Stand-in for a player connected to the game server: their world, messages, permissions, own
// inventory (36 slots), open view and cursor. click and drag fire the events the game fires and, where
// no listener cancels them, do what the game does.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final StandInInventory inventory;
    private World world;
    private InventoryView view;
    private ItemStack cursor;

    StandInPlayer(StandInServer server, String name, World world, boolean op) {
        this.server = server;
        this.name = name;
        this.world = world;
        this.op = op;
        this.inventory = new StandInInventory(null, 36, name + "'s inventory");
        // With nothing opened, a player looks at their crafting grid above their own inventory.
        this.view = new View(new StandInInventory(null, 5, "Crafting"));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public World getWorld() {
        return world;
    }

    void setWorld(World world) {
        this.world = world;
    }

    @Override
    public void remove() {
        server.quit(this);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + message);
    }

    public List<String> getMessages() {
        return messages;
    }

    /** Set for this player, else plugin.yml's default for the permission. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : server.permissionDefault(permission, op);
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        // Opening fires no InventoryOpenEvent here, and no InventoryCloseEvent for the view it
        // replaces; the game's server fires both, and a listener can cancel the open.
        view = new View(top);
        server.print("[" + name + "] opened " + top);
        return view;
    }

    /** The player types a command line, with or without its slash. */
    public void chat(String commandLine) {
        server.dispatch(this, commandLine);
    }

    public void click(int rawSlot, boolean shift) {
        InventoryView clicked = view;
        String[] before = snapshot();
        // Every click is reported with SlotType.CONTAINER, and every plain click as
        // SWAP_WITH_CURSOR, even with an empty slot or cursor; the game chooses the slot type
        // (such as QUICKBAR for the hotbar) and the action (such as PICKUP_ALL) from the slot and
        // what it holds.
        InventoryClickEvent event = new InventoryClickEvent(clicked, InventoryType.SlotType.CONTAINER, rawSlot,
                shift ? ClickType.SHIFT_LEFT : ClickType.LEFT,
                shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.SWAP_WITH_CURSOR);
        server.getPluginManager().callEvent(event);

        if (!event.isCancelled()) {
            ItemStack item = clicked.getItem(rawSlot);
            if (!shift) {
                clicked.setItem(rawSlot, cursor);
                cursor = item;
            } else if (item != null) {
                Inventory other = clicked.getInventory(rawSlot) == clicked.getTopInventory()
                        ? clicked.getBottomInventory() : clicked.getTopInventory();
                clicked.setItem(rawSlot, ((StandInInventory) other).addItem(item));
            }
        }

        if (view == clicked) report(before);
    }

    /** The second click of a double-click: gathers stacks similar to the cursor's from the view onto it. */
    public void doubleClick(int rawSlot) {
        String[] before = snapshot();
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, rawSlot,
                ClickType.DOUBLE_CLICK, InventoryAction.COLLECT_TO_CURSOR);
        server.getPluginManager().callEvent(event);

        int slots = view.getTopInventory().getSize() + inventory.getSize();
        for (int slot = 0; !event.isCancelled() && cursor != null && slot < slots; slot++) {
            ItemStack item = view.getItem(slot);
            if (item == null || !item.isSimilar(cursor)) continue;
            int taken = Math.min(item.getAmount(), cursor.getMaxStackSize() - cursor.getAmount());
            cursor.setAmount(cursor.getAmount() + taken);
            item.setAmount(item.getAmount() - taken);
            view.setItem(slot, item);
        }

        report(before);
    }

    /** Spreads the cursor stack evenly over the slots that are empty or hold a similar stack. */
    public void drag(int... rawSlots) {
        if (cursor == null) {
            server.print("[" + name + "] has nothing on the cursor to drag");
            return;
        }

        Map<Integer, ItemStack> slots = new LinkedHashMap<>();
        for (int rawSlot : rawSlots) {
            ItemStack existing = view.getItem(rawSlot);
            if (existing == null || existing.isSimilar(cursor)) slots.put(rawSlot, existing);
        }

        int each = slots.isEmpty() ? 0 : cursor.getAmount() / slots.size();
        slots.replaceAll((rawSlot, existing) -> {
            ItemStack placed = cursor.clone();
            // A slot's new amount is not capped here at the stack's maximum size, so a slot can
            // hold more than a full stack; in the game a slot is filled only up to that maximum
            // and the rest stays on the cursor.
            placed.setAmount(each + (existing == null ? 0 : existing.getAmount()));
            return placed;
        });

        ItemStack newCursor = cursor.clone();
        newCursor.setAmount(cursor.getAmount() - each * slots.size());
        String[] before = snapshot();
        InventoryDragEvent event = new InventoryDragEvent(view, newCursor.getAmount() > 0 ? newCursor : null,
                cursor, false, slots);
        server.getPluginManager().callEvent(event);

        if (!event.isCancelled()) {
            event.getNewItems().forEach(view::setItem);
            cursor = event.getCursor();
        }

        report(before);
    }

    private String[] snapshot() {
        return new String[]{view.getTopInventory().toString(), inventory.toString(),
                "cursor: " + (cursor == null ? "empty" : StandInInventory.describe(cursor))};
    }

    /** Prints what the last click or drag changed: the open inventory, the player's own, the cursor. */
    private void report(String[] before) {
        String[] after = snapshot();
        for (int i = 0; i < after.length; i++) {
            if (!after[i].equals(before[i])) server.print("[" + name + "] " + after[i]);
        }
    }

    private final class View implements InventoryView {
        private final Inventory top;

        View(Inventory top) {
            this.top = top;
        }

        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public Inventory getBottomInventory() {
            return inventory;
        }

        @Override
        public HumanEntity getPlayer() {
            return StandInPlayer.this;
        }

        @Override
        public Inventory getInventory(int rawSlot) {
            if (rawSlot < 0) return null;
            return rawSlot < top.getSize() ? top : inventory;
        }

        @Override
        public int convertSlot(int rawSlot) {
            // Bottom raw slots map straight to indices 0 to 35 here, so raw slot top size + 0 is
            // index 0. The game's convertSlot puts the three upper rows first, so that raw slot is
            // the player's index 9, and the hotbar (indices 0 to 8) comes last.
            return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
        }

        @Override
        public ItemStack getItem(int slot) {
            return getInventory(slot).getItem(convertSlot(slot));
        }

        @Override
        public void setItem(int slot, ItemStack item) {
            getInventory(slot).setItem(convertSlot(slot), item);
        }

        @Override
        public ItemStack getCursor() {
            return cursor;
        }
    }
}
