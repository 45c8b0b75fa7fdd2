/*
 * Silences one part when muted by zeroing the float buffer that the chain passes along, so every
 * later processor gets silence. It always returns true, so the chain goes on whether muted or not.
 */
package app.player;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

import java.util.Arrays;

public final class MuteProcessor implements AudioProcessor {
    private boolean muted;

    public final void setMuted(boolean value) {
        this.muted = value;
    }

    public MuteProcessor(boolean muted) {
        this.muted = muted;
    }

    public boolean process(AudioEvent audioEvent) {
        // Mute sound if set
        if (this.muted && audioEvent != null) {
            Arrays.fill(audioEvent.getFloatBuffer(), 0.0F);
        }

        return true;
    }

    public void processingFinished() {
    }
}
