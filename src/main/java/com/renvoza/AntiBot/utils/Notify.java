/*
 * Sends a player the configured message for a key, with & colour codes translated.
 */
package com.renvoza.AntiBot.utils;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Notify {

    public static void warn(Player p, Config.Key k) {
        p.sendMessage(color((String) Config.getOption(k)));
    }

    public static String color(String input) {
        return ChatColor.translateAlternateColorCodes('&', input);
    }

}
