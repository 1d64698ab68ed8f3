/*
 * Saves a page position and an enabled flag alongside the parent view's state, so both survive
 * recreation.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public final class SavedPageState extends AbsSavedState {
   public static final Parcelable.Creator<SavedPageState> CREATOR = new CreatorFactory(11);
   public boolean enabled;
   public int position;

   public SavedPageState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      this.position = parcel.readInt();
      boolean flag = false;
      // Any nonzero int reads as true; fields must be read in the order writeToParcel writes them,
      // position first and then the flag.
      if(parcel.readInt() != 0) {
         flag = true;
      }

      this.enabled = flag;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      byte flag;
      if(this.enabled) {
         flag = 1;
      } else {
         flag = 0;
      }

      parcel.writeInt(this.position);
      parcel.writeInt(flag);
   }

   /**
    * Used when saving; position starts at 0 and enabled at false until they are set.
    */
   public SavedPageState(Parcelable superState) {
      super(superState);
   }
}
