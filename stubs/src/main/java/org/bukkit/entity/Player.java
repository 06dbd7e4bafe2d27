// Stand-in for the Bukkit API, not the real one: an online player who keeps what is sent to them.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final UUID uuid;
    private final List<String> permissions;
    private final List<String> messages = new ArrayList<>();

    public Player(UUID uuid, String... permissions) {
        this.uuid = uuid;
        this.permissions = Arrays.asList(permissions);
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the names given count; Bukkit also grants permission defaults.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    /**
     * What was sent to this player and not yet cleared.
     */
    public List<String> getMessages() {
        return messages;
    }

}
