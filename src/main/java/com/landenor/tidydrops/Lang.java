/*
 * Holds the plugin's user-facing text as two key-to-template tables, one English and one Polish,
 * filled once in the static initializer, plus one shared current language that selects between
 * them. Callers switch language through set or fromString and fetch text through t. t looks a key
 * up in the current table, falls back to the English table and then to the key itself, and runs
 * String.format only when arguments are given. Many templates carry ChatColor codes, so returned
 * strings are ready to show as chat or item text.
 */
package com.landenor.tidydrops;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;

/**
 * The two constants name the supported languages; all message state lives in static fields, so
 * neither constant carries its own data.
 */
public enum Lang {
    EN, PL;

    /**
     * Shared by every caller and starts as English; each later t call reads whichever value set
     * stored last.
     */
    private static Lang current = EN;
    /**
     * Keyed by message id; values are templates that may hold %s placeholders and embedded color
     * codes. Both maps are declared above the static block, so they exist when it fills them.
     */
    private static final Map<String, String> EN_MESSAGES = new HashMap<>();
    private static final Map<String, String> PL_MESSAGES = new HashMap<>();

    public static Lang current() { return current; }
    /**
     * Affects only later lookups; text already fetched and kept elsewhere, such as inventory
     * titles, is not rebuilt by this call.
     */
    public static void set(Lang lang) { current = lang; }
    /**
     * Only a case-insensitive "pl" picks Polish; anything else, including null or an unknown code
     * such as "de", yields English rather than failing, e.g. "PL" gives PL and "en-us" gives EN.
     */
    public static Lang fromString(String s) {
        return "pl".equalsIgnoreCase(s) ? PL : EN;
    }

    public static String t(String key, Object... args) {
        // The table is chosen at call time, so a set between two calls changes the second result.
        Map<String, String> map = current == PL ? PL_MESSAGES : EN_MESSAGES;
        // Three-step lookup: current table, then English, then the raw key, so an unknown key such
        // as "foo" comes back as "foo" rather than null.
        String template = map.getOrDefault(key, EN_MESSAGES.getOrDefault(key, key));
        // With no arguments the template is returned untouched, so any %s in it stays literal.
        // With arguments String.format fills them in order, e.g. t("time_min_sec", 2, 5) gives "2
        // min 5 sec". Too few arguments for the placeholders make String.format throw; extra ones
        // are ignored.
        return args.length == 0 ? template : String.format(template, args);
    }

    /**
     * Static fields are initialized in textual order, and these prefixes sit above the static
     * block that uses them. Moving the block above them would make it read null and store the word
     * "null" in the help lines.
     */
    private static final String CMD  = String.valueOf(ChatColor.AQUA);
    private static final String DESC = String.valueOf(ChatColor.GRAY);
    private static final String SEP  = ChatColor.DARK_GRAY + " » ";

