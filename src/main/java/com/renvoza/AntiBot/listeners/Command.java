/*
 * Throttles commands from players without antibot.bypass. Delays between a player's commands build
 * up a throttle value, and while it is positive the command is cancelled with a configured
 * warning. The time of every checked command, cancelled or not, is stored in static maps keyed by
 * UUID.
 */
package com.renvoza.AntiBot.listeners;

import com.renvoza.AntiBot.utils.Config;
import com.renvoza.AntiBot.utils.Notify;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class Command implements Listener {

    private static HashMap<UUID, Long> last = new HashMap<>();
    private static HashMap<UUID, Long> throttles = new HashMap<>();

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCmd(PlayerCommandPreprocessEvent cmd) {

        Player p = cmd.getPlayer();
        UUID uuid = p.getUniqueId();

        if (p.hasPermission("antibot.bypass")) {
            return;
        }

        boolean cancel = false;

        long throttle = getThrottle(uuid);

        if (throttle > 0) {

            cancel = true;
            Notify.warn(p, Config.Key.MESSAGES_COMMANDS_THROTTLE);

        }

        // Recorded even for cancelled commands, so a player who keeps spamming keeps adding short
        // delays and stays throttled.
        last.put(uuid, System.currentTimeMillis());
        cmd.setCancelled(cancel);

    }

    // Accumulates the delay between quick commands and drains it after a long enough pause
    private long getThrottle(UUID uuid) {

        if (!last.containsKey(uuid)) {
            return 0;
        }

        long delay = System.currentTimeMillis() - last.get(uuid);
        long throttle = throttles.containsKey(uuid) ? throttles.get(uuid) : 0;

        // Reads the threshold from the throttles.commands path.
        long offset = Long.valueOf(String.valueOf(Config.getOption(Config.Key.THROTTLES_COMMANDS)));

        // With an offset of 500, commands 200 ms and then 100 ms apart give 200, then 300, both
        // blocked; a 1000 ms pause gives 300 - 1000, clamped to 0.
        if (delay < offset) {

            throttle += delay;

        } else {

            throttle -= delay;

            if (throttle < 0) {
                throttle = 0;
            }

        }

        throttles.put(uuid, throttle);
        return throttle;
    }

}
