/*
 * Runs one of four tasks, chosen by kind, on the objects in its untyped slots, which each kind
 * casts to its own types; a wrong type fails with ClassCastException. Kind 0 passes four movies to
 * the hero display. Kind 1 flushes and releases an AudioTrack, then signals waiters and updates a
 * shared count of pending releases. Kind 2 adds a subtitle that has just been found to a matching
 * source and may restart playback with it. Any other kind applies a subtitle file from a search to
 * the current media, either on the Cast device or locally.
 */
package unnamed;

import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import androidx.media3.common.util.ConditionVariable;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.nio.charset.StandardCharsets;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;

import org.selvania.player.R;
import org.selvania.player.ui.BrowseActivity;
import org.selvania.player.ui.PlayerActivity;

public final class PlayerTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first, second, third, fourth;

    public PlayerTaskRunnable(Object target, Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        Long l = null;
        // j serves as the fallback position of zero in both kind 2 and the Cast branch of the last
        // kind.
        long j = 0;
        switch (this.kind) {
            case 0: {
                BrowseTasksKt.showHeroContent((BrowseActivity) this.target, (TmdbMovie) this.first, (TmdbMovie) this.second, (TmdbMovie) this.third, (TmdbMovie) this.fourth);
                return;
            }
            case 1: {
                AudioTrack audioTrack = (AudioTrack) this.target;
                ReleaseListener releaseListener = (ReleaseListener) this.first;
                Handler handler = (Handler) this.second;
                ReleaseToken releaseToken = (ReleaseToken) this.third;
                ConditionVariable releaseGuard = (ConditionVariable) this.fourth;
                try {
                    // The track is flushed before it is released; the finally block below runs
                    // even if either call throws.
                    audioTrack.flush();
                    audioTrack.release();
                    return;
                } finally {
                    // The listener is notified only when one was given and the handler's thread is
                    // still alive; posting runs the notification on that thread.
                    if (releaseListener != null) {
                        Thread thread = handler.getLooper().getThread();
                        if (thread.isAlive()) {
                            handler.post(new ReleaseTask(releaseListener, 3, releaseToken));
                        }
                    }
                    // Opening the condition variable wakes any thread blocked on it waiting for
                    // this release to finish.
                    releaseGuard.open();
                    // The count is changed only under the shared lock. For example, with two
                    // releases pending, the first to finish leaves 1 and the second reaches 0. It
                    // then shuts the executor down, so no new tasks are accepted, and clears the
                    // field.
                    synchronized (AudioReleaseRegistry.releaseLock) {
                        int i = AudioReleaseRegistry.pendingReleaseCount - 1;
                        AudioReleaseRegistry.pendingReleaseCount = i;
                        if (i == 0) {
                            AudioReleaseRegistry.releaseExecutor.shutdown();
                            AudioReleaseRegistry.releaseExecutor = null;
                        }
                    }
                }
            }
            case 2: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                StreamSubtitle subtitle = (StreamSubtitle) this.first;
                Intrinsics.checkNotNullParameter(subtitle, "$sub");
                DialogRef dialogRef = (DialogRef) this.second;
                Intrinsics.checkNotNullParameter(dialogRef, "$lang");
                StreamSource streamSource = (StreamSource) this.third;
                Intrinsics.checkNotNullParameter(streamSource, "$sentinel");
                String str = (String) this.fourth;
                Intrinsics.checkNotNullParameter(str, "$urlStr");
                // Scans for the first source whose id equals the sentinel's id and leaves index at
                // -1 when none matches. For example, ids [a, b, c] with sentinel b give 1.
                ArrayList arrayList = playerActivity.sources;
                Iterator iterator = arrayList.iterator();
                int index = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        index = -1;
                        break;
                    }
                    if (Intrinsics.areEqual(((StreamSource) iterator.next()).id, streamSource.id)) {
                        break;
                    } else {
                        index++;
                    }
                }
                if (index != -1) {
                    StreamSource item = (StreamSource) arrayList.get(index);
                    List subtitles = item.subtitles;
                    // A subtitle already present with the same url ends the task, so repeat
                    // deliveries never add a duplicate. An empty list skips the scan.
                    if (!(subtitles instanceof Collection) || !subtitles.isEmpty()) {
                        Iterator it = subtitles.iterator();
                        while (it.hasNext()) {
                            if (Intrinsics.areEqual(((StreamSubtitle) it.next()).url, str)) {
                                return;
                            }
                        }
                    }
                    // The source gains the subtitle at the end of a new list, and the updated copy
                    // replaces the original at the same index.
                    StreamSource updated = StreamSource.withSubtitles(item, CollectionsKt.plus(item.subtitles, subtitle));
                    arrayList.set(index, updated);
                    // The remaining steps run only when the matched source is the one now selected
                    // and also the media now loaded.
                    if (playerActivity.currentSourceIndex == index) {
                        StreamSource current = playerActivity.currentMedia;
                        if (Intrinsics.areEqual(current != null ? current.id : null, item.id)) {
                            // Auto-enable counts as on when the setting has never been stored.
                            boolean autoEnable = AppSettings.prefs(playerActivity).getBoolean("auto_enable_subtitles", true);
                            String preferredLanguage = AppSettings.getSubtitleLanguage(playerActivity);
                            StreamSource previous = playerActivity.currentMedia;
                            // These flags are read from the previous media before currentMedia is
                            // overwritten below; taken afterwards, they would already include the
                            // new subtitle.
                            boolean hadSubtitles = previous != null && previous.subtitles != null && !previous.subtitles.isEmpty();
                            boolean hadPreferred = false;
                            if (previous != null && previous.subtitles != null) {
                                for (Object track : previous.subtitles) {
                                    if (StringsKt.equals(((StreamSubtitle) track).language, preferredLanguage, true)) {
                                        hadPreferred = true;
                                        break;
                                    }
                                }
                            }
                            // The language held in dialogRef is compared without regard to case.
                            boolean isPreferred = StringsKt.equals((String) dialogRef.value, preferredLanguage, true);
                            playerActivity.currentMedia = updated;
                            // Switch only when nothing was loaded yet or this is the first subtitle in the preferred language
                            if (autoEnable && (!hadSubtitles || !hadPreferred && isPreferred)) {
                                Job coroutineJob = playerActivity.getCueListener();
                                // Nothing happens while the cue listener job is still active.
                                if (coroutineJob == null || !coroutineJob.isActive()) {
                                    ExoPlayer player = playerActivity.player;
                                    Long position = Long.valueOf(player != null ? player.getCurrentPosition() : 0L);
                                    String language = subtitle.language;
                                    // At 2000 ms or later, playback is not restarted; a long toast
                                    // names the language instead. For example, 2500 ms only shows
                                    // the toast.
                                    if (position.longValue() >= 2000) {
                                        Toast.makeText(playerActivity, playerActivity.getString(R.string.subtitle_found_late, PlayerActivity.languageDisplayName(language)), 1).show();
                                        return;
                                    }
                                    // While casting, the subtitle is applied on the Cast device
                                    // instead of reloading local playback.
                                    if (playerActivity.isCasting()) {
                                        String displayName = PlayerActivity.languageDisplayName(language);
                                        playerActivity.applyCastSubtitle(subtitle.url, language, displayName);
                                        return;
                                    }
                                    // A position is kept only above 1000 ms, so restarts happen
                                    // between 1001 and 1999 ms from there and at 0 below that. For
                                    // example, 1500 resumes at 1500 and 800 restarts at 0.
                                    if (position.longValue() > 1000) {
                                        l = position;
                                    }
                                    if (l != null) {
                                        j = l.longValue();
                                    }
                                    playerActivity.setStartPositionMs(j);
                                    playerActivity.playStream(updated);
                                }
                            }
                        }
                    }
                }
                return;
            }
            default: {
                PlayerActivity playerActivity2 = (PlayerActivity) this.target;
                PlayerControlsBinding binding = playerActivity2.binding;
                // binding is set after creation; reaching here before then throws
                // UninitializedPropertyAccessException.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The panel is hidden before the result is checked, so it also goes away when the
                // search failed.
                binding.blockingPanel.setVisibility(View.GONE);
                File file = (File) this.first;
                // A null file means the search gave nothing; a short toast reports it and no state
                // changes.
                if (file == null) {
                    Toast.makeText(playerActivity2, R.string.subtitle_search_error, 0).show();
                    return;
                }
                // These fields are stored before branching; the Cast branch reads the path, label
                // and language back from them.
                playerActivity2.searchedSubtitlePath = (String) this.second;
                playerActivity2.searchedSubtitleLanguage = (String) this.third;
                playerActivity2.searchedSubtitleLabel = (String) this.fourth;
                // The file's URI string is the new subtitle's url and also the key used to drop an
                // older copy of it.
                String uri = Uri.fromFile(file).toString();
                Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
                StreamSource item2 = playerActivity2.currentMedia;
                if (item2 != null) {
                    if (playerActivity2.isCasting()) {
                        CastSession castSession = playerActivity2.currentCastConnection();
                        if (castSession != null) {
                            String path = playerActivity2.searchedSubtitlePath;
                            if (path != null) {
                                // The Cast branch reads the text from searchedSubtitlePath as
                                // UTF-8, not from file. A null session, path or built URL ends the
                                // task without loading anything.
                                String servedUrl = playerActivity2.buildSubtitleUrl(FilesKt.readText(new File(path), StandardCharsets.UTF_8));
                                if (servedUrl != null) {
                                    playerActivity2.castSubtitleUrl = servedUrl;
                                    playerActivity2.castSubtitleLabel = playerActivity2.searchedSubtitleLabel;
                                    playerActivity2.castSubtitleLanguage = playerActivity2.searchedSubtitleLanguage;
                                    RemoteMediaClient playbackController2 = castSession.getRemoteMediaClient();
                                    if (playbackController2 != null) {
                                        // Casting resumes at the remote client's approximate
                                        // position, or at 0 when there is no client.
                                        j = playbackController2.getApproximateStreamPosition();
                                    }
                                    playerActivity2.loadMediaOnCast(castSession, j);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    StreamSubtitle externalSubtitle = new StreamSubtitle(uri, playerActivity2.searchedSubtitleLanguage, playerActivity2.searchedSubtitleLabel);
                    // The new subtitle becomes the preferred track before the list is rebuilt.
                    playerActivity2.preferredTrack = externalSubtitle;
                    // Entries with the same url are dropped and the new subtitle goes first. For
                    // example, [X with this url, Y] becomes [new, Y].
                    ArrayList arrayList2 = new ArrayList();
                    Iterator it2 = item2.subtitles.iterator();
                    while (it2.hasNext()) {
                        Object next = it2.next();
                        if (!Intrinsics.areEqual(((StreamSubtitle) next).url, uri)) {
                            arrayList2.add(next);
                        }
                    }
                    StreamSource updated2 = StreamSource.withSubtitles(item2, CollectionsKt.plus(CollectionsKt.listOf(externalSubtitle), arrayList2));
                    playerActivity2.currentMedia = updated2;
                    ExoPlayer player2 = playerActivity2.player;
                    // The position is captured before playStream starts the media from 0; the
                    // player is then sought back to it if it was above 0.
                    long position2 = player2 != null ? player2.getCurrentPosition() : 0L;
                    playerActivity2.setReloading(true);
                    playerActivity2.setStartPositionMs(0L);
                    playerActivity2.playStream(updated2);
                    if (position2 > 0) {
                        ExoPlayer seekablePlayer = playerActivity2.player;
                        if (seekablePlayer != null) {
                            seekablePlayer.seekTo(position2);
                        }
                    }
                }
                return;
            }
        }
    }
}
