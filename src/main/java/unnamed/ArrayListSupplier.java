package unnamed;

import com.google.common.base.Supplier;
import java.io.Serializable;
import java.util.ArrayList;

public final class ArrayListSupplier implements Supplier, Serializable {
 public final int expectedValuesPerKey;

 public ArrayListSupplier(int expectedValuesPerKey) {
  ArgumentChecks.checkNonnegative("expectedValuesPerKey", expectedValuesPerKey);
  this.expectedValuesPerKey = expectedValuesPerKey;
 }

 @Override
 public final Object get() {
  return new ArrayList<>(expectedValuesPerKey);
 }
}
