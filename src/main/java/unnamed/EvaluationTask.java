package unnamed;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EvaluationTask extends TaskBase implements Callback2 {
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

    @Override // unnamed.Callback2
    public final Object evaluate() {
        switch (this.kind) {
            // Kind 0 rebuilds the player's track parameters with one override for the input's
            // track group and group index.
            case 0:
                ul player = (ul) (ExoPlayer) this.source;
                Playlist playlist = player.getTrackParameters();
                playlist.getClass();
                PlaylistBuilder builder = new PlaylistBuilder(playlist);
                builder.addOverride(new ListenerWrapper(((bR) this.input).trackGroup, this.group));
                player.setTrackParameters(builder.build());
                return to.INSTANCE;
            default:
                // Other kinds: source holds a compiled pattern, matched against input; group is
                // passed through unchanged.
                Pattern pattern = (Pattern) ((DialogRef) this.source).value;
                CharSequence charSequence = (CharSequence) this.input;
                Matcher matcher = pattern.matcher(charSequence);
                Checks.checkExpression(matcher, "matcher(...)");
                return SX.findFrom(matcher, this.group, charSequence);
        }
    }
}
