// Stand-in for ffmpeg-kit's MediaInformationSession: holds the probed MediaInformation.
package com.arthenica.ffmpegkit;

public class MediaInformationSession {
    private final MediaInformation information;

    MediaInformationSession(MediaInformation information) {
        this.information = information;
    }

    public MediaInformation getMediaInformation() { return information; }
}
