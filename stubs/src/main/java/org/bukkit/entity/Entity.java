// Stand-in for the Bukkit API's Entity: something in a world that can be removed from it.
package org.bukkit.entity;

import org.bukkit.World;

public interface Entity {
    World getWorld();

    void remove();
}
