/*
 * Plays several audio files together, one TarsosDSP AudioDispatcher per part, and holds each part
 * back so that none runs ahead of the first. load stores the part paths, volumes, offsets and
 * start position, stops the previous dispatchers and builds new ones with createDispatcher. Each
 * new dispatcher's processor chain captures the samples, mutes, time-stretches, outputs them and
 * then handles sync and looping. applyVolumes applies mute state and tempo and starts one thread
 * per dispatcher. Pausing, seeking and loop resets do not move running dispatchers; they rebuild
 * every part through load from the stored position, so load must run before any of them. Fields
 * such as position, playing and the per-dispatcher maps are read and written from the caller, the
 * main-looper Handler and the audio threads, and lock is taken only inside applyTempoTo.
 */
package app.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.arthenica.ffmpegkit.FFprobeKit;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.WaveformSimilarityBasedOverlapAdd;
import be.tarsos.dsp.io.android.AndroidAudioPlayer;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;

/**
 * Used as a single shared player obtained through getInstance.
 */
public final class AudioPlayer {

    /**
     * Needed by load to build dispatchers; getInstance replaces it on every call.
     */
    private Context context = null;
    private static AudioPlayer instance = null;
    public static final Companion Companion = new Companion();

    private String playableId = null;
    /**
     * One dispatcher per part, in the order of parts; index 0 is the reference the others wait
     * for, and setPartVolume looks parts up here by index.
     */
    private ArrayList<AudioDispatcher> dispatchers = new ArrayList<>();

    private String[] parts = null;
    /**
     * Index-aligned with parts; a zero entry mutes that part and any other value unmutes it.
     */
    private Integer[] volumes = null;
    private Integer[] offsets = null;
    /**
     * Seconds; load converts its millisecond argument, and the first part's processor overwrites
     * it with each block's timestamp while playing.
     */
    private double position = 0.0;
    /**
     * Seconds; every createDispatcher call overwrites it, so after load it holds the last part's
     * length.
     */
    private double duration = 0.0;
    private int sampleRate = 44100;
    /**
     * Gates the audio processors, which drop each block while it is false, whereas autoPlay
     * records whether playback should resume after a seek reload.
     */
    private boolean playing = false;
    private boolean autoPlay = false;
    /**
     * loopStart and loopEnd are in seconds; a loopEnd of zero means loop at the end of the file.
     */
    private double loopStart;
    private double loopEnd;
    private double tempo = 1.0;
    /**
     * WSOLA stage of each dispatcher, kept so tempo can be changed while running; replaced with an
     * empty map on each load.
     */
    private Map<AudioDispatcher, WaveformSimilarityBasedOverlapAdd> configs = new LinkedHashMap<>();
    /**
     * Latest timestamp in seconds reached by each dispatcher, starting at the seek position; the
     * first dispatcher's entry is the time the others sync to.
     */
    private Map<AudioDispatcher, Double> latencies = new LinkedHashMap<>();
    private final Object lock = new Object();
    /**
     * Entries of the previous load are removed in load; setMuted ignores dispatchers with no entry
     * here.
     */
    private final Map<AudioDispatcher, MuteProcessor> mutes = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that setTempo can cancel a pending update before posting a
     * new one.
     */
    private final Runnable tempoUpdater = () -> applyTempoToAll(this);

    private final boolean isAvailable() {
        return true;
    }

    /**
     * Does not set playing itself; setPlaying sets it first, and resumePlayback sets it when
     * autoPlay is on.
     */
    private final void startPlayback() {
        this.autoPlay = true;
        this.applyVolumes();
    }

    /**
     * Runs on the main looper when tempoUpdater fires, and pushes the current tempo to every
     * dispatcher of the current load.
     */
    private static final void applyTempoToAll(AudioPlayer player) {
        ArrayList<AudioDispatcher> adpList = player.dispatchers;
        Intrinsics.checkNotNull(adpList);
        Iterator<AudioDispatcher> iterator = adpList.iterator();

        while (iterator.hasNext()) {
            AudioDispatcher adp = iterator.next();
            player.applyTempoTo(adp, player.tempo);
        }
    }

