// Stand-in for the Bukkit API, not the real one: it runs no tasks, so there are none to cancel.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    public void cancelTasks(JavaPlugin plugin) {
    }

}
