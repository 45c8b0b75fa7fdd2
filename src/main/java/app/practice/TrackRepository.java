/*
 * Contract for turning a list of track paths into one merged AudioInfo.
 */
package app.practice;

import app.model.AudioInfo;

import java.util.List;

public interface TrackRepository {

    AudioInfo create(List trackPaths);
}
