// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

public final class ChatColor {

    private static final String CODES = "0123456789abcdefklmnor";

    /**
     * Turns altColorChar followed by a colour or format code into '§' and that code.
     */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            // Lowercase codes only; Bukkit also takes uppercase ones and lowercases them.
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) > -1) {
                chars[i] = '§';
            }
        }
        return new String(chars);
    }

}
