/*
 * Stand-in for sun.audio.AudioDataStream, which the JDK dropped after Java 8; written for this
 * project from what AuClip calls. Reads an AudioData from its start.
 */
package sun.audio;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.SourceDataLine;

public class AudioDataStream extends ByteArrayInputStream {
    final AudioData data;
    /** The line this stream plays on, once AudioPlayer has opened it. */
    volatile SourceDataLine line;

    public AudioDataStream(AudioData data) {
        super(data.buffer);
        this.data = data;
    }
}
