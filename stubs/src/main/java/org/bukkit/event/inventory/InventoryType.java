// Stand-in for the Bukkit API's InventoryType, here only for its SlotType.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST;

    public enum SlotType {
        CONTAINER
    }
}
