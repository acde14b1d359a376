/*
 * Runs a local HTTP server that answers a project id with a version list and points the update
 * check at it through the standin.modrinth property. It then restarts with the chosen version
 * written into plugin.yml and waits for async tasks before reading the console. The tests cover a
 * newer release, equal and numeric comparisons, and a failed lookup.
 */
package com.landenor.tidydrops;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.ModrinthStandIn;

class UpdateCheckTest extends ServerTest {
    private HttpServer modrinth;

    @AfterEach
    void stopModrinth() {
        modrinth.stop(0);
    }

    /** Enables the plug-in as version current against a version list whose newest comes first. */
    private String check(String current, String projectId, String... versions) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the property.
        modrinth = ModrinthStandIn.start(0, Map.of(projectId, List.of(versions)));
        System.setProperty("standin.modrinth", "http://127.0.0.1:" + modrinth.getAddress().getPort());
        restart(new String(pluginYml(), StandardCharsets.UTF_8).replace("version: 1.0.0", "version: " + current)
                .getBytes(StandardCharsets.UTF_8));
        // The check runs as an async task, so the console could lack its lines until every async
        // task has finished.
        server.getScheduler().awaitAsyncTasks();
        return console();
    }

    @Test
    void newerVersionLogsTheFourWarnings() throws Exception {
        String log = check("1.0.0", "Mauom2GQ", "1.1.0", "1.0.0");
        assertTrue(log.contains("[WARNING] [TidyDrops] A new TidyDrops version is available!\n"
                + "[WARNING] [TidyDrops] Current version: 1.0.0\n"
                + "[WARNING] [TidyDrops] Latest version: 1.1.0\n"
                + "[WARNING] [TidyDrops] Download: https://modrinth.com/plugin/tidydrops"), log);
    }

    @Test
    void versionsCompareByNumberedParts() throws Exception {
        // 1.0 does not count as newer than 1.0.0, while 1.10 counts as newer than 1.9, so parts
        // compare as numbers rather than as text.
        assertTrue(check("1.0.0", "Mauom2GQ", "1.0").contains("TidyDrops is up to date. Version: 1.0.0"));
        // Each check starts a new HTTP server, and the AfterEach stops only the last one, so the
        // first is stopped here.
        stopModrinth();
        assertTrue(check("1.9", "Mauom2GQ", "1.10").contains("Latest version: 1.10"));
    }

    @Test
    void unknownProjectLogsThatTheCheckFailed() throws Exception {
        // Versions are listed only under another project id than the one the other checks use, so
        // the lookup fails.
        assertTrue(check("1.0.0", "other").contains("[WARNING] [TidyDrops] Could not check for TidyDrops updates."));
    }
}
