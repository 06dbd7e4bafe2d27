/*
 * Resolves enum keys to values in the plugin's config, reached through the static AntiBot.plugin
 * field set in onEnable.
 */
package com.renvoza.AntiBot.utils;

import com.renvoza.AntiBot.AntiBot;

import org.bukkit.configuration.file.FileConfiguration;

public class Config {

    /**
     * Each constant reads the value at the path derived from its name, e.g.
     * MESSAGES_CHAT_DUPLICATE reads messages.chat.duplicate.
     */
    public enum Key {
        MESSAGES_COMMANDS_THROTTLE,
        MESSAGES_CHAT_THROTTLE,
        MESSAGES_CHAT_DUPLICATE,
        MESSAGES_LOGIN_FAILED,
        MESSAGES_LOGIN_THROTTLE,
        THROTTLES_CHAT,
        THROTTLES_COMMANDS,
        THROTTLES_LOGIN,
        CHAT_BLACKLIST,
        MESSAGES_LOGIN_MULTIPLE
    }

    // Maps a key such as THROTTLES_CHAT to the config path "throttles.chat"
    public static Object getOption(Config.Key k) {

        FileConfiguration config = AntiBot.plugin.getConfig();
        return config.get(k.toString().toLowerCase().replace("_", "."));
    }

}
