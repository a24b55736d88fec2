/*
 * Builds a short, comma-separated, human-readable summary of an ExoPlayer Format. describeFormat
 * picks the pieces by sample MIME type: resolution for video, language plus channels and sample
 * rate for audio, and language for anything else. Each kind is then followed by bitrate, id and
 * MIME type. Every helper returns an empty string when its field is unset, and joinParts skips
 * empty pieces, so no stray commas appear.
 */
package com.bravinex.herotalkies.htplayer;

import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Locale;

public final class FormatLabels {

  public static String describeFormat(Format format) {
    String result = MimeTypes.isVideo(format.sampleMimeType) ?
        joinParts(
            joinParts(joinParts(resolutionLabel(format), bitrateLabel(format)), idLabel(format)),
            mimeTypeLabel(format)) :
        MimeTypes.isAudio(format.sampleMimeType) ?
            joinParts(
                joinParts(joinParts(joinParts(languageLabel(format), channelLabel(format)),
                    bitrateLabel(format)), idLabel(format)), mimeTypeLabel(format))
            : joinParts(
                joinParts(joinParts(languageLabel(format), bitrateLabel(format)), idLabel(format)),
                mimeTypeLabel(format));
    // When every helper returned an empty string, the joins yield "", so the label falls back to
    // "unknown".
    return result.length() == 0 ? "unknown" : result;
  }

  private static String resolutionLabel(Format format) {
      if(format.width!=Format.NO_VALUE && format.height!=Format.NO_VALUE)
          return format.width + "x" + format.height;
      else return "";
  }

  private static String channelLabel(Format format) {
      if(format.channelCount!=Format.NO_VALUE && format.sampleRate!=Format.NO_VALUE)
          return format.channelCount + "ch, " + format.sampleRate + "Hz";
      else return "";
  }

  private static String languageLabel(Format format) {
    // "und" is the undetermined language code, so it is shown the same as no language at all.
    return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? ""
        : format.language;
  }

  private static String bitrateLabel(Format format) {
    // Bitrate is in bits per second, so 2500000 becomes "2.50Mbit". Locale.US keeps the decimal
    // point a dot whatever the device locale.
    return format.bitrate == Format.NO_VALUE ? "" : String.format(Locale.US, "%.2fMbit",
        format.bitrate / 1000000f);
  }

  private static String joinParts(String part1, String part2) {
    // Example: joinParts("", "id:1") gives "id:1", while joinParts("1280x720", "id:1") gives
    // "1280x720, id:1".
    return part1.length() == 0 ? part2 : (part2.length() == 0 ? part1 : part1 + ", " + part2);
  }

  private static String idLabel(Format format) {
    return format.id == null ? "" : "id:" + format.id;
  }

  private static String mimeTypeLabel(Format format) {
    return format.sampleMimeType == null ? "" : format.sampleMimeType;
  }

}
