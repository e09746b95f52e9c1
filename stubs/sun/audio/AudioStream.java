/*
 * Stand-in for sun.audio.AudioStream, which the JDK dropped after Java 8; written for this project
 * from what AuClip calls. Reads a sound file through javax.sound.sampled; u-law and a-law are
 * turned into 16-bit signed PCM.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream extends FilterInputStream {

    public AudioStream(InputStream in) throws IOException {
        super(decode(in));
    }

    private static AudioInputStream decode(InputStream in) throws IOException {
        AudioInputStream ais;
        try {
            ais = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
        } catch (UnsupportedAudioFileException e) {
            throw new IOException(e.getMessage());
        }
        AudioFormat f = ais.getFormat();
        if (f.getEncoding() == AudioFormat.Encoding.ULAW || f.getEncoding() == AudioFormat.Encoding.ALAW) {
            AudioFormat pcm = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, f.isBigEndian());
            ais = AudioSystem.getAudioInputStream(pcm, ais);
        }
        return ais;
    }

    /** The whole clip, decoded into memory. */
    public AudioData getData() throws IOException {
        AudioInputStream ais = (AudioInputStream) in;
        return new AudioData(ais.getFormat(), ais.readAllBytes());
    }
}
