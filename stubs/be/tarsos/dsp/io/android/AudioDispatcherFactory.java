// Stand-in for TarsosDSP's Android ffmpeg pipe (fromPipe): decodes the MP3 with JLayer
// to 16-bit mono PCM at sampleRate (nearest-sample resampling) and returns a TarsosDSP AudioDispatcher over it.
package be.tarsos.dsp.io.android;

import android.content.Context;
import android.net.Uri;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.UniversalAudioInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class AudioDispatcherFactory {

    // start and duration in seconds (duration <= 0: to the end)
    public static AudioDispatcher fromPipe(Context context, Uri uri, double start, double duration, int sampleRate, int bufferSize, int overlap) {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int rate = sampleRate;
        // Only a local file path is read and context goes unused, whereas an ffmpeg pipe can
        // decode any format and source ffmpeg supports.
        try (InputStream in = new BufferedInputStream(new FileInputStream(uri.getPath()))) {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                rate = frame.getSampleFrequency();
                short[] samples = frame.getBuffer();
                int channels = frame.getChannelCount();
                for (int i = 0; i + channels <= frame.getBufferLength(); i += channels) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) sum += samples[i + c];
                    int s = sum / channels;
                    pcm.write(s);
                    pcm.write(s >> 8);
                }
                bitstream.closeFrame();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        byte[] bytes = pcm.toByteArray();
        int total = (int) ((long) bytes.length / 2 * sampleRate / rate);
        int from = (int) Math.min(total, Math.round(start * sampleRate));
        int to = duration <= 0 ? total : (int) Math.min(total, Math.round((start + duration) * sampleRate));
        byte[] out = new byte[Math.max(0, to - from) * 2];
        for (int i = 0; i < out.length; i += 2) {
            int src = (int) ((long) (from + i / 2) * rate / sampleRate) * 2;
            out[i] = bytes[src];
            out[i + 1] = bytes[src + 1];
        }
        InputStream in = new ByteArrayInputStream(out);
        return new AudioDispatcher(new UniversalAudioInputStream(in, new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false)), bufferSize, overlap);
    }
}
