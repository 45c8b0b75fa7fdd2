// Stand-in for ffmpeg-kit's FFprobeKit: reads an MP3's duration with JLayer instead of ffprobe.
package com.arthenica.ffmpegkit;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

public class FFprobeKit {

    // uri: a file path or a file: URI
    public static MediaInformationSession getMediaInformation(String uri) {
        double ms = 0;
        try (InputStream in = new BufferedInputStream(new FileInputStream(Uri.parse(uri).getPath()))) {
            Bitstream bitstream = new Bitstream(in);
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                ms += header.ms_per_frame();
                bitstream.closeFrame();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new MediaInformationSession(new MediaInformation(String.valueOf(ms / 1000)));
    }
}
