/*
 * Finishes a subtitle load on a coroutine by first checking that its request id still equals the
 * activity's subtitleRequestId. It then points the activity at the downloaded file as a
 * StreamSubtitle and reloads subtitles. The state is written straight onto PlayerActivity fields,
 * with the offset reset to zero and a pending seek flagged before reloadSubtitles runs.
 */
package unnamed;

import android.net.Uri;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import org.selvania.player.ui.PlayerActivity;

public final class SubtitleLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int requestId;
    public final PlayerActivity activity;
    public final File file;
    public final SubtitleTrack track;
    public final String source;

    public SubtitleLoadCoroutine(int requestId, PlayerActivity playerActivity, File file, SubtitleTrack subtitleTrack, String source, Continuation continuation) {
        super(2, continuation);
        this.requestId = requestId;
        this.activity = playerActivity;
        this.file = file;
        this.track = subtitleTrack;
        this.source = source;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh copy bound to the given continuation and runs its body at once; the body
        // never suspends, so Unit is returned directly.
        return ((SubtitleLoadCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SubtitleLoadCoroutine(this.requestId, this.activity, this.file, this.track, this.source, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(result);
        Unit unit = Unit.INSTANCE;
        // a newer subtitle request supersedes this one
        if (this.requestId != this.activity.subtitleRequestId) {
            return unit;
        }
        PlayerActivity playerActivity = this.activity;
        String uri = Uri.fromFile(this.file).toString();
        Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
        String language = this.track.language;
        this.activity.getClass();
        String displayLanguage = PlayerActivity.languageDisplayName(language);
        playerActivity.preferredTrack = new StreamSubtitle(uri, language, displayLanguage);
        PlayerActivity owner = this.activity;
        owner.subtitleSourceName = this.source;
        // The assignment inside the call sets subtitleLanguage first, and the label is then taken
        // from that language's display name.
        owner.subtitleLabel = PlayerActivity.languageDisplayName(owner.subtitleLanguage = this.track.language);
        // A new subtitle starts with no timing offset, and both fields are set before
        // reloadSubtitles is called.
        owner.subtitleOffsetMs = 0L;
        owner.hasPendingSeek = true;
        PlayerActivity.reloadSubtitles(owner);
        return unit;
    }
}
