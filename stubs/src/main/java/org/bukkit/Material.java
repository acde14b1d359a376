// Stand-in for the Bukkit API's Material: the few item types used here, each with its stack size.
package org.bukkit;

public enum Material {
    AIR(0), STONE, DIRT, COBBLESTONE, DIAMOND, ENDER_PEARL(16), DIAMOND_SWORD(1),
    ARROW, BOOK, GRAY_STAINED_GLASS_PANE;

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
