// Stand-in for the Bukkit API, not the real one.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

/**
 * A chat message; unless cancelled, the server sends it to each recipient.
 */
public class AsyncPlayerChatEvent extends PlayerEvent {

    private String message;
    private final Set<Player> recipients;

    public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients) {
        super(player);
        this.message = message;
        this.recipients = recipients;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Set<Player> getRecipients() {
        return recipients;
    }

}
