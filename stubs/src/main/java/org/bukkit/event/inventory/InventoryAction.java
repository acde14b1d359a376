// Stand-in for the Bukkit API's InventoryAction: what a click would do if nothing cancels it.
package org.bukkit.event.inventory;

public enum InventoryAction {
    SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY, COLLECT_TO_CURSOR
}
