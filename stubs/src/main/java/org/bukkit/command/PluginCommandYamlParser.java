// Stand-in for the Bukkit API's PluginCommandYamlParser: the commands that plugin.yml declares.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * Reads only aliases; Bukkit's parser also sets each command's description, usage and permission.
 */
public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();

        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");

            if (aliases instanceof List<?> list) {
                list.forEach(alias -> command.getAliases().add(alias.toString()));
            } else if (aliases != null) {
                command.getAliases().add(aliases.toString());
            }

            commands.add(command);
        }

        return commands;
    }
}
