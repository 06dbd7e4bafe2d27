// Stand-in for the Bukkit API, not the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * A command a player typed; unless cancelled, the server runs it.
 */
public class PlayerCommandPreprocessEvent extends PlayerEvent {

    /**
     * Bukkit's also carries the typed text; this one has none.
     */
    public PlayerCommandPreprocessEvent(Player player) {
        super(player);
    }

}
