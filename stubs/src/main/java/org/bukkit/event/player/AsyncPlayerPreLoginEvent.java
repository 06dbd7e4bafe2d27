// Stand-in for the Bukkit API, not the real one.
package org.bukkit.event.player;

import java.util.UUID;

/**
 * A connection before the player joins; a result other than ALLOWED turns it away.
 */
public class AsyncPlayerPreLoginEvent {

    /**
     * Bukkit also has KICK_FULL, KICK_BANNED and KICK_WHITELIST.
     */
    public enum Result {
        ALLOWED,
        KICK_OTHER
    }

    private final UUID uuid;
    private Result result = Result.ALLOWED;
    private String kickMessage;

    public AsyncPlayerPreLoginEvent(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Result getLoginResult() {
        return result;
    }

    public void setLoginResult(Result result) {
        this.result = result;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public void setKickMessage(String message) {
        this.kickMessage = message;
    }

}
