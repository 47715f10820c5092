/*
 * Holds the eight string values that describe one sermon and how far it has been played. Gson
 * fills it by field name from the JSON saved under AUDIO_FILE, using the no-argument constructor,
 * and AccountActivity reads it back to build the extras for AudioActivity.
 */
package com.fenvidex.johnpipersermons;

import java.io.Serializable;

public class AudioFile implements Serializable {

  public String audioId;
  public String audioTitle;
  public String audioUrl;
  public String audioDuration;
  /**
   * Offsets of the neighbouring sermons, stored as text.
   */
  public String audioPrev;
  public String audioNext;
  public String audioDurationString;
  /**
   * Playback position in milliseconds, stored as text and parsed with Long.parseLong by
   * AccountActivity.
   */
  public String audioPosition;

  public AudioFile() {
  }

  /**
   * Takes its arguments in the same order as the fields are declared, so two swapped strings would
   * still compile.
   */
  public AudioFile(String audioId, String audioTitle, String audioUrl, String audioDuration, String audioPrev, String audioNext, String audioDurationString, String audioPosition) {
    this.audioId = audioId;
    this.audioTitle = audioTitle;
    this.audioUrl = audioUrl;
    this.audioDuration = audioDuration;
    this.audioPrev = audioPrev;
    this.audioNext = audioNext;
    this.audioDurationString = audioDurationString;
    this.audioPosition = audioPosition;
  }

  public String getAudioId() {
    return this.audioId;
  }

  public void setAudioId(String audioId) {
    this.audioId = audioId;
  }

  public String getAudioTitle() {
    return this.audioTitle;
  }

  public void setAudioTitle(String audioTitle) {
    this.audioTitle = audioTitle;
  }

  public String getAudioUrl() {
    return this.audioUrl;
  }

  public void setAudioUrl(String audioUrl) {
    this.audioUrl = audioUrl;
  }

  public String getAudioDuration() {
    return this.audioDuration;
  }

  public void setAudioDuration(String audioDuration) {
    this.audioDuration = audioDuration;
  }

  public String getAudioPrev() {
    return this.audioPrev;
  }

  public void setAudioPrev(String audioPrev) {
    this.audioPrev = audioPrev;
  }

  public String getAudioNext() {
    return this.audioNext;
  }

  public void setAudioNext(String audioNext) {
    this.audioNext = audioNext;
  }

  public String getAudioDurationString() {
    return this.audioDurationString;
  }

  public void setAudioDurationString(String audioDurationString) {
    this.audioDurationString = audioDurationString;
  }

  public String getAudioPosition() {
    return this.audioPosition;
  }

  public void setAudioPosition(String audioPosition) {
    this.audioPosition = audioPosition;
  }
}
