/*
 * Removes dropped item entities on a separate repeating timer for each of the overworld, nether
 * and end, and passes every removed stack to the lost & found manager. Before each clear it warns
 * the players in that dimension by boss bar, by chat or by both. A dimension's repeating main task
 * queues one-shot tasks for each cycle: the warning, a lost & found wipe one second early, and the
 * clear. All task handles are kept in per-dimension maps so restartScheduler and
 * cancelAllSchedulers can stop them. A one-tick counter supplies currentTick, which nextClear is
 * measured against. Commands change intervals, language, warning mode and the on/off state, and a
 * version check runs asynchronously once at enable.
 */
package com.landenor.tidydrops;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Serves as its own tab completer and event listener. The lost & found manager is registered as a
 * second listener beside it.
 */
public class TidyDrops extends JavaPlugin implements TabCompleter, Listener {

    /**
     * Placed in front of the plugin's replies and broadcasts. It ends with RESET, so the color a
     * message adds after it starts clean.
     */
    static final String PREFIX =
            ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "TidyDrops" + ChatColor.DARK_GRAY + "] " + ChatColor.RESET;

    /**
     * Project identifier inserted into the version-list path queried by checkForUpdates.
     */
    private static final String MODRINTH_PROJECT_ID = "Mauom2GQ";
    /**
     * Page printed in the log when the update check finds a newer version.
     */
    private static final String MODRINTH_PAGE = "https://modrinth.com/plugin/tidydrops";

    /**
     * Chooses how startCountdownWarning announces a coming clear. It is read from the config key
     * warning-mode, and BOSSBAR is used when the key is absent or unknown.
     */
    private enum WarningMode {
        BOSSBAR,
        CHAT,
        BOTH
    }

    /**
     * Clear interval of each dimension in server ticks, which is minutes × 1200. It is filled by
     * loadIntervals and by handleSetInterval.
     */
    private final Map<World.Environment, Long> intervals = new EnumMap<>(World.Environment.class);
    /**
     * Repeating timer of each dimension that queues every cycle after the first one. It is removed
     * and cancelled on restart.
     */
    private final Map<World.Environment, BukkitTask> mainTasks = new EnumMap<>(World.Environment.class);
    /**
     * One-shot tasks of the current cycle, kept so a restart can cancel them: warning start, chat
     * checkpoints, the second stage of a both warning, the lost & found wipe and the clear. The
     * lists are created in onEnable and only ever emptied, never replaced.
     */
    private final Map<World.Environment, List<BukkitTask>> pendingTasks = new EnumMap<>(World.Environment.class);
    /**
     * Per-second boss bar timer of each dimension. There is at most one per dimension, because
     * startBossBarCountdown stops the previous timer before starting a new one.
     */
    private final Map<World.Environment, BukkitTask> countdownTasks = new EnumMap<>(World.Environment.class);
    /**
     * One bar per dimension, created hidden. A visible bar means a countdown is running, which
     * refreshBossBarForPlayer relies on.
     */
    private final Map<World.Environment, BossBar> bossBars = new EnumMap<>(World.Environment.class);
    /**
     * Tick of the dimension's next clear, counted in currentTick units. handleInfo subtracts
     * currentTick from it to get the remaining time.
     */
    private final Map<World.Environment, Long> nextClear = new EnumMap<>(World.Environment.class);

    /**
     * Held in memory only and never written to the config. It is true again after every enable,
     * and handleReload leaves it as it is.
     */
    private boolean autoEnabled = true;
    /**
     * Advanced once per tick by tickCounterTask. Scheduler delays and this counter move together,
     * so nextClear minus currentTick gives the ticks still to wait.
     */
    private long currentTick = 0;
    private BukkitTask tickCounterTask;
    private WarningMode warningMode = WarningMode.BOSSBAR;
    private OtchlanManager otchlanManager;

    /**
     * Fixed at enable from the loaded language: otchlan for PL, void for any other language.
     */
    private String lostFoundCommandName;

    @Override
    public void onEnable() {
        // The config has to be in place and read before the language is known, because the lost &
        // found command name set below depends on it.
        saveDefaultConfig();
        loadIntervals();
        loadLanguage();
        loadWarningMode();

        lostFoundCommandName = Lang.current() == Lang.PL ? "otchlan" : "void";

        // The lists and bars must exist before any scheduling. scheduleEnvironmentCycle returns
        // early when a list is missing, and the warning methods add to the list with no null
        // check.
        for (World.Environment env : supportedEnvironments()) {
            pendingTasks.put(env, new ArrayList<>());

            BossBar bar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SOLID);
            bar.setVisible(false);
            bossBars.put(env, bar);
        }

        // Created before the listeners are registered and the schedulers started, because
        // clearWorld and the cycle tasks call into it.
        otchlanManager = new OtchlanManager(this);

        Bukkit.getPluginManager().registerEvents(otchlanManager, this);
        Bukkit.getPluginManager().registerEvents(this, this);

        PluginCommand mainCommand = getCommand("tidydrops");

        if (mainCommand != null) {
            mainCommand.setTabCompleter(this);
        }

        // This command also gets this completer, but onTabComplete returns an empty list for
        // anything other than tidydrops.
        PluginCommand lostFoundCommand = getCommand(lostFoundCommandName);

        if (lostFoundCommand != null) {
            lostFoundCommand.setTabCompleter(this);
        }

