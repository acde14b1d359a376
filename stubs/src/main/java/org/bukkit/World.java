// Stand-in for the Bukkit API's World: a loaded world, its environment and its entities.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Entity;

public interface World {
    String getName();

    Environment getEnvironment();

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
