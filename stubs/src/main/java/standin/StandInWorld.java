// Stand-in for a world of the game server: its name, environment and the items dropped in it.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {
    private final String name;
    private final Environment environment;
    private final List<Entity> entities = new ArrayList<>();

    StandInWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        // Only entities added by drop are returned here, unlike a Bukkit server world, which
        // returns every entity of the class in its loaded chunks, including players and mobs.
        return entities.stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    /** Drops that many item entities, each with its own copy of the stack. */
    public void drop(ItemStack stack, int count) {
        for (int i = 0; i < count; i++) {
            entities.add(new DroppedItem(stack.clone()));
        }
    }

    private final class DroppedItem implements Item {
        private final ItemStack stack;

        DroppedItem(ItemStack stack) {
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public void remove() {
            entities.remove(this);
        }
    }
}