        // Only the lost & found command matching the current language stays registered
        String inactiveCommand = lostFoundCommandName.equals("otchlan") ? "void" : "otchlan";
        unregisterCommand(inactiveCommand);

        // Runs every tick from the first one, so currentTick counts the ticks since enable.
        tickCounterTask = Bukkit.getScheduler().runTaskTimer(this, () -> currentTick++, 0, 1);

        startAllSchedulers();

        getLogger().info("Thanks for using TidyDrops ~ Quillmoss");
        // The check runs on an asynchronous task, so enabling does not wait for the network.
        checkForUpdates();
    }

    @Override
    public void onDisable() {
        // Stops every main timer, pending cycle task and countdown timer, and hides all bars.
        cancelAllSchedulers();

        if (tickCounterTask != null && !tickCounterTask.isCancelled()) {
            tickCounterTask.cancel();
        }

        // Detaches all players from every bar so no countdown stays on screen after the plugin
        // stops.
        bossBars.values().forEach(BossBar::removeAll);
        getLogger().info(Lang.t("plugin_disabled"));
    }

    /**
     * The three dimensions that get a cycle, a boss bar and a task list. Worlds with any other
     * environment are never cleared.
     */
    private World.Environment[] supportedEnvironments() {
        return new World.Environment[]{
                World.Environment.NORMAL,
                World.Environment.NETHER,
                World.Environment.THE_END
        };
    }

    /**
     * A player moving between dimensions keeps only the running countdown of the dimension they
     * enter.
     */
    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        refreshBossBarForPlayer(event.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // A player who joins in the middle of a countdown is added to the bar of their dimension.
        refreshBossBarForPlayer(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removes the leaving player from all three bars, not only from the bar of their current
        // dimension.
        bossBars.values().forEach(bar -> bar.removePlayer(event.getPlayer()));
    }

    /**
     * Adds the player only to the bar of their current dimension, and only while that bar is
     * visible, that is, while its countdown runs. Every other bar drops the player. Example: a
     * player who enters the nether during its countdown joins the nether bar and leaves the
     * overworld bar.
     */
    private void refreshBossBarForPlayer(Player player) {
        World.Environment environment = player.getWorld().getEnvironment();

        bossBars.forEach((bossBarEnvironment, bossBar) -> {
            if (bossBarEnvironment == environment && bossBar.isVisible()) {
                bossBar.addPlayer(player);
            } else {
                bossBar.removePlayer(player);
            }
        });
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Uses the command's registered name, so an alias such as /td arrives here as tidydrops.
        String commandName = command.getName().toLowerCase();

        // Checks run in order: the sender must be a player, then must hold the permission, and
        // only then does the manager's GUI open.
        if (commandName.equals(lostFoundCommandName)) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(PREFIX + ChatColor.RED + Lang.t("otchlan_player_only"));
                return true;
            }

            if (!sender.hasPermission("tidydrops.lostfound")) {
                sender.sendMessage(PREFIX + ChatColor.RED + Lang.t("no_permission"));
                return true;
            }

            otchlanManager.openGUI((Player) sender);
            return true;
        }

        // Any other command name is not handled by this method.
        if (!commandName.equals("tidydrops")) {
            return false;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Subcommands match in any letter case. The aliases zmienczasy and lang lead to the same
        // handlers, and any unknown word shows the help.
        switch (args[0].toLowerCase()) {
            case "now" -> handleNow(sender);
            case "reload" -> handleReload(sender);
            case "info" -> handleInfo(sender);
            case "toggle" -> handleToggle(sender);
            case "setinterval", "zmienczasy" -> handleSetInterval(sender, args);
            case "language", "lang" -> handleLanguage(sender, args);
            case "warningmode" -> handleWarningMode(sender, args);
            default -> sendHelp(sender);
        }

        return true;
    }

    private void handleNow(CommandSender sender) {
        if (!hasPermission(sender, "tidydrops.now")) return;

        // A player clears only their own dimension and the result goes to the players there. The
        // console clears all three dimensions and broadcasts the total to everyone.
        if (sender instanceof Player player) {
            World.Environment environment = player.getWorld().getEnvironment();

            // The dimension's cycle restarts first (while automatic clearing is on), so the next
            // automatic clear is a full interval after this manual one.
            restartScheduler(environment);

            // Counts item entities, so a stack of 64 counts as one removed item.
            int removed = clearWorld(environment);

            sendToDimension(
                    environment,
                    PREFIX + ChatColor.GREEN
                            + Lang.t(
                            "now_cleared",
                            ChatColor.GOLD + "" + ChatColor.BOLD + removed + ChatColor.RESET + ChatColor.GREEN,
                            dimDisplay(environment) + ChatColor.GREEN
                    )
            );
            return;
        }

        // Console path: all three schedulers are cancelled, the dimensions cleared, then all
        // restarted while automatic clearing is on, each with a full interval from now.
        cancelAllSchedulers();

        // Adds up the item entities removed in every world of each of the three dimensions.
        int removed =
                clearWorld(World.Environment.NORMAL)
                        + clearWorld(World.Environment.NETHER)
                        + clearWorld(World.Environment.THE_END);

        Bukkit.broadcastMessage(
                PREFIX + ChatColor.GREEN
                        + Lang.t(
                        "now_manual_all",
                        ChatColor.GOLD + "" + ChatColor.BOLD + removed + ChatColor.RESET + ChatColor.GREEN
                )
        );

        startAllSchedulers();
    }

    /**
     * Main timers keep the period they started with, so after the new values are loaded every
     * scheduler is cancelled and started again. Running countdowns and queued cycle tasks are
     * dropped, and each dimension's next clear is one full new interval from now. A reloaded
     * language does not change the lost & found command name.
     */
    private void handleReload(CommandSender sender) {
        if (!hasPermission(sender, "tidydrops.reload")) return;

        reloadConfig();
        loadIntervals();
        loadLanguage();
        loadWarningMode();
        cancelAllSchedulers();
        startAllSchedulers();

        sender.sendMessage(PREFIX + ChatColor.GREEN + Lang.t("reloaded"));
    }

    /**
     * Shows the time to each dimension's next clear. A dimension without players shows paused
     * instead, because the clear task skips dimensions with no players.
     */
    private void handleInfo(CommandSender sender) {
        if (!hasPermission(sender, "tidydrops.info")) return;

        sender.sendMessage(Lang.t("help_border"));

        // While automatic clearing is off there is no next clear, so only the disabled notice is
        // shown between the borders.
        if (!autoEnabled) {
            sender.sendMessage(PREFIX + ChatColor.YELLOW + Lang.t("info_disabled"));
            sender.sendMessage(Lang.t("help_border"));
            return;
        }

        sender.sendMessage("        " + Lang.t("info_header"));

        sender.sendMessage(
                ChatColor.GREEN + "" + ChatColor.BOLD + "Overworld "
                        + ChatColor.RESET + ChatColor.GRAY + "» "
                        + formatNextClear(World.Environment.NORMAL, currentTick)
        );

        sender.sendMessage(
                ChatColor.RED + "" + ChatColor.BOLD + "Nether "
                        + ChatColor.RESET + ChatColor.GRAY + "» "
                        + formatNextClear(World.Environment.NETHER, currentTick)
        );

        sender.sendMessage(
                ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "End "
                        + ChatColor.RESET + ChatColor.GRAY + "» "
                        + formatNextClear(World.Environment.THE_END, currentTick)
        );

        sender.sendMessage(Lang.t("help_border"));
    }

    /**
     * When turning off, tasks are cancelled before the flag is cleared. When turning on, the flag
     * is set first, because startScheduler returns at once while the flag is false.
     */
    private void handleToggle(CommandSender sender) {
        if (!hasPermission(sender, "tidydrops.toggle")) return;

        if (autoEnabled) {
            cancelAllSchedulers();
            autoEnabled = false;
            Bukkit.broadcastMessage(PREFIX + ChatColor.RED + Lang.t("toggle_off"));
            return;
        }

        autoEnabled = true;
        startAllSchedulers();
        Bukkit.broadcastMessage(PREFIX + ChatColor.GREEN + Lang.t("toggle_on"));
    }

    private void handleSetInterval(CommandSender sender, String[] args) {
        if (!hasPermission(sender, "tidydrops.setinterval")) return;

        // Needs both a dimension and a minute count, for example setinterval nether 5.
        if (args.length < 3) {
            sender.sendMessage(PREFIX + ChatColor.RED + Lang.t("setinterval_usage"));
            return;
        }

        World.Environment environment = parseEnv(args[1]);

        if (environment == null) {
            sender.sendMessage(PREFIX + ChatColor.RED + Lang.t("setinterval_invalid_dim"));
            return;
        }

        int minutes;

        try {
            // Values below one are sent to the same catch block as non-numbers, so 0, -3 and abc
            // all get the same message.
            minutes = Integer.parseInt(args[2]);

            if (minutes < 1) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException exception) {
            sender.sendMessage(PREFIX + ChatColor.RED + Lang.t("setinterval_invalid_minutes"));
            return;
        }

        // Minutes are turned into ticks in long arithmetic. For example, 5 gives 5 × 60 × 20 =
        // 6000, and even the largest int value cannot overflow.
        intervals.put(environment, minutes * 60L * 20L);
        saveInterval(environment, minutes);
        // The old timer would keep its period, so the dimension is restarted: its countdown stops
        // and the next clear falls one new interval from now. While automatic clearing is off, the
        // restart only cancels tasks.
        restartScheduler(environment);

        sender.sendMessage(
                PREFIX + ChatColor.GREEN
                        + Lang.t(
                        "setinterval_set",
                        dimDisplay(environment) + ChatColor.GREEN,
                        ChatColor.GOLD + "" + ChatColor.BOLD + minutes + ChatColor.RESET + ChatColor.GREEN
                )
        );
    }

    private void handleLanguage(CommandSender sender, String[] args) {
        if (!hasPermission(sender, "tidydrops.language")) return;

        // Only en and pl are accepted, in any letter case. The code is stored lowercased so that
        // loadLanguage reads back the same value.
        if (args.length < 2 || (!args[1].equalsIgnoreCase("en") && !args[1].equalsIgnoreCase("pl"))) {
            sender.sendMessage(PREFIX + ChatColor.RED + Lang.t("language_usage"));
            return;
        }

        // Messages switch language at once, but the lost & found command keeps the name chosen at
        // enable.
        Lang.set(Lang.fromString(args[1]));
        getConfig().set("language", args[1].toLowerCase());
        saveConfig();

        sender.sendMessage(PREFIX + ChatColor.GREEN + Lang.t("language_set", args[1].toLowerCase()));
    }

    private void handleWarningMode(CommandSender sender, String[] args) {
        if (!hasPermission(sender, "tidydrops.reload")) return;

        // A missing or unknown argument gives null, which leads to the usage text.
        WarningMode mode = args.length >= 2 ? parseWarningMode(args[1]) : null;

        if (mode == null) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Usage: /tidydrops warningmode <bossbar|chat|both>");
            return;
        }

        // The mode is read when a warning task starts, so warnings already running keep their old
        // mode while queued ones use the new mode.
        warningMode = mode;
        getConfig().set("warning-mode", args[1].toLowerCase());
        saveConfig();

        sender.sendMessage(PREFIX + ChatColor.GREEN + "Warning mode set to: " + args[1].toLowerCase());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only tidydrops gets suggestions. The lost & found command shares this completer and gets
        // none.
        if (!command.getName().equalsIgnoreCase("tidydrops")) return Collections.emptyList();

        // The first word lists only the main names. Later positions also accept the aliases
        // zmienczasy and lang.
        if (args.length == 1) {
            return filter(
                    Arrays.asList("now", "reload", "info", "toggle", "setinterval", "language", "warningmode"),
                    args[0]
            );
        }

        String sub = args[0].toLowerCase();

        if (args.length == 2 && (sub.equals("setinterval") || sub.equals("zmienczasy"))) {
            return filter(Arrays.asList("overworld", "nether", "end"), args[1]);
        }

        if (args.length == 3 && (sub.equals("setinterval") || sub.equals("zmienczasy"))) {
            // These are suggestions only; handleSetInterval accepts any whole number of at least
            // one.
            return filter(Arrays.asList("1", "2", "3", "5", "10", "15", "30"), args[2]);
        }

        if (args.length == 2 && (sub.equals("language") || sub.equals("lang"))) {
            return filter(Arrays.asList("en", "pl"), args[1]);
        }

        if (args.length == 2 && sub.equals("warningmode")) {
            return filter(Arrays.asList("bossbar", "chat", "both"), args[1]);
        }

        return Collections.emptyList();
    }

    /**
     * Keeps the values that start with the lowercased input. An empty input keeps every value, so
     * a fresh argument lists them all. Example: "Se" keeps only setinterval.
     */
    private List<String> filter(List<String> values, String input) {
        List<String> result = new ArrayList<>();

        for (String value : values) {
            if (value.startsWith(input.toLowerCase())) {
                result.add(value);
            }
        }

        return result;
    }

    /**
     * Sends the no-permission message itself, so callers only need to return when it gives false.
     */
    private boolean hasPermission(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) return true;

        sender.sendMessage(PREFIX + ChatColor.RED + Lang.t("no_permission"));
        return false;
    }

    /**
     * The help texts are picked inline by language, not through Lang keys.
     */
    private void sendHelp(CommandSender sender) {
        boolean polish = Lang.current() == Lang.PL;
        // The command registered at enable, which a later language change does not swap.
        String lostFoundCommand = "/" + lostFoundCommandName;

        sender.sendMessage("");
        sender.sendMessage(
                ChatColor.AQUA + "TidyDrops "
                        + ChatColor.GRAY + "— "
                        + ChatColor.WHITE + (polish ? "Pomoc" : "Help")
                        + ChatColor.DARK_GRAY + " (/td)"
        );

        sender.sendMessage(
                ChatColor.AQUA + "/td now"
                        + ChatColor.DARK_GRAY + " » "
                        + ChatColor.WHITE
                        + (polish ? "czyści przedmioty w obecnym wymiarze" : "clears items in your current dimension")
        );

        sender.sendMessage(
                ChatColor.AQUA + "/td info"
                        + ChatColor.DARK_GRAY + " » "
                        + ChatColor.WHITE
                        + (polish ? "pokazuje czas do następnego czyszczenia" : "shows time until the next cleanup")
        );

        sender.sendMessage(
                ChatColor.AQUA + "/td reload"
                        + ChatColor.DARK_GRAY + " » "
                        + ChatColor.WHITE
                        + (polish ? "przeładowuje konfigurację" : "reloads the configuration")
        );

        sender.sendMessage(
                ChatColor.AQUA + "/td toggle"
                        + ChatColor.DARK_GRAY + " » "
                        + ChatColor.WHITE
                        + (polish ? "włącza lub wyłącza auto-czyszczenie" : "enables or disables auto-cleanup")
        );

        sender.sendMessage(
                ChatColor.AQUA + "/td setinterval"
                        + ChatColor.DARK_GRAY + " » "
                        + ChatColor.WHITE
                        + (polish ? "zmienia interwał czyszczenia" : "changes cleanup interval")
        );

        sender.sendMessage(
                ChatColor.AQUA + "/td language"
                        + ChatColor.DARK_GRAY + " » "
                        + ChatColor.WHITE
                        + (polish ? "zmienia język" : "changes plugin language")
        );

        sender.sendMessage(
                ChatColor.AQUA + "/td warningmode"
                        + ChatColor.DARK_GRAY + " » "
                        + ChatColor.WHITE
                        + (polish ? "zmienia sposób ostrzegania" : "changes warning display mode")
        );

        sender.sendMessage(
                ChatColor.AQUA + lostFoundCommand
                        + ChatColor.DARK_GRAY + " » "
                        + ChatColor.WHITE
                        + (polish ? "otwiera GUI Otchłani" : "opens the Lost & Found GUI")
        );

        sender.sendMessage(
                ChatColor.YELLOW + "Tip"
                        + ChatColor.GRAY + ": "
                        + (polish ? "możesz używać " : "you can use ")
                        + ChatColor.AQUA + "/td"
                        + ChatColor.GRAY + (polish ? " zamiast " : " instead of ")
                        + ChatColor.AQUA + "/tidydrops"
        );

        sender.sendMessage("");
    }

    /**
     * Each start goes through startScheduler, so nothing begins while automatic clearing is off.
     */
    private void startAllSchedulers() {
        for (World.Environment environment : supportedEnvironments()) {
            startScheduler(environment);
        }
    }

    /**
     * Two sources of cycles: one scheduled now covers the first interval, and the timer, first
     * firing after one interval, schedules every later cycle. The timer's period stays at the
     * interval read here, so a changed interval needs restartScheduler. Nothing starts while
     * automatic clearing is toggled off; toggling it on starts every cycle again.
     */
    private void startScheduler(final World.Environment environment) {
        if (!autoEnabled) return;

        // A dimension missing from intervals falls back to its built-in default.
        final long interval = intervals.getOrDefault(environment, defaultInterval(environment));

        // The first clear is one interval from now, which matches the cycle scheduled at the end
        // of this method.
        nextClear.put(environment, currentTick + interval);

        BukkitTask mainTask = Bukkit.getScheduler().runTaskTimer(
                this,
                () -> {
                    // Read again each time the timer fires. Every change to intervals is followed
                    // by a restart, so this value equals the timer's period.
                    long currentInterval = intervals.getOrDefault(environment, defaultInterval(environment));

                    // The timer fires on the same tick that the previous cycle's clear runs, so
                    // nextClear moves one full interval ahead.
                    nextClear.put(environment, currentTick + currentInterval);
                    scheduleEnvironmentCycle(environment, currentInterval);
                },
                interval,
                interval
        );

        mainTasks.put(environment, mainTask);

        // The first cycle is scheduled here directly. Left to the timer, whose first run comes one
        // interval from now, the first clear would come only after two intervals.
        scheduleEnvironmentCycle(environment, interval);
    }

    // Schedules one cycle: warning (up to 60 s before), lost & found wipe one second before, then the clear
    private void scheduleEnvironmentCycle(World.Environment environment, long interval) {
        // Returns without scheduling anything for an environment that has no list.
        List<BukkitTask> pending = pendingTasks.get(environment);

        if (pending == null) return;

        // Tasks that already ran or were cancelled are dropped, so the list keeps only those ahead.
        pending.removeIf(task -> !Bukkit.getScheduler().isQueued(task.getTaskId()));

        // The warning length in whole seconds, for example 1200 ticks gives 60.
        int seconds = (int) (interval / 20);

        // For intervals longer than one minute, the warning starts 1200 ticks (60 s) before the
        // clear; for example, the nether default of 3600 starts a 60-second warning at tick 2400.
        // For shorter intervals, the warning starts at once and lasts the whole interval.
        if (interval > 1200) {
            pending.add(
                    Bukkit.getScheduler().runTaskLater(
                            this,
                            () -> startCountdownWarning(environment, 60),
                            interval - 1200
                    )
            );
        } else {
            pending.add(
                    Bukkit.getScheduler().runTaskLater(
                            this,
                            () -> startCountdownWarning(environment, seconds),
                            0
                    )
            );
        }

        // The lost & found wipe runs 20 ticks (one second) before the clear, and only if the
        // interval leaves room and players are in the dimension. With 3600 it runs at tick 3580,
        // just before this cycle's removed items are added.
        if (interval > 20) {
            pending.add(
                    Bukkit.getScheduler().runTaskLater(
                            this,
                            () -> {
                                if (hasPlayersInEnv(environment)) {
                                    otchlanManager.clearEnv(environment);
                                }
                            },
                            interval - 20
                    )
            );
        }

        // The clear runs exactly one interval after this cycle was scheduled. The bar is stopped
        // first, so it disappears even when an empty dimension skips the clear.
        pending.add(
                Bukkit.getScheduler().runTaskLater(
                        this,
                        () -> {
                            stopBossBarCountdown(environment);

                            if (!hasPlayersInEnv(environment)) return;

                            int removed = clearWorld(environment);

                            sendToDimension(
                                    environment,
                                    PREFIX + ChatColor.GREEN + Lang.t(
                                            "clear_removed",
                                            ChatColor.GOLD + "" + ChatColor.BOLD + removed + ChatColor.RESET + ChatColor.GREEN,
                                            dimDisplay(environment) + ChatColor.GREEN
                                    )
                            );

                            // The next-clear text takes the interval from the map, not the value
                            // this cycle was scheduled with.
                            sendToDimension(
                                    environment,
                                    PREFIX + ChatColor.YELLOW + Lang.t(
                                            "clear_next_in",
                                            ChatColor.GOLD + "" + ChatColor.BOLD
                                                    + formatTicks(intervals.getOrDefault(
                                                    environment,
                                                    defaultInterval(environment)
                                            )) + ChatColor.RESET + ChatColor.YELLOW
                                    )
                            );
                        },
                        interval
                )
        );
    }

    /**
     * Chat checkpoints and the second stage of a both warning sit in the pending list, so they are
     * cancelled here together with the timer and the boss bar countdown.
     */
    private void restartScheduler(World.Environment environment) {
        BukkitTask mainTask = mainTasks.remove(environment);

        if (mainTask != null && !mainTask.isCancelled()) {
            mainTask.cancel();
        }

        List<BukkitTask> pending = pendingTasks.get(environment);

        if (pending != null) {
            for (BukkitTask task : pending) {
                if (!task.isCancelled()) {
                    task.cancel();
                }
            }

            pending.clear();
        }

        stopBossBarCountdown(environment);
        startScheduler(environment);
    }

    /**
     * Does for every dimension what restartScheduler does for one, but starts nothing again; every
     * bar is hidden and emptied.
     */
    private void cancelAllSchedulers() {
        for (BukkitTask task : mainTasks.values()) {
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }

        mainTasks.clear();

        for (List<BukkitTask> tasks : pendingTasks.values()) {
            for (BukkitTask task : tasks) {
                if (!task.isCancelled()) {
                    task.cancel();
                }
            }

            tasks.clear();
        }

        for (BukkitTask task : countdownTasks.values()) {
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }

        countdownTasks.clear();

        bossBars.values().forEach(bar -> {
            bar.setVisible(false);
            bar.removeAll();
        });
    }

    /**
     * Called with the warning length worked out by scheduleEnvironmentCycle, for example 60
     * seconds.
     */
    private void startCountdownWarning(World.Environment environment, int seconds) {
        switch (warningMode) {
            case BOSSBAR -> startBossBarCountdown(environment, seconds);
            case CHAT -> startChatCountdown(environment, seconds);
            case BOTH -> startBothWarning(environment, seconds);
        }
    }

    /**
     * Example for 60 seconds: a chat line for 60 seconds goes out at once. After 600 ticks a chat
     * line for 30 seconds goes out and a 30-second boss bar starts.
     */
    private void startBothWarning(World.Environment environment, int totalSeconds) {
        final int startSeconds = Math.max(1, totalSeconds);

        if (hasPlayersInEnv(environment)) {
            sendWarning(environment, startSeconds);
        }

        // For 30 seconds or less there is no second chat line, and the bar covers the whole
        // warning.
        if (startSeconds <= 30) {
            startBossBarCountdown(environment, startSeconds);
            return;
        }

        // Ticks until 30 seconds remain, for example (45 - 30) × 20 = 300.
        long delay = (startSeconds - 30) * 20L;

        BukkitTask task = Bukkit.getScheduler().runTaskLater(
                this,
                () -> {
                    if (hasPlayersInEnv(environment)) {
                        sendWarning(environment, 30);
                    }

                    startBossBarCountdown(environment, 30);
                },
                delay
        );

        // Kept in the pending list so a restart also cancels this second stage.
        pendingTasks.get(environment).add(task);
    }

    private void startChatCountdown(final World.Environment environment, final int totalSeconds) {
        // Checkpoints above the warning length are skipped. For 60 seconds, messages go out at
        // delays 0, 600, 900, 1000, 1100, 1120, 1140, 1160 and 1180 ticks.
        final int[] checkpoints = {60, 30, 15, 10, 5, 4, 3, 2, 1};

        for (int checkpoint : checkpoints) {
            if (checkpoint > totalSeconds) continue;

            // Ticks from the warning start until this checkpoint, for example (60 - 15) × 20 =
            // 900.
            final long delay = (totalSeconds - checkpoint) * 20L;

            BukkitTask task = Bukkit.getScheduler().runTaskLater(
                    this,
                    () -> {
                        // Checks for players when the message is due, not when it is scheduled.
                        if (!hasPlayersInEnv(environment)) return;
                        sendWarning(environment, checkpoint);
                    },
                    delay
            );

            pendingTasks.get(environment).add(task);
        }
    }

    /**
     * Goes to players in any world of the environment.
     */
    private void sendWarning(World.Environment environment, int seconds) {
        sendToDimension(
                environment,
                PREFIX + ChatColor.YELLOW + Lang.t(
                        "chat_warning",
                        dimDisplay(environment) + ChatColor.YELLOW,
                        seconds
                )
        );
    }

    private void startBossBarCountdown(final World.Environment environment, int seconds) {
        // Stops any earlier countdown, so there is at most one timer per dimension.
        stopBossBarCountdown(environment);

        BossBar bar = bossBars.get(environment);

        if (bar == null) return;

        // A zero or negative count still shows one second, so the division in tickBossBar never
        // divides by zero.
        final int total = Math.max(1, seconds);
        final int[] remaining = {total};

        // The first tick runs before the bar is shown, so players first see the correct title,
        // color and progress.
        tickBossBar(environment, bar, remaining, total);

        // Clears any leftover viewers, then adds only the players who are in the dimension now.
        // Later arrivals are added by refreshBossBarForPlayer.
        bar.removeAll();
        bar.setVisible(true);

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().getEnvironment() == environment) {
                bar.addPlayer(player);
            }
        }

        // Runs once per second starting one second from now. tickBossBar cancels it when the count
        // reaches zero.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(
                this,
                () -> tickBossBar(environment, bar, remaining, total),
                20L,
                20L
        );

        countdownTasks.put(environment, task);
    }

    /**
     * Shows the current count, then lowers it. Example with 60: the bar shows 60 at once, 59 after
     * 20 ticks, and so on down to 1; the call after that finds zero, then hides the bar and
     * cancels its own timer.
     */
    private void tickBossBar(
            World.Environment environment,
            BossBar bar,
            int[] remaining,
            int total
    ) {
        if (remaining[0] <= 0) {
            bar.setVisible(false);
            bar.removeAll();

            BukkitTask task = countdownTasks.remove(environment);

            if (task != null && !task.isCancelled()) {
                task.cancel();
            }

            return;
        }

        // The share of time left, clamped to 0–1. For example, 45 of 60 gives 0.75.
        bar.setProgress(Math.max(0.0, Math.min(1.0, (double) remaining[0] / total)));

        // Red at 15 seconds or less, yellow from 16 to 30, green above 30.
        if (remaining[0] <= 15) {
            bar.setColor(BarColor.RED);
        } else if (remaining[0] <= 30) {
            bar.setColor(BarColor.YELLOW);
        } else {
            bar.setColor(BarColor.GREEN);
        }

        bar.setTitle(Lang.t("bossbar_title", dimName(environment), remaining[0]));
        remaining[0]--;
    }

    /**
     * Safe to call with no countdown running: it still hides the bar and detaches everyone.
     */
    private void stopBossBarCountdown(World.Environment environment) {
        BukkitTask task = countdownTasks.remove(environment);

        if (task != null && !task.isCancelled()) {
            task.cancel();
        }

        BossBar bar = bossBars.get(environment);

        if (bar != null) {
            bar.setVisible(false);
            bar.removeAll();
        }
    }

    /**
     * Removes every dropped item entity in every world with the given environment that Bukkit
     * lists. Returns the number of entities removed.
     */
    int clearWorld(World.Environment environment) {
        int removed = 0;
        List<ItemStack> stored = new ArrayList<>();

        for (World world : Bukkit.getWorlds()) {
            if (world.getEnvironment() != environment) continue;

            for (Item item : world.getEntitiesByClass(Item.class)) {
                // A copy of the stack is kept before the entity is removed, and these copies go to
                // the lost & found.
                stored.add(item.getItemStack().clone());
                item.remove();
                removed++;
            }
        }

        // The manager is called only when something was removed.
        if (!stored.isEmpty()) {
            otchlanManager.addItems(stored, environment);
        }

        return removed;
    }

    private void loadIntervals() {
        // Config values are in minutes, and × 60 × 20 turns them into ticks. The defaults 10, 3
        // and 2 give 12000, 3600 and 2400, the same values as defaultInterval.
        intervals.put(World.Environment.NORMAL, getConfig().getLong("intervals.overworld", 10) * 60 * 20);
        intervals.put(World.Environment.NETHER, getConfig().getLong("intervals.nether", 3) * 60 * 20);
        intervals.put(World.Environment.THE_END, getConfig().getLong("intervals.end", 2) * 60 * 20);
    }

    private void loadLanguage() {
        Lang.set(Lang.fromString(getConfig().getString("language", "en")));
    }

    private void loadWarningMode() {
        WarningMode mode = parseWarningMode(getConfig().getString("warning-mode", "bossbar"));
        // An absent or unknown value in the config falls back to BOSSBAR.
        warningMode = mode == null ? WarningMode.BOSSBAR : mode;
    }

    private WarningMode parseWarningMode(String value) {
        if (value == null) return null;

        try {
            // The value is uppercased, so chat or Chat both match CHAT. Any other word throws
            // IllegalArgumentException, which becomes null.
            return WarningMode.valueOf(value.toUpperCase());
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Stores minutes, the unit loadIntervals expects. Other environments return without saving.
     */
    private void saveInterval(World.Environment environment, int minutes) {
        String path;

        switch (environment) {
            case NORMAL -> path = "intervals.overworld";
            case NETHER -> path = "intervals.nether";
            case THE_END -> path = "intervals.end";
            default -> {
                return;
            }
        }

        getConfig().set(path, minutes);
        saveConfig();
    }

    private void checkForUpdates() {
        // Runs asynchronously, with connect and read timeouts of 5000 ms each. Any exception ends
        // in one warning line, and the server continues.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                String endpoint = "https://api.modrinth.com/v2/project/" + MODRINTH_PROJECT_ID + "/version";
                HttpURLConnection connection = (HttpURLConnection) URI.create(endpoint).toURL().openConnection();

                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "TidyDrops-UpdateChecker");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                // Any status other than 200 ends the check before the body is read.
                if (connection.getResponseCode() != 200) {
                    getLogger().warning("Could not check for TidyDrops updates.");
                    return;
                }

                StringBuilder response = new StringBuilder();

                // Lines are joined without separators, which is enough for finding a single key.
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)
                )) {
                    String line;

                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }

                String latestVersion = extractLatestVersion(response.toString());

                // An absent key or an empty version string counts as an unreadable answer.
                if (latestVersion == null || latestVersion.isEmpty()) {
                    getLogger().warning("Could not read the latest TidyDrops version.");
                    return;
                }

                // Compared with the version in the plugin's description file.
                String currentVersion = getDescription().getVersion();

                if (isNewerVersion(latestVersion, currentVersion)) {
                    getLogger().warning("A new TidyDrops version is available!");
                    getLogger().warning("Current version: " + currentVersion);
                    getLogger().warning("Latest version: " + latestVersion);
                    getLogger().warning("Download: " + MODRINTH_PAGE);
                } else {
                    getLogger().info("TidyDrops is up to date. Version: " + currentVersion);
                }
            } catch (Exception exception) {
                getLogger().warning("Could not check for TidyDrops updates: " + exception.getMessage());
            }
        });
    }

    // Takes the first version_number from the JSON response without a JSON parser
    private String extractLatestVersion(String json) {
        // Matches only where the colon is followed directly by the opening quote. The value runs
        // up to the next quote.
        String key = "\"version_number\":\"";
        int start = json.indexOf(key);

        if (start == -1) return null;

        start += key.length();

        int end = json.indexOf("\"", start);

        if (end == -1) return null;

        return json.substring(start, end);
    }

    /**
     * Drops every character except digits and dots, then compares the parts as numbers from left
     * to right, with a missing part counting as 0. Examples: 1.10.0 against 1.9.2 differs at the
     * second part, where 10 is greater than 9, so it gives true; 1.2 against 1.2.0 is equal and
     * gives false.
     */
    private boolean isNewerVersion(String latest, String current) {
        String[] latestParts = latest.replaceAll("[^0-9.]", "").split("\\.");
        String[] currentParts = current.replaceAll("[^0-9.]", "").split("\\.");

        int length = Math.max(latestParts.length, currentParts.length);

        for (int index = 0; index < length; index++) {
            int latestNumber = index < latestParts.length ? parseVersionNumber(latestParts[index]) : 0;
            int currentNumber = index < currentParts.length ? parseVersionNumber(currentParts[index]) : 0;

            if (latestNumber > currentNumber) return true;
            if (latestNumber < currentNumber) return false;
        }

        return false;
    }

    /**
     * Empty or non-numeric parts, for example from two dots in a row, count as 0.
     */
    private int parseVersionNumber(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    /**
     * Sends to players in every world of the environment, not in a single world.
     */
    void sendToDimension(World.Environment environment, String message) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().getEnvironment() == environment) {
                player.sendMessage(message);
            }
        }
    }

    /**
     * Gives true as soon as one online player is found in any world of the environment.
     */
    boolean hasPlayersInEnv(World.Environment environment) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().getEnvironment() == environment) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows paused when the dimension has no players. Without a nextClear entry the difference is
     * 0, which shows zero seconds; a past time is clamped to zero by formatTicks.
     */
    private String formatNextClear(World.Environment environment, long now) {
        if (!hasPlayersInEnv(environment)) {
            return ChatColor.GRAY + Lang.t("info_paused");
        }

        return ChatColor.YELLOW + formatTicks(nextClear.getOrDefault(environment, now) - now);
    }

    private World.Environment parseEnv(String value) {
        // Takes the names shown in tab completion, in any letter case. Any other word gives null,
        // which the caller reports as an invalid dimension.
        return switch (value.toLowerCase()) {
            case "overworld" -> World.Environment.NORMAL;
            case "nether" -> World.Environment.NETHER;
            case "end" -> World.Environment.THE_END;
            default -> null;
        };
    }

    /**
     * Ticks used when intervals has no entry: 12000, 3600 and 2400, which are 10, 3 and 2 minutes.
     */
    private long defaultInterval(World.Environment environment) {
        return switch (environment) {
            case NORMAL -> 12000;
            case NETHER -> 3600;
            case THE_END -> 2400;
            default -> 12000;
        };
    }

    /**
     * Plain name without color, used in the boss bar title. dimDisplay adds the color in front of
     * it.
     */
    String dimName(World.Environment environment) {
        return switch (environment) {
            case NORMAL -> "Overworld";
            case NETHER -> "Nether";
            case THE_END -> "End";
            default -> "Other";
        };
    }

    ChatColor dimColor(World.Environment environment) {
        return switch (environment) {
            case NORMAL -> ChatColor.GREEN;
            case NETHER -> ChatColor.RED;
            case THE_END -> ChatColor.DARK_PURPLE;
            default -> ChatColor.GRAY;
        };
    }

    private String dimDisplay(World.Environment environment) {
        return dimColor(environment) + dimName(environment);
    }

    /**
     * Whole seconds only, with any remainder under 20 ticks dropped. Examples: 3700 ticks are 185
     * s, shown as 3 min 5 s; 1200 ticks are shown as 1 min; 300 ticks are shown as 15 s.
     */
    private String formatTicks(long ticks) {
        long totalSeconds = Math.max(0, ticks) / 20;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        if (minutes > 0 && seconds > 0) {
            return Lang.t("time_min_sec", minutes, seconds);
        }

        if (minutes > 0) {
            return Lang.t("time_min", minutes);
        }

        return Lang.t("time_sec", seconds);
    }

    // Removes a command from the server's command map via reflection
    private void unregisterCommand(String name) {
        // Reaches the server's command map and its known-commands map through reflection, using
        // fixed field names. Any failure along the way only logs a warning.
        try {
            Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);

            CommandMap commandMap = (CommandMap) commandMapField.get(Bukkit.getServer());

            Field knownCommandsField = commandMap.getClass().getDeclaredField("knownCommands");
            knownCommandsField.setAccessible(true);

            Map<String, Command> knownCommands = (Map<String, Command>) knownCommandsField.get(commandMap);

            // Looks up the name in lowercase, the same form in which the key is removed below.
            Command command = knownCommands.get(name.toLowerCase());

            if (command != null) {
                command.unregister(commandMap);
            }

            // The key is removed even when no command was found for it.
            knownCommands.remove(name.toLowerCase());
        } catch (Exception exception) {
            getLogger().warning("Could not unregister command: " + name);
        }
    }

    public OtchlanManager getOtchlanManager() {
        return otchlanManager;
    }

    /**
     * Returns the bar even while it is hidden, or null for an environment without a bar.
     */
    public BossBar getBossBar(World.Environment environment) {
        return bossBars.get(environment);
    }
}
