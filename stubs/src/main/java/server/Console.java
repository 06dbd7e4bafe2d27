// Stand-in for a Minecraft server, not a real one: loads one plugin jar and plays the actions
// read from standard input, one a line (see the README).
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {

    public static void main(String[] args) throws Exception {
        File jar = new File(args[0]);
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Command> commands = new LinkedHashMap<>();
        Map<?, ?> declared = (Map<?, ?>) description.get("commands");
        for (Map.Entry<?, ?> entry : declared.entrySet()) {
            commands.put((String) entry.getKey(), new Command((String) ((Map<?, ?>) entry.getValue()).get("usage")));
        }

        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Server server = new Server();
        plugin.init(server, new File(jar.getAbsoluteFile().getParentFile(), (String) description.get("name")));
        plugin.onEnable();

        Map<String, Player> online = new LinkedHashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            String[] words = line.trim().split(" +");

            if (words[0].equals("join")) {
                String name = words.length > 1 ? words[1] : "";
                UUID uuid = name.isEmpty() ? null : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
                AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(uuid);
                server.getPluginManager().callEvent(login);
                if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
                    System.out.println((name + " was kicked: " + login.getKickMessage()).trim());
                } else if (uuid != null) {
                    online.put(name, new Player(uuid, Arrays.copyOfRange(words, 2, words.length)));
                    System.out.println(name + " joined");
                }

            } else if (words[0].equals("chat") && words.length > 2) {
                Player player = online.get(words[1]);
                String text = line.trim().split(" +", 3)[2];
                if (player == null) {
                    System.out.println(words[1] + " is not online");
                } else if (text.startsWith("/")) {
                    PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player);
                    server.getPluginManager().callEvent(event);
                    String[] command = text.substring(1).split(" +");
                    Command known = commands.get(command[0]);
                    if (!event.isCancelled() && known != null
                            && !plugin.onCommand(player, known, command[0], Arrays.copyOfRange(command, 1, command.length))) {
                        // The usage is sent exactly as written, whereas Bukkit replaces <command>
                        // with the label and sends nothing when the usage is empty.
                        player.sendMessage(known.getUsage());
                    }
                } else {
                    // The chat event is fired here on the thread that reads input, whereas a real
                    // server fires player chat off its main thread.
                    AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<>(online.values()));
                    server.getPluginManager().callEvent(event);
                    if (!event.isCancelled()) {
                        for (Player recipient : event.getRecipients()) {
                            recipient.sendMessage("<" + words[1] + "> " + event.getMessage());
                        }
                    }
                }

            } else if (words[0].equals("wait")) {
                Thread.sleep(Long.parseLong(words[1]));
            }

            for (Map.Entry<String, Player> entry : online.entrySet()) {
                for (String message : entry.getValue().getMessages()) {
                    System.out.println("[" + entry.getKey() + "] " + message);
                }
                entry.getValue().getMessages().clear();
            }
        }
        plugin.onDisable();
    }

}
