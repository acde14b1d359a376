// Stand-in for the game server's inventories (chests and a player's own): slots that keep their
// stacks and their holder. getItem hands the stack in the slot, as the game's does; setItem stores a copy.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /**
     * Moves a stack in as the game's shift-click does: onto similar stacks that have room, then into
     * the first empty slot. Returns what didn't fit, or null.
     */
    ItemStack addItem(ItemStack stack) {
        ItemStack rest = stack.clone();

        for (ItemStack existing : items) {
            if (rest.getAmount() <= 0) return null;
            if (!rest.isSimilar(existing)) continue;
            int moved = Math.min(rest.getAmount(), Math.max(0, existing.getMaxStackSize() - existing.getAmount()));
            existing.setAmount(existing.getAmount() + moved);
            rest.setAmount(rest.getAmount() - moved);
        }

        for (int slot = 0; slot < items.length && rest.getAmount() > 0; slot++) {
            if (items[slot] == null) {
                setItem(slot, rest);
                return null;
            }
        }

        return rest.getAmount() > 0 ? rest : null;
    }

    static String describe(ItemStack item) {
        String name = item.getItemMeta() != null && item.getItemMeta().hasDisplayName()
                ? " \"" + item.getItemMeta().getDisplayName() + "\"" : "";
        return item.getType() + " x" + item.getAmount() + name;
    }

    /** The title, then each row of nine slots that holds anything, as "slot TYPE xAMOUNT "name"". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title);

        for (int row = 0; row * 9 < items.length; row++) {
            List<String> filled = new ArrayList<>();
            for (int slot = row * 9; slot < Math.min(items.length, row * 9 + 9); slot++) {
                if (items[slot] != null) filled.add(slot + " " + describe(items[slot]));
            }
            if (!filled.isEmpty()) text.append("\n    ").append(String.join(" | ", filled));
        }

        return text.toString();
    }
}
