// Stand-in for the game server that loads and runs plug-ins: three worlds, players, the command map,
// a main loop of 20 ticks a second and a console on standard input and output. Besides console
// commands, the console takes lines that stand for what players and the game do (see HELP).
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
    static final String HELP = String.join("\n",
            "Console lines (any other line runs as a console command, such as: td info):",
            "  join <player> [world] [op]                 a player joins (world, world_nether, world_the_end)",
            "  move <player> <world>                      the player moves to another world",
            "  quit <player>                              the player leaves",
            "  drop <world> <MATERIAL> [amount] [stacks]  item stacks are dropped on the ground",
            "  as <player> <command>                      the player types a command, such as: as Steve /void",
            "  click <player> <raw slot> [shift|double]   the player clicks a slot of their open view",
            "  drag <player> <raw slot>...                the player drags the stack on their cursor over slots",
            "  perm <player> <permission> <true|false>    sets a permission for that player",
            "  tab <command>                              completes a command line, such as: tab td set",
            "  help                                       this list",
            "  stop                                       disables the plug-ins and exits");
    private static final Logger LOG = Logger.getLogger("Server");
    private static final String ANSI_CODES = "0123456789abcdefklmnor";
    private static final String[] ANSI = {"0;30", "0;34", "0;32", "0;36", "0;31", "0;35", "0;33", "0;37",
            "0;90", "0;94", "0;92", "0;96", "0;91", "0;95", "0;93", "0;97", "5", "1", "9", "4", "3", "0"};

    // Read by reflection, as plug-ins do on the game's own server.
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final List<World> worlds = List.of(new StandInWorld("world", World.Environment.NORMAL),
            new StandInWorld("world_nether", World.Environment.NETHER),
            new StandInWorld("world_the_end", World.Environment.THE_END));
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final File directory;
    private final PrintStream out;
    private final boolean ansi;

    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    /** A server in that folder (plug-in data goes to plugins/NAME/ there), printing its console to out. */
    public StandInServer(File directory, PrintStream out, boolean ansi) {
        this.directory = directory;
        this.out = out;
        this.ansi = ansi;
        Bukkit.setServer(this);
        ModrinthStandIn.route();
        LogManager.getLogManager().reset();
        Logger.getLogger("").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String name = record.getLoggerName();
                StringWriter text = new StringWriter().append("[").append(record.getLevel().getName()).append("] ")
                        .append(name == null || name.equals("Server") ? "" : "[" + name + "] ").append(record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace(new PrintWriter(text.append('\n')));
                print(text.toString());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    void print(String text) {
        if (!ansi) {
            out.println(text);
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            int code = text.charAt(i) == ChatColor.COLOR_CHAR && i + 1 < text.length()
                    ? ANSI_CODES.indexOf(Character.toLowerCase(text.charAt(i + 1))) : -1;
            if (code < 0) {
                line.append(text.charAt(i));
            } else {
                line.append("\u001B[").append(ANSI[code]).append('m');
                i++;
            }
        }
        out.println(line.append("\u001B[0m"));
    }

    /** Loads the plug-in in that jar with its own class loader, then enables it. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
        try (InputStream yml = loader.findResource("plugin.yml").openStream()) {
            return loadPlugin(yml.readAllBytes(), loader);
        }
    }

    /**
     * Creates the main class that plugin.yml names, gives it its description, data folder and logger,
     * registers plugin.yml's commands and permission defaults, then enables it.
     */
    public JavaPlugin loadPlugin(byte[] pluginYml, ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(new ByteArrayInputStream(pluginYml));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        Method init = JavaPlugin.class.getDeclaredMethod("init", PluginDescriptionFile.class, File.class);
        init.setAccessible(true);
        init.invoke(plugin, description, new File(directory, "plugins/" + description.getName()));

        for (Command command : PluginCommandYamlParser.parse(plugin)) {
            commandMap.register(description.getName().toLowerCase(), command);
        }

        Map<String, Object> yml = new Yaml().load(new ByteArrayInputStream(pluginYml));
        if (yml.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, permission) -> permissionDefaults.put(node.toString(),
                    permission instanceof Map<?, ?> map ? map.get("default") : null));
        }

        LOG.info("Enabling " + description.getName() + " v" + description.getVersion());
        // Only onEnable is called here; the game's loader calls onLoad first and fires
        // PluginEnableEvent once the plug-in is enabled.
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    /** plugin.yml's default: true, false, "not op", or else (and when it names none) operators only. */
    boolean permissionDefault(String permission, boolean op) {
        return switch (String.valueOf(permissionDefaults.get(permission)).toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            LOG.info("Disabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
            // Disabling here runs only onDisable: the plug-in's scheduled tasks keep running and
            // its listeners stay registered. The game's server cancels the tasks, unregisters the
            // listeners and fires PluginDisableEvent.
            plugin.onDisable();
        }
        plugins.clear();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public StandInWorld getWorld(String name) {
        // An unknown name throws here; Bukkit's getWorld returns null instead.
        return (StandInWorld) worlds.stream().filter(world -> world.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No world named " + name));
    }

    public StandInPlayer getPlayer(String name) {
        StandInPlayer player = players.get(name);
        // Names must match exactly, and an unknown one throws; Bukkit's getPlayer also matches a
        // name prefix, ignoring case, and returns null when no player matches.
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    public StandInPlayer join(String name, String world, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, getWorld(world), op);
        players.put(name, player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        print(event.getJoinMessage());
        return player;
    }

    public void move(StandInPlayer player, String world) {
        World from = player.getWorld();
        player.setWorld(getWorld(world));
        pluginManager.callEvent(new PlayerChangedWorldEvent(player, from));
    }

    public void quit(StandInPlayer player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(event);
        players.remove(player.getName());
        print(event.getQuitMessage());
    }

    /** Runs a command line as that sender; an unknown command or a failing one is answered as the game does. */
    public void dispatch(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        try {
            if (!commandMap.dispatch(sender, line)) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            }
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "Command '" + line + "' failed", e);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
    }

    /** Runs one console line; false for stop. */
    public boolean console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "stop" -> {
                    return false;
                }
                case "" -> {
                }
                case "help" -> print(HELP);
                case "join" -> join(words[1], words.length > 2 && !words[2].equals("op") ? words[2] : "world",
                        words[words.length - 1].equals("op"));
                case "move" -> move(getPlayer(words[1]), words[2]);
                case "quit" -> quit(getPlayer(words[1]));
                case "drop" -> getWorld(words[1]).drop(
                        new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1),
                        words.length > 4 ? Integer.parseInt(words[4]) : 1);
                case "as" -> getPlayer(words[1]).chat(line.trim().split("\\s+", 3)[2]);
                case "click" -> {
                    if (words.length > 3 && words[3].equals("double")) getPlayer(words[1]).doubleClick(Integer.parseInt(words[2]));
                    else getPlayer(words[1]).click(Integer.parseInt(words[2]), words.length > 3 && words[3].equals("shift"));
                }
                case "drag" -> getPlayer(words[1]).drag(Arrays.stream(words, 2, words.length).mapToInt(Integer::parseInt).toArray());
                case "perm" -> getPlayer(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
                case "tab" -> print(String.valueOf(commandMap.tabComplete(console, line.replaceFirst("^\\s*tab\\s+/?", ""))));
                default -> dispatch(console, line.trim());
            }
        } catch (RuntimeException e) {
            print("Could not do '" + line.trim() + "': " + e + " (type help for the console lines)");
        }
        return true;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        // A new list is built on each call, so it can be changed and does not follow later joins
        // and quits; the game's server returns an unmodifiable view of the online players.
        return new ArrayList<>(players.values());
    }

    @Override
    public int broadcastMessage(String message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    @Override
    public List<World> getWorlds() {
        return worlds;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commandMap.getCommand(name) instanceof PluginCommand command ? command : null;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted here; Bukkit rejects a size that is not a multiple of 9 between 9
        // and 54.
        return new StandInInventory(owner, size, title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // The style and flags are dropped here, unlike the game's boss bars, which keep and apply
        // them.
        return new StandInBossBar(this, title, color);
    }

    /** Starts a server in the folder given (or this one) with the jars in its plugins folder. */
    public static void main(String[] args) throws Exception {
        File directory = new File(args.length > 0 ? args[0] : ".");
        StandInServer server = new StandInServer(directory, System.out, System.console() != null);
        File[] jars = new File(directory, "plugins").listFiles((folder, name) -> name.endsWith(".jar"));

        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.loadPlugin(jar);
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }

        server.print(HELP);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Console input failed", e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (!server.console(line)) {
                    server.stop();
                    return;
                }
            }
            server.tick(1);
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
        }
    }
}
