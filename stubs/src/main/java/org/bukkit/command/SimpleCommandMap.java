// Stand-in for the Bukkit API's SimpleCommandMap: finds a command by name or alias, runs it with
// the label and arguments, and asks it for completions.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        knownCommands.put(command.getName().toLowerCase(), command);

        for (String alias : command.getAliases()) {
            knownCommands.putIfAbsent(alias.toLowerCase(), command);
        }

        return command.register(this);
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command target = getCommand(words[0]);

        if (target == null) return false;

        target.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }

    /** A line without a space completes command names; otherwise the command completes its last argument. */
    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        String[] words = cmdLine.split(" ", -1);

        if (words.length == 1) {
            return knownCommands.keySet().stream().filter(name -> name.startsWith(words[0].toLowerCase()))
                    .sorted().map(name -> "/" + name).collect(Collectors.toList());
        }

        Command target = getCommand(words[0]);
        return target == null ? null : target.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
