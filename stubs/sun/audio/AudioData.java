/*
 * Stand-in for sun.audio.AudioData, which the JDK dropped after Java 8; written for this project
 * from what AuClip calls. A whole clip held in memory as PCM samples, with their format.
 */
package sun.audio;

import javax.sound.sampled.AudioFormat;

public class AudioData {
    final AudioFormat format;
    final byte[] buffer;

    AudioData(AudioFormat format, byte[] buffer) {
        this.format = format;
        this.buffer = buffer;
    }
}
