/*
 * Saved view state that carries one extra Parcelable beside the superclass state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.RecyclerView;

public final class ParcelableState extends AbsSavedState {
   public static final Parcelable.Creator<ParcelableState> CREATOR = new CreatorFactory(8);
   public Parcelable parcelable;

   public ParcelableState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      ClassLoader classLoader = loader;
      // With no loader given, the class loader of RecyclerView.LayoutManager resolves the stored
      // Parcelable's class.
      if (loader == null) {
         classLoader = RecyclerView.LayoutManager.class.getClassLoader();
      }

      this.parcelable = parcel.readParcelable(classLoader);
   }

   /**
    * The extra parcelable stays null until it is set.
    */
   public ParcelableState(Parcelable superState) {
      super(superState);
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // The superclass state goes first and the extra Parcelable second, and the Parcel
      // constructor reads them in that same order, so the two must change together.
      super.writeToParcel(parcel, flags);
      parcel.writeParcelable(this.parcelable, 0);
   }
}
