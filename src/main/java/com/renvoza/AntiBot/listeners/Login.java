/*
 * Refuses pre-login attempts for the same UUID that come in quick succession, using the same
 * accumulate-and-drain throttle with the throttles.login threshold. Kicked attempts get kick
 * messages read from the config. Every attempt with a UUID is timed in static concurrent maps,
 * which the async pre-login event may reach from several threads.
 */
package com.renvoza.AntiBot.listeners;

import com.renvoza.AntiBot.utils.Config;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class Login implements Listener {

    private static ConcurrentHashMap<UUID, Long> throttles = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<UUID, Long> last = new ConcurrentHashMap<>();

    @EventHandler
    public void onPre(AsyncPlayerPreLoginEvent login) {

        UUID uuid = login.getUniqueId();

        // A login without a UUID cannot be tracked, so it is refused with the login-failed
        // message.
        if (uuid == null) {

            login.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
            login.setKickMessage((String) Config.getOption(Config.Key.MESSAGES_LOGIN_FAILED));
            return;

        }

        boolean cancel = false;

        long throttle = getThrottle(uuid);

        if (throttle > 0) {
            cancel = true;
        }

        // Stored even for refused attempts, so reconnecting right after a kick adds another short
        // delay and keeps the throttle positive.
        last.put(uuid, System.currentTimeMillis());

        if (cancel) {

            login.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
            login.setKickMessage((String) Config.getOption(Config.Key.MESSAGES_LOGIN_THROTTLE));

        }

    }

    // Accumulates the delay between quick logins and drains it after a long enough pause
    private long getThrottle(UUID uuid) {

        if (!last.containsKey(uuid)) {
            return 0;
        }

        long delay = System.currentTimeMillis() - last.get(uuid);
        long throttle = throttles.containsKey(uuid) ? throttles.get(uuid) : 0;

        long offset = Long.valueOf(String.valueOf(Config.getOption(Config.Key.THROTTLES_LOGIN)));

        // With an offset of 3000, a retry 1000 ms after the last attempt gives a throttle of 1000
        // and a kick; waiting 5000 ms next gives 1000 - 5000, clamped to 0, and the login passes.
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
