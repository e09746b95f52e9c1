/*
 * Stand-in for sun.audio.AudioPlayer, which the JDK dropped after Java 8; written for this project
 * from what AuClip calls. Plays each stream on a thread of its own through a SourceDataLine.
 */
package sun.audio;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer {
    public static final AudioPlayer player = new AudioPlayer();

    public void start(final AudioDataStream in) {
        new Thread("AudioPlayer") {
            public void run() { play(in); }
        }.start();
    }

    /** Halts the stream: what is left of it is skipped and its line stops at once. */
    public void stop(AudioDataStream in) {
        in.skip(in.available());
        SourceDataLine line = in.line;
        if (line != null) {
            line.stop();
            line.flush();
        }
    }

    private void play(AudioDataStream in) {
        SourceDataLine line;
        try {
            line = AudioSystem.getSourceDataLine(in.data.format);
            line.open(in.data.format);
        } catch (LineUnavailableException e) {
            System.err.println("AudioPlayer: " + e.getMessage());
            return;
        }
        in.line = line;
        line.start();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0) line.write(buf, 0, n);
        line.drain();
        line.close();
    }
}