    private final void applyTempoTo(AudioDispatcher dispatcher, double tempo) {
        synchronized (this.lock) {
            WaveformSimilarityBasedOverlapAdd config = this.configs.get(dispatcher);
            if (config != null) {
                // Uses the same numeric settings as createDispatcher, so only the tempo differs
                // from the initial stretcher.
                WaveformSimilarityBasedOverlapAdd.Parameters parameters = new WaveformSimilarityBasedOverlapAdd.Parameters(tempo, this.sampleRate, 100, 50, 50);
                config.setParameters(parameters);
            }
        }

    }


    /**
     * Target of the Runnable that scheduleLoopRestart posts to the main looper.
     */
    private static final void seekAfterDelay(AudioPlayer player, double percent) {
        player.seekTo(percent);
    }

    /**
     * Pauses by clearing both flags and rebuilding every part at the current position; the new
     * dispatchers are not started, so audio stops and a later start resumes from here.
     */
    private final void restart() {
        this.playing = false;
        this.autoPlay = false;
        String currentPlayableId = this.playableId;
        Intrinsics.checkNotNull(currentPlayableId);
        String[] currentParts = this.parts;
        Intrinsics.checkNotNull(currentParts);
        Integer[] currentVolumes = this.volumes;
        Intrinsics.checkNotNull(currentVolumes);
        Integer[] currentOffsets = this.offsets;
        Intrinsics.checkNotNull(currentOffsets);
        // load takes milliseconds, so the stored seconds are multiplied by 1000.
        this.load(currentPlayableId, currentParts, currentVolumes, currentOffsets, this.position * 1000, false);
    }

    /**
     * Rebuilds all parts at the current position and starts them again only if autoPlay is set.
     */
    private final void resumePlayback() {
        if (this.autoPlay) {
            this.playing = true;
        }

        String currentPlayableId = this.playableId;
        Intrinsics.checkNotNull(currentPlayableId);
        String[] currentParts = this.parts;
        Intrinsics.checkNotNull(currentParts);
        Integer[] currentVolumes = this.volumes;
        Intrinsics.checkNotNull(currentVolumes);
        Integer[] currentOffsets = this.offsets;
        Intrinsics.checkNotNull(currentOffsets);
        this.load(currentPlayableId, currentParts, currentVolumes, currentOffsets, this.position * 1000, false);
        if (this.autoPlay) {
            this.startPlayback();
        }

    }

