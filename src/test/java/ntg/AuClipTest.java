/*
 * Plays a clip through AuClip and checks that the sound output collected in target/played.raw ends
 * up twice the clip's frame count, one 16-bit sample per u-law byte.
 */
package ntg;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class AuClipTest {

  @Test
  public void playsAClipIntoTheSoundLine() throws Exception {
    File clip = new File("audio/tone1.au");
    File played = new File("target/played.raw");
    // Removing the old output keeps an earlier run's file from ending the wait early.
    played.delete();
    int ulawBytes = AudioSystem.getAudioFileFormat(clip).getFrameLength();

    new AuClip(clip.getPath()).play();
    // Playback runs on its own thread, so this polls for up to 200 × 25 ms = 5 s.
    for (int i = 0; i < 200 && played.length() < 2 * ulawBytes; i++) Thread.sleep(25);
    // every u-law byte reaches the line as a 16-bit sample
    assertEquals(2 * ulawBytes, played.length());
  }
}
