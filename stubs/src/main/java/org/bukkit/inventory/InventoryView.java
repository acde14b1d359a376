// Stand-in for the Bukkit API's InventoryView: what a player sees, an opened inventory on top of
// their own; raw slots count through the top one, then the bottom one.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    Inventory getInventory(int rawSlot);

    int convertSlot(int rawSlot);

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    ItemStack getCursor();
}
