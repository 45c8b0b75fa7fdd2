// Stand-in for ffmpeg-kit's MediaInformation: the duration in seconds, as a String like ffprobe's.
package com.arthenica.ffmpegkit;

public class MediaInformation {
    private final String duration;

    MediaInformation(String duration) {
        this.duration = duration;
    }

    public String getDuration() { return duration; }
}
