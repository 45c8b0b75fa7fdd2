package app.player;

import d1.b_2;
import d1.c_2;

import java.util.Arrays;

public final class MuteProcessor implements c_2 {
    private boolean muted;

    public final void setMuted(boolean value) {
        this.muted = value;
    }

    public MuteProcessor(boolean muted) {
        this.muted = muted;
    }

    public boolean a(b_2 audioEvent) {
        // Mute sound if set
        if (this.muted && audioEvent != null) {
            Arrays.fill(audioEvent.c(), 0.0F);
        }

        return true;
    }

    public void b() {
    }
}
