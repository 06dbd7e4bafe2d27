/*
 * Filters player chat at the lowest priority. It first applies the global mute, then lets bypass
 * players through. For everyone else it runs a throttle check, then a duplicate check, either of
 * which cancels the message with a configured warning, then narrows blacklisted messages to the
 * sender and lowers shouting. Per-player state lives in three static concurrent maps keyed by
 * UUID, shared by all instances, and every non-bypass message updates the last-message time and
 * text, even when cancelled.
 */
package com.renvoza.AntiBot.listeners;

import com.renvoza.AntiBot.AntiBot;
import com.renvoza.AntiBot.utils.Config;
import com.renvoza.AntiBot.utils.Notify;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Chat implements Listener {

    /**
     * Time of each player's last processed message, in milliseconds.
     */
    private static ConcurrentHashMap<UUID, Long> last = new ConcurrentHashMap<>();
    /**
     * Accumulated throttle per player, as built up by getThrottle.
     */
    private static ConcurrentHashMap<UUID, Long> throttles = new ConcurrentHashMap<>();
    /**
     * Text of each player's last processed message, before caps lowering.
     */
    private static ConcurrentHashMap<UUID, String> messages = new ConcurrentHashMap<>();

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent chat) {

        Player p = chat.getPlayer();

        UUID uuid = p.getUniqueId();
        String msg = chat.getMessage();

        // This check comes before the bypass check, so bypass players without antibot.chat are
        // muted too.
        if (!AntiBot.chat && !p.hasPermission("antibot.chat")) {

            chat.getPlayer().sendMessage("§cSorry, chat is temporarily disabled, use /msg.");
            chat.getRecipients().clear();

            chat.setCancelled(true);
            return;

        }

        if (p.hasPermission("antibot.bypass")) {
            return;
        }

        boolean cancel = false;

        long throttle = getThrottle(uuid);

        if (throttle > 0) {

            cancel = true;
            Notify.warn(p, Config.Key.MESSAGES_CHAT_THROTTLE);

        } else if (duplicate(uuid, msg)) {

            cancel = true;
            Notify.warn(p, Config.Key.MESSAGES_CHAT_DUPLICATE);

        }

        // Blacklisted messages are only shown to the sender
        if (blacklist(msg)) {

            chat.getRecipients().clear();
            chat.getRecipients().add(p);

        }

        // Stored even for cancelled messages, so the next duplicate check compares against this
        // text.
        messages.put(uuid, msg);
        last.put(uuid, System.currentTimeMillis());

        chat.setMessage(caps(msg));
        chat.setCancelled(cancel);

    }

    /**
     * Counts ASCII A–Z and a–z only and lowercases the whole message when uppercase letters
     * outnumber lowercase ones, e.g. "HELLO wo" (5 to 2) becomes "hello wo", while "HELLO world"
     * (5 to 5) is unchanged. Messages of at most two characters are returned as they are.
     */
    private String caps(String message) {

        if (message.length() <= 2) {
            return message;
        }

        char i;
        int upperCase = 0;
        int lowerCase = 0;

        for (int x = 0; x < message.length(); x++) {

            for (i = 'A'; i <= 'Z'; i++) {
                if (message.charAt(x) == i) {
                    upperCase++;
                }
            }

        }

        for (int x = 0; x < message.length(); x++) {

            for (i = 'a'; i <= 'z'; i++) {
                if (message.charAt(x) == i) {
                    lowerCase++;
                }
            }

        }

        if (upperCase > lowerCase) {
            message = message.toLowerCase();
        }

        if (upperCase < lowerCase) {

            double percent = upperCase * 100.0 / message.length();

            if (percent > 50) {
                message = message.toLowerCase();
            }

        }

        return message;
    }

    // Accumulates the delay between quick messages and drains it after a long enough pause
    private long getThrottle(UUID uuid) {

        if (!last.containsKey(uuid)) {
            return 0;
        }

        // With an offset of 1000, a message 300 ms after the last gives 0 + 300 = 300, so it is
        // throttled; one 2000 ms later gives 300 - 2000, clamped to 0. A player's first message
        // returns 0 and stores no throttle.
        long delay = System.currentTimeMillis() - last.get(uuid);
        long throttle = throttles.containsKey(uuid) ? throttles.get(uuid) : 0;

        // The config value is converted through its string form, so a non-numeric setting throws
        // NumberFormatException.
        long offset = Long.valueOf(String.valueOf(Config.getOption(Config.Key.THROTTLES_CHAT)));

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

    // A message counts as duplicate when more than half of the previous message's characters match position by position
    private boolean duplicate(UUID uuid, String msg) {

        if (!messages.containsKey(uuid)) {
            return false;
        }

        char[] newChars = msg.toCharArray();
        char[] oldChars = messages.get(uuid).toCharArray();

        int oldIndex = 0;
        int matches = 0;
        int max = oldChars.length;

        // Compares only up to the shorter length, e.g. old "hello", new "hellx" gives 4 matches,
        // more than 5 / 2 = 2, so it is a duplicate.
        for (char ch : newChars) {

            if (oldIndex == max) {
                break;
            }

            if (ch == oldChars[oldIndex]) {
                matches++;
            }

            oldIndex++;

        }

        // An empty previous message gives max 0, so no new message counts as duplicate.
        if (matches > max / 2) {
            return true;
        }

        return false;
    }

    /**
     * True if any configured phrase occurs anywhere in the message, ignoring case. An empty phrase
     * matches every message.
     */
    public static boolean blacklist(String message) {

        List<String> blacklist = (List<String>) Config.getOption(Config.Key.CHAT_BLACKLIST);

        for (String phrase : blacklist) {

            if (containsIgnoreCase(message, phrase)) {
                return true;
            }

        }

        return false;
    }

    public static boolean containsIgnoreCase(String src, String what) {

        final int length = what.length();

        if (length == 0) {
            return true;
        }

        final char firstLo = Character.toLowerCase(what.charAt(0));
        final char firstUp = Character.toUpperCase(what.charAt(0));

        // Tries each start position from the last one that can fit down to 0; if the phrase is
        // longer than the source, the loop never runs and the result is false.
        for (int i = src.length() - length; i >= 0; i--) {

            final char ch = src.charAt(i);

            // A cheap first-character check that skips regionMatches where it cannot succeed.
            if (ch != firstLo && ch != firstUp) {
                continue;
            }

            if (src.regionMatches(true, i, what, 0, length)) {
                return true;
            }

        }

        return false;
    }

}
