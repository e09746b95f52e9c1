/*
 * Reads a whole audio file into memory once, then plays it through the shared sun.audio player by
 * wrapping that data in a fresh stream for each play.
 */
package ntg;

import java.applet.AudioClip;
import java.io.FileInputStream;
import java.io.IOException;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

/**
 * AuClip: A simple AudioClip implementation.
 */
class AuClip implements AudioClip {
  private AudioData audioData;
  private AudioDataStream dataStream;
  
  public AuClip(String filename) throws IOException {
    FileInputStream fis = new FileInputStream(filename);
    try {
      AudioStream as = new AudioStream(fis);
      audioData = as.getData();
    } finally {
      fis.close();
    }
    dataStream = null;
  }
  
  public void play() {
    // A new stream on each call restarts from the beginning, and stop only reaches the most recent
    // stream.
    dataStream = new AudioDataStream(audioData);
    AudioPlayer.player.start(dataStream);
  }
  
  public void stop() {
    if (dataStream != null) AudioPlayer.player.stop(dataStream);
  }
  
  public void loop() {}
}
