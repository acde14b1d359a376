// Stand-in for the game's boss bars: title, colour, progress, visibility and players. The console
// shows what each player sees: the bar when it appears to them or its title changes, and when it goes.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class StandInBossBar implements BossBar {
    private final StandInServer server;
    private final List<Player> players = new ArrayList<>();
    private String title;
    private BarColor color;
    private double progress = 1.0;
    private boolean visible = true;

    StandInBossBar(StandInServer server, String title, BarColor color) {
        this.server = server;
        this.title = title;
        this.color = color;
    }

    private Set<Player> seenBy() {
        return visible ? new LinkedHashSet<>(players) : Set.of();
    }

    private void report(Set<Player> before, boolean titleChanged) {
        Set<Player> now = seenBy();

        for (Player player : now) {
            if (titleChanged || !before.contains(player)) {
                server.print("[" + player.getName() + "] boss bar: " + title + " (" + color + ", "
                        + Math.round(progress * 100) + "%)");
            }
        }

        for (Player player : before) {
            if (!now.contains(player)) server.print("[" + player.getName() + "] boss bar hidden");
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        Set<Player> before = seenBy();
        this.title = title;
        report(before, true);
    }

    @Override
    public BarColor getColor() {
        return color;
    }

    @Override
    public void setColor(BarColor color) {
        // Prints nothing, as does setProgress; the console shows a new colour or progress only
        // when the title changes or the bar appears to someone, while in the game its players see
        // it at once.
        this.color = color;
    }

    @Override
    public double getProgress() {
        return progress;
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0");
        this.progress = progress;
    }

    @Override
    public void addPlayer(Player player) {
        Set<Player> before = seenBy();
        if (!players.contains(player)) players.add(player);
        report(before, false);
    }

    @Override
    public void removePlayer(Player player) {
        Set<Player> before = seenBy();
        players.remove(player);
        report(before, false);
    }

    @Override
    public void removeAll() {
        Set<Player> before = seenBy();
        players.clear();
        report(before, false);
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    @Override
    public void setVisible(boolean visible) {
        Set<Player> before = seenBy();
        this.visible = visible;
        report(before, false);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
