// Stand-in for the Bukkit API's Player: a connected player, who also sends commands.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
}
