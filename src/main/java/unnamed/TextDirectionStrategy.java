/*
 * Sets a StaticLayout builder's text direction from the TextView's getTextDirectionHeuristic,
 * called through the reflection helper with FIRSTSTRONG_LTR passed as its extra argument.
 */
package unnamed;

import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.widget.TextView;

public class TextDirectionStrategy extends TextLayoutStrategy {
    @Override
    public void applyTextDirection(StaticLayout.Builder builder, TextView textView) {
        TextDirectionHeuristic textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        builder.setTextDirection((TextDirectionHeuristic) ReflectionHelper.invokeMethod(textView, "getTextDirectionHeuristic", textDirectionHeuristic));
    }
}
