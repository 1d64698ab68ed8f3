package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

/**
 * Drag-and-drop handling that hands the dropped clip data to a view as received content.
 */
public abstract class DragDropHelper {

  /**
   * Handle a drop on a {@link TextView}, moving the selection to the drop position first.
   */
  public static boolean handleTextViewDrop(DragEvent event, TextView view, Activity activity) {
    activity.requestDragAndDropPermissions(event);

    float x = event.getX();
    float y = event.getY();
    int offset = view.getOffsetForPosition(x, y);

    view.beginBatchEdit();
    try {
      Spannable text = (Spannable) view.getText();
      Selection.setSelection(text, offset);

      ClipData clipData = event.getClipData();
      DragPayload payload;
      if (Build.VERSION.SDK_INT >= 31) {
        payload = new DragPayloadApi31(clipData, /* source= */ 3);
      } else {
        DragPayloadLegacy legacyPayload = new DragPayloadLegacy();
        payload = legacyPayload;
        legacyPayload.clipData = clipData;
        legacyPayload.source = 3;
      }
      ViewCompat.performReceiveContent(view, payload.toContentInfo());
    } finally {
      view.endBatchEdit();
    }
    return true;
  }

  /**
   * Handle a drop on a generic non-text {@link android.view.View}.
   */
  public static boolean handleViewDrop(DragEvent event, View view, Activity activity) {
    activity.requestDragAndDropPermissions(event);

    ClipData clipData = event.getClipData();
    DragPayload payload;
    if (Build.VERSION.SDK_INT >= 31) {
      payload = new DragPayloadApi31(clipData, /* source= */ 3);
    } else {
      DragPayloadLegacy legacyPayload = new DragPayloadLegacy();
      payload = legacyPayload;
      legacyPayload.clipData = clipData;
      legacyPayload.source = 3;
    }
    ViewCompat.performReceiveContent(view, payload.toContentInfo());
    return true;
  }
}
