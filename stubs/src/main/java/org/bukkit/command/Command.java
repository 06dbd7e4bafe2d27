// Stand-in for the Bukkit API, not the real one.
package org.bukkit.command;

/**
 * A command that a plugin's plugin.yml names, with the usage sent when the plugin returns false.
 */
public class Command {

    private final String usage;

    public Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }

}
