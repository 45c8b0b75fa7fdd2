/*
 * Runs a single AudioDispatcher on the thread that applyVolumes starts for it. First it raises
 * that thread's Android scheduling priority, and it logs any exception the dispatcher throws
 * rather than letting the exception end the thread.
 */
package app.player;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AudioThreadTask extends Lambda<Unit> implements Function0<Unit> {
    private final be.tarsos.dsp.AudioDispatcher dispatcher;

    AudioThreadTask(be.tarsos.dsp.AudioDispatcher dispatcher) {
        super(0);
        this.dispatcher = dispatcher;
    }

    public final void runAudioThread() {
        try {
            android.os.Process.setThreadPriority(-1);
            this.dispatcher.run();
        } catch (Exception e) {
            Log.e("AudioThreadException", "Exception in audio thread", e);
        }
    }

    @Override
    public Unit invoke() {
        this.runAudioThread();
        return Unit.INSTANCE;
    }

}
