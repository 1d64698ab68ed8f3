/*
 * Value object for a subtitle track's url, language and label, and equals, hashCode and toString
 * all use these three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class StreamSubtitle {
   public final String language;
   public final String label;
   public final String url;

   /**
    * Parameters come in url, language, label order, unlike the field declarations.
    */
   public StreamSubtitle(String url, String language, String label) {
      this.url = url;
      this.language = language;
      this.label = label;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof StreamSubtitle)) {
         return false;
      } else {
         StreamSubtitle track = (StreamSubtitle) other;
         // Intrinsics.areEqual counts two nulls as equal, so tracks with null language or label
         // still match.
         if (!Intrinsics.areEqual(this.url, track.url)) {
            return false;
         } else if (!Intrinsics.areEqual(this.language, track.language)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.label, track.label);
         }
      }
   }

   @Override
   public int hashCode() {
      // url must be non-null here or hashCode throws NullPointerException, and a null label adds
      // 0.
      int hash = this.url.hashCode() * 31;
      int combined = Commands.combine(this.language, hash, 31);
      String label = this.label;
      return combined + (label == null ? 0 : label.hashCode());
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Subtitle(url=");
      builder.append(this.url);
      builder.append(", language=");
      builder.append(this.language);
      builder.append(", label=");
      return Commands.appendLast(builder, this.label, ")");
   }
}
