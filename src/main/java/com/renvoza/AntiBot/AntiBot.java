/*
 * Bukkit plugin entry point that publishes itself, the plugin manager and the scheduler in static
 * fields, writes the default config and registers the command, chat and login listeners. Those
 * listeners read settings through Config, which reaches the config through the static plugin
 * field, so onEnable must run before any event is handled. The /chat command flips the static chat
 * flag that the chat listener checks.
 */
package com.renvoza.AntiBot;

import com.renvoza.AntiBot.listeners.Chat;
import com.renvoza.AntiBot.listeners.Command;
import com.renvoza.AntiBot.listeners.Login;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class AntiBot extends JavaPlugin {

    public static AntiBot plugin;
    public static PluginManager pm;
    public static BukkitScheduler bs;

    /**
     * Read by the chat listener: while false, only senders with antibot.chat permission get their
     * chat through.
     */
    public static boolean chat = true;

    @Override
    public void onEnable() {

        pm = this.getServer().getPluginManager();
        bs = this.getServer().getScheduler();
        plugin = this;

        this.getDataFolder().mkdir();

        this.saveDefaultConfig();

        pm.registerEvents(new Command(), this);
        pm.registerEvents(new Chat(), this);
        pm.registerEvents(new Login(), this);

    }

    @Override
    public void onDisable() {
        // Stops every task this plugin scheduled, so none runs after the plugin is unloaded.
        bs.cancelTasks(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {

        // Compares the label the sender typed, so only the literal "chat" toggles the flag.
        if (label.equals("chat")) {

            if (!sender.hasPermission("antibot.chat")) {
                sender.sendMessage("§c You don't have permission.");
                return false;
            } else if (chat == false) {
                sender.sendMessage("§7 Global chat §aenabled§7.");
                chat = true;
                return true;
            }

            // Reached only when chat was true, so each permitted call flips the flag.
            chat = false;
            sender.sendMessage("§7 Global chat §cdisabled§7.");
            return true;

        }

        return false;
    }

}
