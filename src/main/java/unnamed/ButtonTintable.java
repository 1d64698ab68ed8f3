/*
 * Declares getting and setting a button's tint color list and setting its Porter-Duff tint blend
 * mode.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface ButtonTintable {

	public ColorStateList getSupportButtonTintList();

	public void setSupportButtonTintList(ColorStateList tintList);

	public void setSupportButtonTintMode(PorterDuff.Mode tintMode);
}
