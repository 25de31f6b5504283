// Stand-in for the Nokia UI API's Sound, which no registry serves. The JDK's Java Sound plays the
// WAV bytes through a Clip; with no sound device the constructor throws.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class Sound
{
    public static final int FORMAT_WAV = 5, SOUND_PLAYING = 0, SOUND_STOPPED = 1;

    Clip clip;

    /**
     * type is the format; only FORMAT_WAV is used.
     */
    public Sound(byte[] data, int type)
    {
        // type is ignored and all data goes to Java Sound, whereas Nokia's Sound also accepts
        // FORMAT_TONE data.
        try
        {
            clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public int getState()
    {
        return clip.isRunning() ? SOUND_PLAYING : SOUND_STOPPED;
    }

    /**
     * Plays from the start, loops times; 0 loops for good.
     */
    public void play(int loops)
    {
        clip.stop();
        clip.setFramePosition(0);
        clip.loop(loops == 0 ? Clip.LOOP_CONTINUOUSLY : loops - 1);
    }

    public void stop()
    {
        clip.stop();
    }
}