    public final void initialize() {
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setPosition(double position) {
        this.position = position;
    }

    /**
     * Converts milliseconds to seconds, for example 15000 becomes 15.0.
     */
    public final void setLoopRange(float start, float end) {
        this.loopStart = start / 1000;
        this.loopEnd = end / 1000;
    }

    public final void setMuted(AudioDispatcher adp, boolean muted) {
        MuteProcessor proc = this.mutes.get(adp);
        if (proc != null) {
            proc.setMuted(muted);
        }

    }

    public final void stopPlaying() {
        this.playing = false;
    }

    /**
     * Ignored until a load with at least one part has run; true starts the threads, false pauses
     * by way of restart.
     */
    public final void setPlaying(boolean playing) {
        if (this.parts != null) {
            String[] currentParts = this.parts;
            Intrinsics.checkNotNull(currentParts);
            if (currentParts.length > 0) {
                this.playing = playing;
                if (playing) {
                    this.startPlayback();
                } else {
                    this.restart();
                }
            }
        }

    }

    /**
     * Debounces tempo changes: each call cancels the pending update and reposts it 500 ms later,
     * so a burst of calls applies only the last tempo.
     */
    public final void setTempo(double tempo) {
        this.tempo = tempo;
        this.handler.removeCallbacks(this.tempoUpdater);
        this.handler.postDelayed(this.tempoUpdater, 500L);
    }

    /**
     * Only zero or nonzero matters here, since any nonzero value just unmutes without scaling;
     * part must be a valid index into both volumes and dispatchers.
     */
    public final void setPartVolume(int part, int volume) {
        Integer[] currentVolumes = this.volumes;
        Intrinsics.checkNotNull(currentVolumes);
        currentVolumes[part] = volume;
        AudioDispatcher dispatcher;
        if (volume == 0) {
            ArrayList<AudioDispatcher> adpList = this.dispatchers;
            Intrinsics.checkNotNull(adpList);
            dispatcher = adpList.get(part);
            this.setMuted(dispatcher, true);
        } else {
            ArrayList<AudioDispatcher> adpList = this.dispatchers;
            Intrinsics.checkNotNull(adpList);
            dispatcher = adpList.get(part);
            this.setMuted(dispatcher, false);
        }

    }

    public final double getPosition() {
        return this.position;
    }

    /**
     * Rounds seconds to whole milliseconds, for example 12.3456 s gives 12346.
     */
    public final int getPositionMillis() {
        return MathKt.roundToInt(this.position * 1000);
    }

    public final double getDuration() {
        return this.duration;
    }

    public final Map<AudioDispatcher, Double> getLatencies() {
        return this.latencies;
    }

    public final int getDurationMillis() {
        return MathKt.roundToInt(this.duration * 1000);
    }

    public final int getPartCount() {
        int count;
        if (this.dispatchers != null) {
            ArrayList<AudioDispatcher> adpList = this.dispatchers;
            Intrinsics.checkNotNull(adpList);
            count = adpList.size();
        } else {
            count = 0;
        }

        return count;
    }

    public final boolean isReady() {
        return this.isAvailable();
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    /**
     * Builds one part's dispatcher; loopEnabled is true only for the first part, so only that part
     * updates position and triggers loop restarts.
     */
    public final AudioDispatcher createDispatcher(Context context, Uri mp3, boolean loopEnabled) {
        final Ref.ObjectRef<float[]> bufferRef = new Ref.ObjectRef<>();
        MediaMetadataRetriever metaRetriever = null;
        try {
            metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(mp3.toString());

            // The retriever reports milliseconds, so the value is divided by 1000 to get seconds.
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Intrinsics.checkNotNull(duration);
            this.duration = Double.parseDouble(duration) / 1000;
        } catch (Exception e) {
            // If the retriever fails, FFprobe is asked instead; its duration is already in
            // seconds.
            String duration = FFprobeKit.getMediaInformation(mp3.toString()).getMediaInformation().getDuration();
            this.duration = Double.parseDouble(duration);
        } finally {
            try {
                // Released in finally so the retriever is freed whichever branch found the
                // duration.
                if (metaRetriever != null) metaRetriever.release();
            } catch (Exception e) {
            }
        }

        MuteProcessor muteProc = new MuteProcessor(false);
        final Ref.DoubleRef latency = new Ref.DoubleRef();
        // Starts at tempo 1.0; the stored tempo is applied later by applyVolumes or setTempo
        // through configs.
        final WaveformSimilarityBasedOverlapAdd similarity = new WaveformSimilarityBasedOverlapAdd(new WaveformSimilarityBasedOverlapAdd.Parameters(1.0, this.sampleRate, 100, 50, 50));

        // Decodes from zero to the file's duration, with block size and overlap taken from the
        // stretcher so each block matches its input size.
        final AudioDispatcher dispatcher = AudioDispatcherFactory.fromPipe(context, mp3, 0.0, this.duration, this.sampleRate, similarity.getInputBufferSize(), similarity.getOverlap());

        try {
            final AndroidAudioPlayer audioTrack = new AndroidAudioPlayer(dispatcher.getFormat(), AudioTrack.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioManager.STREAM_MUSIC);
            // Registered before the chain is built so that setMuted and applyTempoTo can reach
            // this dispatcher.
            this.mutes.put(dispatcher, muteProc);
            this.configs.put(dispatcher, similarity);
            // For a nonzero start, the timestamp begins at the seek position and skipSamples drops
            // audio up to that point before any other processor sees it.
            if (this.position != 0.0) {
                latency.element = this.position;
                skipSamples(dispatcher, this.position);
            }

            this.latencies.put(dispatcher, latency.element);
            similarity.setDispatcher(dispatcher);

            // Keep the decoded samples for the buffer size fix further down the chain
            dispatcher.addAudioProcessor(new AudioProcessor() {
                public boolean process(AudioEvent audioEvent) {
                    if (!AudioPlayer.this.isPlaying()) {
                        return false;
                    }
                    bufferRef.element = audioEvent.getFloatBuffer();
                    return true;
                }

                public void processingFinished() {
                    AudioPlayer.this.isPlaying();
                }
            });
            // Muting runs before stretching and output, so a muted part sends silence to the
            // track.
            dispatcher.addAudioProcessor(muteProc);
            dispatcher.addAudioProcessor(similarity);
            dispatcher.addAudioProcessor(audioTrack);

            // Runs after the audio is written: records the timestamp, delays this part if it is
            // ahead of the first part, handles looping and restores the block to the stretcher's
            // input size.
            dispatcher.addAudioProcessor(new AudioProcessor() {
                public boolean process(AudioEvent audioEvent) {
                    if (!isPlaying()) {
                        return false;
                    }
                    latency.element = audioEvent.getTimeStamp();
                    getLatencies().put(dispatcher, latency.element);
                    long startNanos = System.nanoTime();

                    // Hold this part back while it runs ahead of the reference part
                    if (!Intrinsics.areEqual(dispatchers, new ArrayList<>())) {
                        Map<AudioDispatcher, Double> latencyMap = getLatencies();
                        ArrayList<AudioDispatcher> adpList = dispatchers;
                        Intrinsics.checkNotNull(adpList);
                        // The first part's latest timestamp; it stays null until that part has
                        // processed a block.
                        Double master = latencyMap.get(kotlin.collections.CollectionsKt.first(adpList));
                        if (master != null) {

                            double masterTime = master.doubleValue();
                            // Only apply lag correction for latencies over 20ms
                            if (latency.element - masterTime > 0.02) {
                                // Subtract the time already spent since the timestamp was taken
                                double sleepMillis = (latency.element - masterTime) * 1000 - (System.nanoTime() - startNanos) / 1E06;
                                if (sleepMillis > 0.0) {
                                    try {
                                        Thread.sleep((long) sleepMillis);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                        }
                    }

                    if (loopEnabled) {
                        // A zero loopEnd is replaced by the duration on the first block, so the
                        // loop then covers the whole file.
                        if (loopEnd == 0.0) {
                            loopEnd = getDuration();
                        }

                        setPosition(latency.element);
                        // Both limits are floored to whole seconds, for example duration 95.7
                        // gives 95 and loopEnd 30.4 gives 30, so the restart fires once position
                        // reaches 30.0.
                        int roundedDuration = (int) Math.floor(getDuration());
                        int roundedLoopEnd = (int) Math.floor(loopEnd);
                        int loopLimit = roundedLoopEnd;
                        // Falls back to the duration when loopEnd is below one second.
                        if (roundedLoopEnd == 0) {
                            loopLimit = roundedDuration;
                        }

                        if (getPosition() >= roundedDuration || getPosition() >= loopLimit) {
                            scheduleLoopRestart();
                        }
                    }

                    // Fix buffer size
                    int convertBufferSize = similarity.getInputBufferSize();
                    audioEvent.setOverlap(similarity.getOverlap());
                    audioEvent.setFloatBuffer(bufferRef.element);
                    if (bufferRef.element.length != convertBufferSize) {
                        // A short block is copied to the end of a zeroed array, for example 1000
                        // samples into 1200 leaves 200 zeros in front; a long block keeps only its
                        // last samples.
                        if (convertBufferSize > bufferRef.element.length) {
                            // Pad the buffer up to the expected size
                            float[] result = new float[convertBufferSize];
                            System.arraycopy(bufferRef.element, 0, result, convertBufferSize - bufferRef.element.length, bufferRef.element.length);
                            dispatcher.setAudioFloatBuffer(result);
                        } else {
                            float[] result = ArraysKt.copyOfRange(bufferRef.element, bufferRef.element.length - convertBufferSize, bufferRef.element.length);
                            dispatcher.setAudioFloatBuffer(result);
                        }
                    } else {
                        dispatcher.setAudioFloatBuffer(bufferRef.element);
                    }

                    return true;
                }

                public void processingFinished() {
                    isPlaying();
                }
            });
        } catch (IllegalStateException e) {

            // Setup errors are only logged, and the dispatcher is still returned and added to the
            // part list.
            Log.e("AudioDispatcherSetup", "IllegalStateException: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("AudioDispatcherSetup", "IllegalArgumentException: " + e.getMessage());
        } catch (Exception e) {
            Log.e("AudioDispatcherSetup", "Exception in AudioPlayer: " + e.getMessage());
        }

        return dispatcher;
    }

    /**
     * Skips the first position seconds of a dispatcher, counting two bytes per sample, for example
     * 2.5 s at 44100 Hz gives 110250 samples and 220500 bytes.
     */
    public final void skipSamples(final AudioDispatcher adp, double position) {
        final long bytesToSkip = Math.round(position * adp.getFormat().getSampleRate()) * 2;
        adp.addAudioProcessor(new AudioProcessor() {
            private long bytesSkipped = 0L;

            public boolean process(AudioEvent audioEvent) {
                // Each block advances the counter by at most 67% of its float length; with
                // 2048-float blocks that is 1372 per block, so 220500 takes 161 blocks.
                int maxThreshold = (int) (audioEvent.getFloatBuffer().length * 0.67);
                if (this.bytesSkipped < bytesToSkip) {
                    int bytesLeft = (int) (bytesToSkip - this.bytesSkipped);
                    if (bytesLeft > maxThreshold) {
                        bytesLeft = maxThreshold;
                    }

                    this.bytesSkipped += bytesLeft;
                    // Returning false ends the chain for this block, so the skipped audio is never
                    // played.
                    return false;
                }

                Log.d("skipped", this.bytesSkipped + " bytes");
                // Once the target is reached it removes itself and lets the rest of the chain run.
                adp.removeAudioProcessor(this);
                return true;
            }

            public void processingFinished() {
            }
        });
    }

    // Apply part volumes and tempo, then start one thread per dispatcher
    public final void applyVolumes() {
        Integer[] currentVolumes = this.volumes;
        Intrinsics.checkNotNull(currentVolumes);
        int count = currentVolumes.length;

        for (int index = 0; index < count; ++index) {
            int volume = currentVolumes[index];
            this.setPartVolume(index, volume);
        }

        ArrayList<AudioDispatcher> adpList = this.dispatchers;
        Intrinsics.checkNotNull(adpList);
        Iterator<AudioDispatcher> iterator = adpList.iterator();

        while (iterator.hasNext()) {
            AudioDispatcher adp = iterator.next();
            Intrinsics.checkNotNull(adp);
            applyTempoTo(adp, this.tempo);
            // Kotlin's thread starts the task at once; the -1 priority argument leaves the
            // priority as is until setPriority raises it to the maximum.
            ThreadsKt.thread(true, false, null, null, -1, new AudioThreadTask(adp)).setPriority(Thread.MAX_PRIORITY);
        }

    }

    /**
     * Stops every part, clears both flags and rebuilds at loopStart, so the parts sit ready at the
     * loop start without playing.
     */
    public final void resetToLoopStart() {
        if (this.parts != null) {
            String[] currentParts = this.parts;
            Intrinsics.checkNotNull(currentParts);
            if (currentParts.length > 0) {
                this.playing = false;
                this.autoPlay = false;
                this.position = loopStart;
                ArrayList<AudioDispatcher> adpList = this.dispatchers;
                Intrinsics.checkNotNull(adpList);
                Iterator<AudioDispatcher> iterator = adpList.iterator();

                while (iterator.hasNext()) {
                    AudioDispatcher adp = iterator.next();
                    if (adp != null) {

                        try {
                            adp.stop();
                        } catch (Exception e) {
                            Log.d("stop exception", e.toString());
                        }
                    }
                }

                String currentPlayableId = this.playableId;
                Intrinsics.checkNotNull(currentPlayableId);
                String[] partsToLoad = this.parts;
                Intrinsics.checkNotNull(partsToLoad);
                Integer[] currentVolumes = this.volumes;
                Intrinsics.checkNotNull(currentVolumes);
                Integer[] currentOffsets = this.offsets;
                Intrinsics.checkNotNull(currentOffsets);
                this.load(currentPlayableId, partsToLoad, currentVolumes, currentOffsets, this.position * 1000, false);
            }
        }

    }

    /**
     * Converts loopStart to a percent because seekTo takes one, for example loopStart 15 s of 60 s
     * gives 25, which seekTo turns back into 15 s.
     */
    public final void scheduleLoopRestart() {
        double loopStartPercent = this.loopStart / this.duration * 100;
        // Clearing playing makes the processors drop blocks at once, until the seek runs on the
        // main looper 500 ms later.
        this.stopPlaying();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public final void run() {
                seekAfterDelay(AudioPlayer.this, loopStartPercent);
            }
        }, 500L);
    }


    /**
     * position is in milliseconds, for example 12500 starts at 12.5 s; each part is a file path,
     * and only the first part gets loop handling.
     */
    public final void load(String playableId, String[] parts, Integer[] volumes, Integer[] offsets, double position, boolean play) {
        this.playableId = playableId;
        this.position = position / 1000;
        // Stop the dispatchers of the previous load, else they play on beside the new ones
        for (AudioDispatcher adp : this.dispatchers) {
            this.mutes.remove(adp);
            try {
                adp.stop();
            } catch (Exception e) {
                Log.d("stop exception", e.toString());
            }
        }
        // New maps and a new list are made rather than cleared, so no entry of the previous load's
        // dispatchers is left.
        this.configs = new LinkedHashMap<>();
        this.latencies = new LinkedHashMap<>();
        this.dispatchers = new ArrayList<>();
        this.parts = parts;
        this.volumes = volumes;
        this.offsets = offsets;
        int count = parts.length;

        for (int index = 0; index < count; ++index) {
            String part = parts[index];
            boolean isFirst = index == 0;
            ArrayList<AudioDispatcher> adpList = this.dispatchers;
            Intrinsics.checkNotNull(adpList);
            Context currentContext = this.context;
            Intrinsics.checkNotNull(currentContext);
            Uri uri = Uri.fromFile(new File(part));
            AudioDispatcher adp = this.createDispatcher(currentContext, uri, isFirst);
            adpList.add(adp);
        }

        // Without play, the parts are built but no thread runs them until startPlayback or
        // applyVolumes.
        if (play) {
            this.startPlayback();
        }

    }

    /**
     * Takes a percent of the duration, for example 40 of 200 s gives 80 s, then rebuilds all parts
     * there and restarts them if autoPlay is set.
     */
    public final void seekTo(double percent) {
        if (this.parts != null) {
            String[] currentParts = this.parts;
            Intrinsics.checkNotNull(currentParts);
            if (currentParts.length > 0) {
                this.position = this.duration * (percent / 100);
                if (this.autoPlay) {
                    this.resumePlayback();
                } else {
                    String currentPlayableId = this.playableId;
                    Intrinsics.checkNotNull(currentPlayableId);
                    String[] partsToLoad = this.parts;
                    Intrinsics.checkNotNull(partsToLoad);
                    Integer[] currentVolumes = this.volumes;
                    Intrinsics.checkNotNull(currentVolumes);
                    Integer[] currentOffsets = this.offsets;
                    Intrinsics.checkNotNull(currentOffsets);
                    this.load(currentPlayableId, partsToLoad, currentVolumes, currentOffsets, this.position * 1000, false);
                }
            }
        }

    }

    public static final AudioPlayer getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the player on the first call; later calls only replace its context.
         */
        public final AudioPlayer getInstance(Context context) {
            if (instance == null) {
                instance = new AudioPlayer();
                instance.setContext(context);
                instance.initialize();
            } else {
                instance.setContext(context);
            }
            return instance;
        }
    }

}
