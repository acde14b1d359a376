// Stand-in for the Bukkit API's Inventory: numbered slots of item stacks and their holder.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    /** The stack in the slot itself, not a copy, or null for an empty slot. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    InventoryHolder getHolder();
}