    static {
        // Every key goes into both tables. If a key is missing from the Polish table, t() falls
        // back to the English text.
        // GENERAL
        EN_MESSAGES.put("no_permission",       "You don't have permission to do that.");
        PL_MESSAGES.put("no_permission",       "Nie masz uprawnień.");
        EN_MESSAGES.put("player_only",         "Only a player can use this command.");
        PL_MESSAGES.put("player_only",         "Tylko gracz może użyć tej komendy.");
        EN_MESSAGES.put("otchlan_player_only", "Only a player can open the Lost & Found.");
        PL_MESSAGES.put("otchlan_player_only", "Tylko gracz może otworzyć Otchłań.");
        EN_MESSAGES.put("plugin_enabled",      "TidyDrops has been enabled!");
        PL_MESSAGES.put("plugin_enabled",      "TidyDrops zostal wlaczony!");
        EN_MESSAGES.put("plugin_disabled",     "TidyDrops has been disabled!");
        PL_MESSAGES.put("plugin_disabled",     "TidyDrops zostal wylaczony!");
        // Takes one argument, the command name to suggest, without a leading slash because the
        // template adds it.
        EN_MESSAGES.put("wrong_language_command", "This command isn't available in the current language. Use /%s instead.");
        PL_MESSAGES.put("wrong_language_command", "Ta komenda nie działa w bieżącym języku. Użyj /%s.");

        // HELP
        EN_MESSAGES.put("help_border",     ChatColor.DARK_GRAY + "\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac");
        // Same border as the English entry, stored again so Polish lookups resolve directly.
        PL_MESSAGES.put("help_border",     ChatColor.DARK_GRAY + "\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac");
        // The empty string literal turns the first + into String concatenation, since two
        // ChatColor values cannot be added with + in Java.
        EN_MESSAGES.put("help_header",     ChatColor.GOLD + "" + ChatColor.BOLD + "TidyDrops" + ChatColor.GRAY + " — Help");
        PL_MESSAGES.put("help_header",     ChatColor.GOLD + "" + ChatColor.BOLD + "TidyDrops" + ChatColor.GRAY + " — Pomoc");
        // Help lines are assembled from CMD, SEP and DESC, so each reads as an aqua command, a
        // dark gray arrow and a gray description; none of them contain placeholders.
        EN_MESSAGES.put("help_now",        CMD + "/tidydrops now" + SEP + DESC + "clear items in your current dimension");
        PL_MESSAGES.put("help_now",        CMD + "/tidydrops now" + SEP + DESC + "usuń przedmioty w Twoim wymiarze");
        EN_MESSAGES.put("help_reload",     CMD + "/tidydrops reload" + SEP + DESC + "reload the plugin");
        PL_MESSAGES.put("help_reload",     CMD + "/tidydrops reload" + SEP + DESC + "przeładuj plugin");
        EN_MESSAGES.put("help_info",       CMD + "/tidydrops info" + SEP + DESC + "time until next cleanups");
        PL_MESSAGES.put("help_info",       CMD + "/tidydrops info" + SEP + DESC + "czas do kolejnych czyszczeń");
        EN_MESSAGES.put("help_toggle",     CMD + "/tidydrops toggle" + SEP + DESC + "enable / disable auto-clearing");
        PL_MESSAGES.put("help_toggle",     CMD + "/tidydrops toggle" + SEP + DESC + "włącz / wyłącz auto-czyszczenie");
        EN_MESSAGES.put("help_setinterval", CMD + "/tidydrops setinterval <dim> <min>" + SEP + DESC + "change interval");
        PL_MESSAGES.put("help_setinterval", CMD + "/tidydrops setinterval <wymiar> <min>" + SEP + DESC + "zmień interwał");
        EN_MESSAGES.put("help_language",   CMD + "/tidydrops language <en|pl>" + SEP + DESC + "change the language");
        PL_MESSAGES.put("help_language",   CMD + "/tidydrops language <en|pl>" + SEP + DESC + "zmień język");
        EN_MESSAGES.put("help_warningmode", CMD + "/tidydrops warningmode <bossbar|chat|both>" + SEP + DESC + "change warning display");
        PL_MESSAGES.put("help_warningmode", CMD + "/tidydrops warningmode <bossbar|chat|both>" + SEP + DESC + "zmień sposób ostrzegania");
        // The Lost & Found command differs per language, /void in English and /otchlan in Polish,
        // and the same names reappear as hints in now_cleared and clear_removed.
        EN_MESSAGES.put("help_otchlan",    CMD + "/void" + SEP + DESC + "open the Lost & Found GUI");
        PL_MESSAGES.put("help_otchlan",    CMD + "/otchlan" + SEP + DESC + "otwórz GUI Otchłani");

        // GAME
        // Arguments are the item count, then the dimension name. The trailing hint names the same
        // per-language command as help_otchlan.
        EN_MESSAGES.put("now_cleared",          "Removed %s items from %s. " + ChatColor.GRAY + "(/void)");
        PL_MESSAGES.put("now_cleared",          "Usunięto %s przedmiotów z %s. " + ChatColor.GRAY + "(/otchlan)");
        // Takes a single argument, the total count removed across dimensions.
        EN_MESSAGES.put("now_manual_all",       "Manual clear: removed %s items from all dimensions.");
        PL_MESSAGES.put("now_manual_all",       "Ręczne czyszczenie: usunięto %s przedmiotów ze wszystkich wymiarów.");
        EN_MESSAGES.put("reloaded",             "The plugin has been reloaded.");
        PL_MESSAGES.put("reloaded",             "Plugin został przeładowany.");
        EN_MESSAGES.put("info_disabled",        "Automatic clearing is disabled.");
        PL_MESSAGES.put("info_disabled",        "Automatyczne czyszczenie jest wyłączone.");
        EN_MESSAGES.put("info_header",          ChatColor.GOLD + "" + ChatColor.BOLD + "⏰ Next cleanups");
        PL_MESSAGES.put("info_header",          ChatColor.GOLD + "" + ChatColor.BOLD + "⏰ Następne czyszczenia");
        EN_MESSAGES.put("info_paused",          "No players in this world");
        PL_MESSAGES.put("info_paused",          "Brak graczy w świecie");
        EN_MESSAGES.put("toggle_off",           "Automatic clearing has been disabled.");
        PL_MESSAGES.put("toggle_off",           "Automatyczne czyszczenie zostało wyłączone.");
        EN_MESSAGES.put("toggle_on",            "Automatic clearing has been enabled.");
        PL_MESSAGES.put("toggle_on",            "Automatyczne czyszczenie zostało włączone.");
        EN_MESSAGES.put("setinterval_usage",           "Usage: /tidydrops setinterval <dimension> <minutes>");
        PL_MESSAGES.put("setinterval_usage",           "Użycie: /tidydrops setinterval <wymiar> <minuty>");
        EN_MESSAGES.put("setinterval_invalid_dim",     "Invalid dimension. Use: overworld, nether or end.");
        PL_MESSAGES.put("setinterval_invalid_dim",     "Nieprawidłowy wymiar. Użyj: overworld, nether lub end.");
        EN_MESSAGES.put("setinterval_invalid_minutes", "Please provide a number of minutes greater than 0.");
        PL_MESSAGES.put("setinterval_invalid_minutes", "Podaj liczbę minut większą od 0.");
        // Dimension first, then minutes, e.g. ("nether", 5) gives "Clearing interval for nether
        // set to 5 min."
        EN_MESSAGES.put("setinterval_set",             "Clearing interval for %s set to %s min.");
        PL_MESSAGES.put("setinterval_set",             "Interwał czyszczenia dla %s ustawiony na %s min.");
        EN_MESSAGES.put("language_usage",              "Usage: /tidydrops language <en|pl>");
        PL_MESSAGES.put("language_usage",              "Użycie: /tidydrops language <en|pl>");
        // One argument, the new language value. The text warns that a restart is needed before the
        // Lost & Found command name changes, matching the per-language command names used above.
        EN_MESSAGES.put("language_set",                "Plugin language set to: %s. Restart the server for the Lost & Found command name to update.");
        PL_MESSAGES.put("language_set",                "Ustawiono język pluginu na: %s. Zrestartuj serwer, aby zmieniła się nazwa komendy Otchłani.");
        EN_MESSAGES.put("warningmode_usage",           "Usage: /tidydrops warningmode <bossbar|chat|both>");
        PL_MESSAGES.put("warningmode_usage",           "Użycie: /tidydrops warningmode <bossbar|chat|both>");
        EN_MESSAGES.put("warningmode_set",             "Warning display mode set to: %s");
        PL_MESSAGES.put("warningmode_set",             "Sposób ostrzegania ustawiony na: %s");
        // Text matches now_cleared in both languages, but it is a separate key with the same two
        // arguments: count, then dimension.
        EN_MESSAGES.put("clear_removed",               "Removed %s items from %s. " + ChatColor.GRAY + "(/void)");
        PL_MESSAGES.put("clear_removed",               "Usunięto %s przedmiotów z %s. " + ChatColor.GRAY + "(/otchlan)");
        EN_MESSAGES.put("clear_next_in",               "Next cleanup in: %s.");
        PL_MESSAGES.put("clear_next_in",               "Kolejne czyszczenie za: %s.");
        // The second %s is followed by a literal s, so t("bossbar_title", "Nether", 30) gives "⚠
        // [Nether] Clearing in: 30s".
        EN_MESSAGES.put("bossbar_title",               "⚠ [%s] Clearing in: %ss");
        PL_MESSAGES.put("bossbar_title",               "⚠ [%s] Czyszczenie za: %ss");
        // The first argument goes in front of the warning text, and the second is the number of
        // seconds left.
        EN_MESSAGES.put("chat_warning",                "%s Clearing in %s seconds!");
        PL_MESSAGES.put("chat_warning",                "%s Czyszczenie za %s sekund!");
        // Minutes first, then seconds; time_min and time_sec below take one value each.
        EN_MESSAGES.put("time_min_sec",                "%s min %s sec");
        PL_MESSAGES.put("time_min_sec",                "%s min %s sek");
        EN_MESSAGES.put("time_min",                    "%s min");
        PL_MESSAGES.put("time_min",                    "%s min");
        EN_MESSAGES.put("time_sec",                    "%s sec");
        PL_MESSAGES.put("time_sec",                    "%s sek");
        // Used by OtchlanManager inside each page title when the page is built.
        EN_MESSAGES.put("otchlan_gui_name",    "Lost & Found");
        PL_MESSAGES.put("otchlan_gui_name",    "Otchłań");
        EN_MESSAGES.put("otchlan_prev_page",   "« Previous Page");
        PL_MESSAGES.put("otchlan_prev_page",   "« Poprzednia strona");
        EN_MESSAGES.put("otchlan_next_page",   "Next Page »");
        PL_MESSAGES.put("otchlan_next_page",   "Następna strona »");
        // Page number and total, both 1-based as OtchlanManager passes them, e.g. 2 and 3 give
        // "Page 2/3".
        EN_MESSAGES.put("otchlan_page_info",   "Page %s/%s");
        PL_MESSAGES.put("otchlan_page_info",   "Strona %s/%s");
    }
}
