/*
 * A Factory record of an output's offset and length, plus the start and end times of that range.
 */
package unnamed;

public final class TimedRange extends Factory {
   public final long endTime;
   public final long startTime;

   public TimedRange(Output output, long offset, long length, long startTime, long endTime) {
      super(output, offset, length);
      this.startTime = startTime;
      this.endTime = endTime;
   }
}
