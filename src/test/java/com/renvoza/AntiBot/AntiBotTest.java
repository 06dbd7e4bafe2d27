/*
 * Drives the AntiBot plugin through the Bukkit stubs. Each test enables a fresh plugin on a
 * temporary data folder holding CONFIG, builds events, fires them through the server's plugin
 * manager, and then checks how the plugin cancelled or changed each event and what it sent to
 * players. The throttle checks rely on real sleeps measured against the 500 ms windows in CONFIG,
 * and AntiBot.chat is reset after every test.
 */
package com.renvoza.AntiBot;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvoza.AntiBot.listeners.Chat;
import com.renvoza.AntiBot.utils.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Does the server's part as the console does: enables the plugin on a config.yml of its own and
 * fires events through the server's plugin manager. The plugin keeps its state in statics, so each
 * test uses players of its own.
 */
public class AntiBotTest {

    /**
     * Every throttle is 500 ms and the blacklist holds one phrase, "free op". The tests expect the
     * & colour codes turned into § in the chat and command messages but kept as written in the
     * login kick message (compare 113 with 149).
     */
    private static final String CONFIG = "throttles: {chat: 500, commands: 500, login: 500}\n"
            + "chat: {blacklist: [free op]}\n"
            + "messages:\n"
            + "  chat: {throttle: '&cslow down', duplicate: '&crepeated'}\n"
            + "  commands: {throttle: '&ccommands too fast'}\n"
            + "  login: {failed: no uuid, throttle: '&7reconnecting too fast'}\n";
    /**
     * QUICK is far inside the 500 ms throttles, so a second action after it is throttled. PAUSE is
     * past them, so an action after it is blocked only for another reason, such as a duplicate.
     */
    private static final long QUICK = 5;
    private static final long PAUSE = 600;
    /**
     * "/chat" is only the usage text; the tests pass the label "chat" to onCommand themselves.
     */
    private static final Command CHAT = new Command("/chat");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;
    private AntiBot plugin;
    /**
     * A second recipient on every chat event, so a test can see whether the plugin cut the
     * recipients down to the sender.
     */
    private final Player bystander = player();

    @Before
    public void enable() throws Exception {
        // The folder is named AntiBot so the first test can read the file back by that path.
        File data = folder.newFolder("AntiBot");
        Files.write(data.toPath().resolve("config.yml"), CONFIG.getBytes(UTF_8));
        enable(data);
    }

    @After
    public void chatOn() {
        // chatGuard turns chat off, and a failed assertion before it turns chat back on would
        // otherwise leave chat off for later tests.
        AntiBot.chat = true;
    }

    @Test
    public void startKeepsAndReadsConfigOrCopiesTheJarsOne() throws Exception {
        // Enabling on a folder that already holds config.yml must leave that file unchanged byte
        // for byte and read 500 from it.
        assertEquals(CONFIG, new String(Files.readAllBytes(folder.getRoot().toPath().resolve("AntiBot/config.yml")), UTF_8));
        assertEquals(500, Config.getOption(Config.Key.THROTTLES_CHAT));

        // This folder does not exist yet, so enabling must fill it with the jar's own config.yml.
        File fresh = new File(folder.getRoot(), "fresh");
        enable(fresh);
        Path jars = Paths.get(AntiBot.class.getResource("/config.yml").toURI());
        assertArrayEquals(Files.readAllBytes(jars), Files.readAllBytes(fresh.toPath().resolve("config.yml")));
    }

    @Test
    public void chatCommandTurnsGlobalChatOffAndOnForStaffOnly() {
        Player staff = player("antibot.chat");
        // Each call flips the switch and returns true, and the two notices arrive in that order.
        assertTrue(plugin.onCommand(staff, CHAT, "chat", new String[0]));
        assertFalse(AntiBot.chat);
        assertTrue(plugin.onCommand(staff, CHAT, "chat", new String[0]));
        assertTrue(AntiBot.chat);
        assertEquals(Arrays.asList("§7 Global chat §cdisabled§7.", "§7 Global chat §aenabled§7."), staff.getMessages());

        Player p = player();
        // Without antibot.chat the command returns false and the switch stays as it was.
        assertFalse(plugin.onCommand(p, CHAT, "chat", new String[0]));
        assertEquals(Collections.singletonList("§c You don't have permission."), p.getMessages());
        assertTrue(AntiBot.chat);
    }

    @Test
    public void chatGuard() throws Exception {
        Player p = player();
        Player bypass = player("antibot.bypass");
        // With chat off, an ordinary player's message is cancelled and its recipients are emptied.
        // antibot.bypass does not get past the switch; only antibot.chat does.
        AntiBot.chat = false;
        AsyncPlayerChatEvent off = chat(p, "hello");
        assertTrue(off.isCancelled());
        assertTrue(off.getRecipients().isEmpty());
        assertEquals("§cSorry, chat is temporarily disabled, use /msg.", last(p));
        assertTrue(chat(bypass, "hello").isCancelled());
        assertFalse(chat(player("antibot.chat"), "hello").isCancelled());
        AntiBot.chat = true;

        assertFalse(chat(p, "hello there").isCancelled());
        Thread.sleep(QUICK);
        // Sent 5 ms after the first message, so it hits the chat throttle.
        assertTrue(chat(p, "something else").isCancelled());
        assertEquals("§cslow down", last(p));
        Thread.sleep(PAUSE);
        // PAUSE clears the throttle, so this is cancelled as a duplicate: it differs from the
        // throttled "something else" in one of 14 characters.
        assertTrue(chat(p, "something elsa").isCancelled());
        assertEquals("§crepeated", last(p));

        // The blacklisted phrase matches in any case. The message is not cancelled; it reaches
        // only its sender and comes out in lower case.
        AsyncPlayerChatEvent shout = chat(player(), "GET Free Op HERE");
        assertFalse(shout.isCancelled());
        assertEquals(Collections.singleton(shout.getPlayer()), shout.getRecipients());
        assertEquals("get free op here", shout.getMessage());

        // For a bypass player, the same phrase twice, 5 ms apart, passes unchanged to both
        // recipients, with no throttle, duplicate or blacklist check applied.
        chat(bypass, "GET Free Op HERE");
        Thread.sleep(QUICK);
        AsyncPlayerChatEvent again = chat(bypass, "GET Free Op HERE");
        assertFalse(again.isCancelled());
        assertEquals(2, again.getRecipients().size());
        assertEquals("GET Free Op HERE", again.getMessage());
    }

