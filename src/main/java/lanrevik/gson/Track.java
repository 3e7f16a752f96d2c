package lanrevik.gson;

import com.sedmelluq.discord.lavaplayer.track.AudioTrack;
import com.sedmelluq.discord.lavaplayer.track.AudioTrackInfo;

/**
 * Gson payload of one playlist entry; length is in milliseconds.
 */
public class Track
{
    private String title;
    private String author;
    private String uri;
    private long length;

    /**
     * Copies the four info fields at call time so Gson serializes plain values instead of the
     * AudioTrack.
     */
    public Track(AudioTrack track)
    {
        AudioTrackInfo info = track.getInfo();
        title = info.title;
        author = info.author;
        uri = info.uri;
        length = info.length;
    }
}
