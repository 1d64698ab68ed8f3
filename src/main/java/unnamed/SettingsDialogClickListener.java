/*
 * Handles dialog clicks for several screens. action picks the branch, and target and argument
 * carry that branch's inputs, which each branch casts to the types it needs. Branch 0 sends a bug
 * report, 1 picks an episode, 2 opens a typed URL in the player, 3 switches the player to another
 * stream source, 4 clears a saved resume point, and any other value applies a language choice. In
 * list dialogs, which is the tapped row and indexes the list the branch holds.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;

import org.selvania.player.R;
import org.selvania.player.ui.DetailActivity;
import org.selvania.player.ui.LauncherActivity;
import org.selvania.player.ui.PlayerActivity;
import org.selvania.player.ui.SettingsActivity;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object argument;
    public final Object target;

    /**
     * Nothing is type-checked here; a target or argument of the wrong type for the chosen action
     * fails with ClassCastException when the dialog is clicked.
     */
    public SettingsDialogClickListener(Object target, int action, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                EditText input = (EditText) this.target;
                Intrinsics.checkNotNullParameter(input, "$input");
                BaseActivity activity = (BaseActivity) this.argument;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                // Input that is only whitespace trims to empty and is dropped silently, with no
                // toast and no task launched.
                String text = StringsKt.trim(input.getText().toString()).toString();
                if (text.length() != 0) {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(activity, R.string.bug_report_sending, 0).show();
                    // The report task is launched in the activity's lifecycle scope, so it is
                    // cancelled if that activity is destroyed before it finishes.
                    CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(activity), null, new SendBugReportTask(text, activity, null), 3);
                }
                return;
            }
            case 1: {
                // argument is a list of pairs whose first element is the episode number; the
                // tapped row selects the pair.
                int episode = ((Number) ((Pair) ((List) this.argument).get(which)).getFirst()).intValue();
                DetailActivity activity = (DetailActivity) this.target;
                activity.episode = episode;
                DetailBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String episodeText = activity.getString(R.string.episode_fmt, Integer.valueOf(episode));
                binding.episodeText.setText(episodeText);
                DetailBinding binding2 = activity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The label appends season and episode to the play text; for example, season 2 and
                // episode 5 give the play text followed by "  S2E5".
                String playText = activity.getString(R.string.btn_play) + "  S" + activity.season + "E" + activity.episode;
                binding2.playButton.setText(playText);
                // Saves the choice under the intent's id extra, which falls back to 0 when the
                // extra is absent.
                WatchHistory.saveLastEpisode(activity, activity.getIntent().getIntExtra("id", 0), activity.season, activity.episode);
                return;
            }
            case 2: {
                LauncherActivity activity = (LauncherActivity) this.argument;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String url = StringsKt.trim(((EditText) this.target).getText().toString()).toString();
                // A null or blank URL only shows a snackbar; no activity is started.
                if (BlankChecks.isNullOrBlank(url)) {
                    LauncherBinding binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    View root = (DrawerLayout) binding.root;
                    Snackbar.make(root, root.getResources().getText(R.string.empty_url), Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(activity, PlayerActivity.class);
                    intent.setData(Uri.parse(url));
                    // The URL is passed both as the intent data and as the extra_direct_url extra.
                    intent.putExtra("extra_direct_url", url);
                    activity.startActivity(intent);
                }
                return;
            }
            case 3: {
                PlayerActivity activity = (PlayerActivity) this.target;
                List entryIndices = (List) this.argument;
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(entryIndices, "$entryIndices");
                // entryIndices maps dialog rows to positions in activity.sources; getOrNull makes
                // an index past the end do nothing.
                Object entry = entryIndices.get(which);
                Intrinsics.checkNotNullExpressionValue(entry, "get(...)");
                int index = ((Number) entry).intValue();
                StreamSource source = (StreamSource) CollectionsKt.getOrNull(activity.sources, index);
                if (source != null) {
                    // Bumps the retry and load-generation counters and cancels any pending source
                    // check job before the current playback is torn down.
                    activity.retryCount++;
                    activity.loadGeneration++;
                    Job timeoutJob = activity.sourceCheckJob;
                    if (timeoutJob != null) {
                        timeoutJob.cancel(null);
                    }
                    PlayerActivity.hideOverlays(activity);
                    Long position;
                    // The resume position comes from the cast media client's approximate stream
                    // position when casting, otherwise from the local player; any missing session,
                    // client or player leaves it null.
                    if (activity.isCasting()) {
                        CastSession session = activity.currentCastConnection();
                        if (session != null) {
                            // Throws unless called on the main thread, which the cast session's
                            // media client access requires here.
                            Preconditions.checkMainThread();
                            RemoteMediaClient mediaClient = session.getRemoteMediaClient();
                            if (mediaClient != null) {
                                position = mediaClient.getApproximateStreamPosition();
                            } else {
                                position = null;
                            }
                        } else {
                            position = null;
                        }
                    } else {
                        ExoPlayer player = activity.player;
                        if (player != null) {
                            position = player.getCurrentPosition();
                        } else {
                            position = null;
                        }
                    }
                    // Resume only when playback got past the first second
                    long resumeAt;
                    // Positions of 1000 ms or less become 0; for example, 800 ms restarts at 0,
                    // while 45000 ms resumes at 45000.
                    if (position != null) {
                        if (position.longValue() <= 1000L) {
                            position = null;
                        }
                        if (position != null) {
                            resumeAt = position;
                        } else {
                            resumeAt = 0L;
                        }
                    } else {
                        resumeAt = 0L;
                    }
                    activity.setStartPositionMs(resumeAt);
                    ExoPlayer currentPlayer = activity.player;
                    if (currentPlayer != null) {
                        // The old player is stopped and released before loadServer runs, so it
                        // does not keep playing next to the newly chosen source.
                        currentPlayer.stop();
                    }
                    activity.releasePlayer();
                    activity.currentSourceIndex = index;
                    if (activity.isCasting()) {
                        activity.autoPlayPending = true;
                        activity.currentMedia = null;
                        PlayerControlsBinding binding = activity.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        TextView statusText = binding.statusText;
                        // While casting, the status line names the source: currentTitle serves as
                        // the format string when non-empty, otherwise the status_trying_fmt
                        // resource does, with the source name as its only argument.
                        String format = activity.currentTitle;
                        if (format.length() == 0) {
                            format = activity.getString(R.string.status_trying_fmt);
                            Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
                        }
                        statusText.setText(String.format(format, Arrays.copyOf(new Object[]{source.name}, 1)));
                    }
                    activity.loadServer(index);
                }
                return;
            }
            case 4: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                PlayerActivity activity = (PlayerActivity) this.target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String key = (String) this.argument;
                Intrinsics.checkNotNullParameter(key, "$key");
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences prefs = activity.getApplicationContext()
                        .getSharedPreferences("selvania_prefs", 0);
                Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
                // Only this key's resume entry is removed, and the local player, if any, restarts
                // from the beginning.
                prefs.edit().remove("resume_".concat(key)).apply();
                ExoPlayer player = activity.player;
                if (player != null) {
                    player.seekTo(0L);
                }
                return;
            }
            default: {
                List codes = (List) this.target;
                SettingsActivity activity = (SettingsActivity) this.argument;
                Intrinsics.checkNotNullParameter(codes, "$codes");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // codes holds one language tag per row; a stored null language is compared as
                // "system".
                String code = (String) codes.get(which);
                SharedPreferences prefs = activity.getApplicationContext()
                        .getSharedPreferences("selvania_prefs", 0);
                Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
                String current = prefs.getString("language", "system");
                // Picking the language already in effect only dismisses the dialog, skipping the
                // preference write, the locale change and the screen refresh.
                if (!Intrinsics.areEqual(code, current != null ? current : "system")) {
                    SharedPreferences editPrefs = activity.getApplicationContext()
                            .getSharedPreferences("selvania_prefs", 0);
                    Intrinsics.checkNotNullExpressionValue(editPrefs, "getSharedPreferences(...)");
                    editPrefs.edit().putString("language", code).apply();
                    LocaleListCompat locales;
                    // "system" maps to an empty locale list, which AppCompat treats as following
                    // the device languages; any other code is parsed as language tags.
                    if (Intrinsics.areEqual(code, "system")) {
                        locales = LocaleListCompat.getEmptyLocaleList();
                    } else {
                        locales = LocaleListCompat.forLanguageTags(code);
                    }
                    Intrinsics.checkNotNull(locales);
                    // The locale is applied app-wide before refreshScreen, so the redrawn screen
                    // uses the new language.
                    AppCompatDelegate.setApplicationLocales(locales);
                    dialog.dismiss();
                    activity.refreshScreen();
                } else {
                    dialog.dismiss();
                }
                return;
            }
        }
    }
}
