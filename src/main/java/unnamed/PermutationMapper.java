/*
 * Holds a permutation of 0..n-1 together with its inverse, and builds larger permutations by
 * inserting new indices at random positions. The constructors that take no array start empty.
 * withInsertions returns a new mapper and leaves this one unchanged.
 */
package unnamed;

import java.util.Arrays;
import java.util.Random;

public final class PermutationMapper {
   public final int[] elements;
   public final int[] inverse;
   public final Random random;

   public PermutationMapper() {
      this(new Random());
   }

   // Returns a copy with the given number of new indices inserted at random points.
   public final PermutationMapper withInsertions(int count) {
      int[] insertionPoints = new int[count];
      int[] insertionValues = new int[count];
      int[] elements = this.elements;
      Random random = this.random;

      // Inside-out shuffle: insertionValues ends as a random ordering of 0..count-1, which are the
      // new indices.
      for (int inserted = 0; inserted < count; inserted++) {
         insertionPoints[inserted] = random.nextInt(elements.length + 1);
         int swapIndex = random.nextInt(inserted + 1);
         insertionValues[inserted] = insertionValues[swapIndex];
         insertionValues[swapIndex] = inserted;
      }

      // Sorted points allow a single merge pass; equal points insert one after another, since
      // elementIndex does not advance on an insertion.
      Arrays.sort(insertionPoints);
      int[] result = new int[elements.length + count];
      int insertionIndex = 0;
      int elementIndex = 0;
      for (int index = 0; index < elements.length + count; index++) {
         if (insertionIndex < count && elementIndex == insertionPoints[insertionIndex]) {
            result[index] = insertionValues[insertionIndex];
            insertionIndex++;
         } else {
            int value = elements[elementIndex];
            elementIndex++;
            result[index] = value;
            // Old values shift up by count. Example: [0,1] with count 1 and point 1 gives [1,0,2].
            if (value >= 0) {
               result[index] = value + count;
            }
         }
      }

      return new PermutationMapper(result, new Random(random.nextLong()));
   }

   public PermutationMapper(int[] elements, Random random) {
      this.elements = elements;
      this.random = random;
      this.inverse = new int[elements.length];

      // elements must hold each of 0..n-1 exactly once; an out-of-range value throws
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < elements.length; ++i) {
         this.inverse[elements[i]] = i;
      }

   }

   public PermutationMapper(Random random) {
      this(new int[0], random);
   }
}