    @Test
    public void commandGuard() throws Exception {
        Player p = player();
        assertFalse(command(p).isCancelled());
        Thread.sleep(QUICK);
        assertTrue(command(p).isCancelled());
        assertEquals("§ccommands too fast", last(p));
        Thread.sleep(PAUSE);
        assertFalse(command(p).isCancelled());
    }

    @Test
    public void loginGuard() throws Exception {
        UUID uuid = UUID.randomUUID();
        // The login throttle is keyed by UUID. Its kick message keeps its & codes, unlike the chat
        // messages.
        assertEquals(AsyncPlayerPreLoginEvent.Result.ALLOWED, login(uuid).getLoginResult());
        Thread.sleep(QUICK);
        AsyncPlayerPreLoginEvent again = login(uuid);
        assertEquals(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, again.getLoginResult());
        assertEquals("&7reconnecting too fast", again.getKickMessage());

        // A connection without a UUID is turned away with the failed message.
        AsyncPlayerPreLoginEvent anonymous = login(null);
        assertEquals(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, anonymous.getLoginResult());
        assertEquals("no uuid", anonymous.getKickMessage());
    }

    @Test
    public void playersAtOnceAreEachKeptByChatAndLoginGuards() throws Exception {
        File data = folder.newFolder("at once");
        // Login is raised to 60000 ms so that the second login after PAUSE still falls inside its
        // window.
        Files.write(data.toPath().resolve("config.yml"), CONFIG.replace("login: 500", "login: 60000").getBytes(UTF_8));
        enable(data);
        Player[] players = new Player[20000];
        Arrays.setAll(players, i -> player());
        // Run from inside this pool's task, the parallel stream uses these 16 workers rather than
        // the common pool. get() waits for the stream and rethrows any failure.
        new ForkJoinPool(16).submit(() -> Arrays.stream(players).parallel().forEach(p -> {
            login(p.getUniqueId());
            chat(p, "hello");
        })).get();
        Thread.sleep(PAUSE);
        // Each of the 20000 players must have been recorded by both guards. The login must be
        // throttled, and the repeated "hello" (past the chat throttle) must be cancelled as a
        // duplicate.
        for (Player p : players) {
            assertEquals(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, login(p.getUniqueId()).getLoginResult());
            assertTrue(chat(p, "hello").isCancelled());
        }
    }

    @Test
    public void phraseMatch() {
        // The empty phrase matches any text, and a phrase longer than the text never does.
        assertTrue(Chat.containsIgnoreCase("anything", ""));
        assertTrue(Chat.containsIgnoreCase("FREE OP now", "free op"));
        assertTrue(Chat.containsIgnoreCase("now Free Op", "free op"));
        assertFalse(Chat.containsIgnoreCase("free o", "free op"));
    }

    @Test
    public void duplicateCountsMatchesAgainstHalfTheLastMessage() throws Exception {
        Player half = player();
        Player longer = player();
        Player shorter = player();
        chat(half, "abcd");
        chat(longer, "abcd");
        chat(shorter, "abcdef");
        Thread.sleep(PAUSE);
        // "abxy" matches 2 characters of "abcd", which is not more than half of 4, so it passes.
        // "abcxyz" matches 3, which is more than 2. "abcd" matches 4 of "abcdef", which is more
        // than 3.
        assertFalse(chat(half, "abxy").isCancelled());
        assertTrue(chat(longer, "abcxyz").isCancelled());
        assertTrue(chat(shorter, "abcd").isCancelled());
    }

    @Test
    public void capitalsAreKeptInShortOrBalancedMessages() {
        // Neither "HI" nor the half-capital "ABcd" is lowered, unlike "GET Free Op HERE" at 121.
        assertEquals("HI", chat(player(), "HI").getMessage());
        assertEquals("ABcd", chat(player(), "ABcd").getMessage());
    }

    private void enable(File data) {
        // A new Server gives a plugin manager with no listeners left from an earlier enable.
        server = new Server();
        plugin = new AntiBot();
        plugin.init(server, data);
        plugin.onEnable();
    }

    private static Player player(String... permissions) {
        return new Player(UUID.randomUUID(), permissions);
    }

    private static String last(Player p) {
        return p.getMessages().get(p.getMessages().size() - 1);
    }

    private AsyncPlayerChatEvent chat(Player p, String message) {
        // The set is mutable so the plugin can empty it or cut it down, and it holds the sender
        // plus the bystander.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, message, new HashSet<>(Arrays.asList(p, bystander)));
        server.getPluginManager().callEvent(event);
        return event;
    }

    private PlayerCommandPreprocessEvent command(Player p) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(p);
        server.getPluginManager().callEvent(event);
        return event;
    }

    private AsyncPlayerPreLoginEvent login(UUID uuid) {
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(uuid);
        server.getPluginManager().callEvent(event);
        return event;
    }

}
