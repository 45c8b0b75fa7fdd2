// Stand-in for TarsosDSP's Android audio player: writes each buffer, less the overlap,
// as 16-bit little-endian PCM bytes to an android.media.AudioTrack.
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioTrack;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;

public class AndroidAudioPlayer implements AudioProcessor {
    private final AudioTrack audioTrack;

    public AndroidAudioPlayer(TarsosDSPAudioFormat format, int bufferSize, int streamType) {
        // Unlike TarsosDSP, which checks for mono and a minimum buffer, nothing is checked, and
        // bufferSize reaches AudioTrack without conversion to bytes.
        audioTrack = new AudioTrack(streamType, (int) format.getSampleRate(), AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    @Override
    public boolean process(AudioEvent audioEvent) {
        int overlap = audioEvent.getOverlap();
        audioTrack.write(audioEvent.getByteBuffer(), overlap * 2, (audioEvent.getBufferSize() - overlap) * 2);
        return true;
    }

    @Override
    public void processingFinished() {
        audioTrack.flush();
        audioTrack.stop();
        audioTrack.release();
    }
}
