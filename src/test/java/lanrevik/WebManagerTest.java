/*
 * Runs WebManager end to end through Socket.IO clients on port 9092, with OAuthServer answering on
 * 8095 and the JDA guild driven through JDA.handle. The first test walks login with a Discord
 * code, reuse of the session uuid from another socket, and the error answers. The second builds a
 * player by sending !play as a user in a voice channel and reads it back as JSON.
 */
package lanrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bot.BotManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import discord.OAuthServer;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.dv8tion.jda.core.JDA;

import org.junit.BeforeClass;
import org.junit.Test;

public class WebManagerTest
{
    private static final String API = "http://localhost:8095/api";

    @BeforeClass
    public static void startService() throws Exception
    {
        OAuthServer.main(new String[]{"8095"});
        // OAuthBuilder reads discordapi when each instance is built, so the property is set before
        // the managers are created.
        System.setProperty("discordapi", API);
        // The JDABuilder console thread reads standard input; empty input ends it at once, so the
        // tests drive JDA only through handle calls.
        System.setIn(new ByteArrayInputStream(new byte[0]));

        WebManager.getInstance();
        BotManager.getInstance();
    }

    @Test
    public void logsInWithDiscordThenAgainWithTheToken() throws Exception
    {
        try(Client first = new Client(); Client second = new Client(); Client stranger = new Client())
        {
            String uuid = first.ask("getsession", "");
            assertTrue(uuid, uuid.matches("uuid:[-0-9a-f]{36}"));
            uuid = uuid.substring(5);

            String url = first.ask("getauthurl", uuid);
            assertEquals("authurl:" + API + "/oauth2/authorize?response_type=code&client_id=your-client-id&scope=identify&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2Fcallback", url);
            // Strips the authurl: prefix; the user parameter tells OAuthServer whom to log in.
            url = url.substring(8) + "&user=4242";

            assertEquals("userid:4242", first.ask("submittoken", submitToken(uuid, authorize(url))));
            assertEquals("successauth:4242", first.next());
            // Once the first socket has submitted a valid code, the uuid also works as a login for
            // another socket.
            assertEquals("successauth:4242", second.ask("auth", uuid));

            assertEquals("error:No Session found", second.ask("getauthurl", "unknown"));
            assertEquals("error:Error Retrieving UserID", second.ask("submittoken", submitToken(uuid, "never-issued")));
            // A fresh code for the already linked uuid is refused.
            assertEquals("error:Error Saving userID; Probably Duplicate Uuid", second.ask("submittoken", submitToken(uuid, authorize(url))));
            assertEquals("errorauth:Wrong Credentials", stranger.ask("auth", "unknown"));
        }
    }

    @Test
    public void showsThePlayerOfTheUsersVoiceChannel() throws Exception
    {
        String token = UUID.randomUUID().toString();
        new SQLConnector().AddToken(77, token);

        try(Client client = new Client())
        {
            assertEquals("error:You are not Authenticated", client.ask("player", "unknown"));
            assertEquals("error:You are in no Voicechannel", client.ask("player", token));
            JDA.handle("join 10 77");
            // PlayerManager has no player for channel 10 until the first !play creates one.
            assertEquals("error:There is no Bot in your Voicechannel", client.ask("player", token));

            File[] files = {wav(), wav()};
            for(File file : files)
                JDA.handle("say 77 !play " + file);

            JsonObject player = null;
            // Loading runs asynchronously, so this polls every 100 ms, up to 50 times or about 5
            // s, until both tracks are queued; substring(7) drops the player: prefix.
            for(int i = 0; i < 50 && (player == null || player.getAsJsonArray("playlist").size() < 2); i++, Thread.sleep(100))
                player = JsonParser.parseString(client.ask("player", token).substring(7)).getAsJsonObject();

            JsonArray playlist = player.getAsJsonArray("playlist");
            assertEquals(2, playlist.size());
            // loadItemOrdered finishes the two loads in the order asked, so the uris match the
            // files in order.
            for(int i = 0; i < 2; i++)
                assertEquals(files[i].getPath(), playlist.get(i).getAsJsonObject().get("uri").getAsString());
            assertEquals("NORMAL", player.get("playmode").getAsString());
            assertEquals("PLAYING", player.get("audioPlayerState").getAsString());
        }
    }

    private static String submitToken(String uuid, String code)
    {
        return "{\"uuid\": \"" + uuid + "\", \"token\": \"" + code + "\"}";
    }

    /**
     * Opens the stand-in's authorize page and returns the code of its redirect.
     */
    private static String authorize(String url) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // The 302 is read rather than followed, and its Location ends with ?code= and the code.
        con.setInstanceFollowRedirects(false);
        return con.getHeaderField("Location").split("code=")[1];
    }

    /**
     * Writes a temporary WAV file of a second's silence.
     */
    private static File wav() throws Exception
    {
        File file = File.createTempFile("track", ".wav");
        file.deleteOnExit();
        // 8000 Hz, 16-bit, mono, signed, little-endian: 2 bytes a frame, so 16000 zero bytes are
        // 8000 frames, one second.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 8000), AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /**
     * A Socket.IO client that queues each answer as "event:argument".
     */
    private static class Client implements AutoCloseable
    {
        private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        /**
         * IO.socket throws a checked URISyntaxException, which is why the constructor declares
         * Exception.
         */
        private final Socket socket = IO.socket("http://localhost:9092");

        Client() throws Exception
        {
            // Listeners are attached before connect so no answer can arrive unheard.
            for(String event : new String[]{"uuid", "authurl", "userid", "successauth", "errorauth", "error", "player"})
                socket.on(event, args -> answers.add(event + ":" + args[0]));
            socket.connect();
        }

        String ask(String event, String data) throws InterruptedException
        {
            socket.emit(event, data);
            return next();
        }

        String next() throws InterruptedException
        {
            // Gives null after 5 s without an answer, so a silent server fails an assert instead
            // of hanging.
            return answers.poll(5, TimeUnit.SECONDS);
        }

        @Override
        public void close()
        {
            socket.close();
        }
    }
}
