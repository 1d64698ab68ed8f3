/*
 * Wraps one of two deferred actions as a zero-argument function, with kind choosing which one runs
 * when invoked. For kind 0, source is an ExoPlayer, input a Tracks.Group and group a track index;
 * invoking pins that track for its group. For any other kind, source holds a Pattern, input is the
 * text and group is the start offset; invoking returns the next match at or after that offset, or
 * null.
 */
package unnamed;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EvaluationTask extends Lambda implements Function0 {
    public final Object input;
    public final int group;
    public final Object source;
    public final int kind;

    public EvaluationTask(Object source, Object input, int group, int kind) {
        super(0);
        this.kind = kind;
        this.source = source;
        this.input = input;
        this.group = group;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ExoPlayer player = (ExoPlayer) this.source;
                TrackSelectionParameters playlist = player.getTrackSelectionParameters();
                // Dereferences the parameters so that a null value fails here with a
                // NullPointerException rather than inside buildUpon.
                playlist.getClass();
                TrackSelectionParameters.Builder builder = playlist.buildUpon();
                // The override selects only the single track at index group within this track
                // group; addOverride replaces any earlier override for the same group.
                builder.addOverride(new TrackSelectionOverride(((Tracks.Group) this.input).getMediaTrackGroup(), this.group));
                player.setTrackSelectionParameters(builder.build());
                return Unit.INSTANCE;
            default:
                Pattern pattern = (Pattern) ((DialogRef) this.source).value;
                CharSequence charSequence = (CharSequence) this.input;
                Matcher matcher = pattern.matcher(charSequence);
                Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                // find(start) resets the matcher and throws if group is negative or past the text
                // length. For example, pattern \d+ on "a12b34" with group 3 skips "12" and matches
                // "34" at 4..6. toMatchResult keeps that match after the matcher is reused.
                return matcher.find(this.group) ? matcher.toMatchResult() : null;
        }
    }
}
