/*
 * Single-method callback that is handed a Play services API Result.
 */
package unnamed;

import com.google.android.gms.common.api.Result;

public interface ResultCallback {
	public abstract void onResult(Result resultOrNull);
}
