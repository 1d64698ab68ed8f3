/*
 * Handles clicks on the video player's controls for one PlayerActivity, with the integer given at
 * construction choosing which of the twenty-seven numbered branches of onClick runs, and any other
 * value opening the options menu. The branches read or change state held on the activity: its
 * player, binding, indices into its static speed and resize-mode lists, playbackInfo and the
 * pending seek position. Many of them then call scheduleHideControls, so the controls' hide timer
 * restarts after each use. The track, quality and brightness branches build AlertDialogs at click
 * time from the player's current tracks or the window settings, so the choices match what is
 * loaded when the button is pressed.
 */
package unnamed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.gms.cast.framework.CastContext;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import kotlin.ranges.RangesKt;
import org.selvania.player.R;
import org.selvania.player.ui.PlayerActivity;

/**
 * The action number is fixed for the listener's lifetime, so one class can serve many buttons,
 * each with its own number, and the switch in onClick routes each click.
 */
public final class PlayerControlsListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values 0 to 26 have their own case and any other value falls
     * through to the options menu.
     */
    public final int action;
    /**
     * Activity whose player, binding and fields each branch reads or changes; it is held strongly
     * for as long as a view keeps this listener.
     */
    public final PlayerActivity activity;

    public PlayerControlsListener(PlayerActivity playerActivity, int action) {
        this.action = action;
        this.activity = playerActivity;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.hideNextEpisodePrompt(true);
                return;
            }
            case 1: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Unlike action 0, which only hides the prompt and passes true, this path passes
                // false and then moves on to the next episode.
                activity.hideNextEpisodePrompt(false);
                activity.playNextEpisode();
                return;
            }
            case 2: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.hideNextEpisodePrompt(false);
                activity.playNextEpisode();
                return;
            }
            case 3: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The flag is set before navigating, so it is already true while navigateBack
                // runs.
                activity.userLeaving = true;
                ActivityLauncher.navigateBack(activity);
                return;
            }
            case 4: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Unlocks touch input; action 23 is the one that locks it and also shows a toast.
                activity.setTouchLocked(false);
                return;
            }
            case 5: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // resizeModes and aspectModeLabels are read with the same index, so both lists
                // must keep the same length and order. With three modes the index runs 0, 1, 2, 0.
                activity.resizeModeIndex = (activity.resizeModeIndex + 1) % PlayerActivity.resizeModes.size();
                PlayerControlsBinding binding = activity.binding;
                // binding may still be unset; in that case the Kotlin runtime throws
                // UninitializedPropertyAccessException, and the throw null after it is never
                // reached.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The player view and the label below both use the new index, so the mode that is
                // applied and the text that is shown match.
                binding.playerView.setResizeMode(((Number) PlayerActivity.resizeModes.get(activity.resizeModeIndex)).intValue());
                String string = activity.getString(((Number) PlayerActivity.aspectModeLabels.get(activity.resizeModeIndex)).intValue());
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                PlayerControlsBinding labelBinding = activity.binding;
                if (labelBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                labelBinding.resizeModeText.setText(string);
                PlayerControlsBinding visibilityBinding = activity.binding;
                if (visibilityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // 0 is View.VISIBLE, so the mode name appears over the video; the task posted next
                // runs 1500 ms later on the activity's handler.
                visibilityBinding.resizeModeText.setVisibility(0);
                activity.handler.postDelayed(new PlayerActivityTask(activity, 6), 1500L);
                activity.scheduleHideControls();
                return;
            }
            case 6: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showControls();
                return;
            }
            case 7: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Cycles through playbackSpeeds, and the last entry wraps back to index 0.
                activity.speedIndex = (activity.speedIndex + 1) % PlayerActivity.playbackSpeeds.size();
                float floatValue = ((Number) PlayerActivity.playbackSpeeds.get(activity.speedIndex)).floatValue();
                ExoPlayer player = activity.player;
                if (player != null) {
                    PlaybackParameters playbackParameters = player.getPlaybackParameters();
                    // Only the speed changes; the current pitch is copied from the existing
                    // parameters so that it is not reset.
                    player.setPlaybackParameters(new PlaybackParameters(floatValue, playbackParameters.pitch));
                }
                PlayerControlsBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Exactly 1.0 shows as "1×"; other values use Float.toString, so 1.5 becomes
                // "1.5×" and 2.0 becomes "2.0×".
                binding.speedText.setText(floatValue == 1.0f ? "1×" : floatValue + "×");
                activity.scheduleHideControls();
                return;
            }
            case 8: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                PlayerActivity playerActivity = this.activity;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                // No dialog is built for an activity that is finishing or destroyed, but the hide
                // timer below still restarts.
                if (!playerActivity.isFinishing() && !playerActivity.isDestroyed()) {
                    ExoPlayer player = playerActivity.player;
                    if (player != null) {
                        Iterable groups = player.getCurrentTracks().getGroups();
                        Intrinsics.checkNotNullExpressionValue(groups, "getGroups(...)");
                        // Keeps only the text-type groups; both the selection check and the track
                        // list below work on this list.
                        ArrayList textGroups = new ArrayList();
                        for (Object group : groups) {
                            if (((Tracks.Group) group).getType() == C.TRACK_TYPE_TEXT) {
                                textGroups.add(group);
                            }
                        }
                        // 3 is C.TRACK_TYPE_TEXT, so this is true when text tracks are turned off
                        // in the track selection parameters, even if a text track is still marked
                        // selected.
                        boolean textDisabled = player.getTrackSelectionParameters().disabledTrackTypes.contains(3);
                        // true when any text track is currently selected
                        boolean anySelected = false;
                        if (!textGroups.isEmpty()) {
                            Iterator it = textGroups.iterator();
                            while (it.hasNext()) {
                                Tracks.Group trackGroup = (Tracks.Group) it.next();
                                // Checks each index from 0 to length − 1 and stops both loops at
                                // the first selected track.
                                IntRange range = RangesKt.until(0, trackGroup.length);
                                if (!range.isEmpty()) {
                                    IntIterator rangeIterator = range.iterator();
                                    while (rangeIterator.hasNext()) {
                                        if (trackGroup.isTrackSelected(rangeIterator.nextInt())) {
                                            anySelected = true;
                                            break;
                                        }
                                    }
                                    if (anySelected) {
                                        break;
                                    }
                                }
                            }
                        }
                        // The Off item is marked when text is disabled or no text track is
                        // selected; for example, a selected track with text disabled still marks
                        // Off, and then no track item is marked.
                        boolean offSelected = !(!textDisabled && anySelected);
                        float density = playerActivity.getResources().getDisplayMetrics().density;
                        // 16 dp converted to pixels and truncated; at density 2.75 this is 44 px,
                        // and halfPadding is 22.
                        int padding = (int) (density * 16);
                        int halfPadding = padding / 2;
                        LinearLayout linearLayout = new LinearLayout(playerActivity);
                        linearLayout.setOrientation(1);
                        linearLayout.setPadding(0, padding, 0, 0);
                        // dialogRef is handed to each menu item before the dialog exists, and it
                        // receives the dialog only after show() returns below.
                        DialogRef dialogRef = new DialogRef(0);
                        LinearLayout optionsLayout = new LinearLayout(playerActivity);
                        optionsLayout.setOrientation(1);
                        TextView optionsHeader = new TextView(playerActivity);
                        optionsHeader.setText(playerActivity.getString(R.string.subtitle_options));
                        optionsHeader.setTextColor(Color.parseColor("#FF4081"));
                        optionsHeader.setTextSize(14.0f);
                        optionsHeader.setTypeface(Typeface.DEFAULT_BOLD);
                        optionsHeader.setPadding(padding, 0, padding, halfPadding);
                        optionsLayout.addView(optionsHeader);
                        // The first section holds five fixed items in this order: Off, search,
                        // manual search, style and sync.
                        String offLabel = playerActivity.getString(R.string.track_off);
                        Intrinsics.checkNotNullExpressionValue(offLabel, "getString(...)");
                        optionsLayout.addView(PlayerActivity.createMenuItem(playerActivity, padding, dialogRef, R.drawable.ic_subtitles_off, offLabel, offSelected, new ActionRunnable(4, player)));
                        String searchLabel = playerActivity.getString(R.string.subtitle_search);
                        Intrinsics.checkNotNullExpressionValue(searchLabel, "getString(...)");
                        optionsLayout.addView(PlayerActivity.createMenuItem(playerActivity, padding, dialogRef, R.drawable.ic_search, searchLabel, false, new SubtitleMenuAction(playerActivity, 5)));
                        String manualSearchLabel = playerActivity.getString(R.string.subtitle_search_manual);
                        Intrinsics.checkNotNullExpressionValue(manualSearchLabel, "getString(...)");
                        optionsLayout.addView(PlayerActivity.createMenuItem(playerActivity, padding, dialogRef, R.drawable.ic_search, manualSearchLabel, false, new SubtitleMenuAction(playerActivity, 6)));
                        String styleLabel = playerActivity.getString(R.string.subtitle_style_menu);
                        Intrinsics.checkNotNullExpressionValue(styleLabel, "getString(...)");
                        optionsLayout.addView(PlayerActivity.createMenuItem(playerActivity, padding, dialogRef, R.drawable.ic_subtitle_style, styleLabel, false, new SubtitleMenuAction(playerActivity, 7)));
                        String syncLabel = playerActivity.getString(R.string.subtitle_sync_menu);
                        Intrinsics.checkNotNullExpressionValue(syncLabel, "getString(...)");
                        optionsLayout.addView(PlayerActivity.createMenuItem(playerActivity, padding, dialogRef, R.drawable.ic_subtitle_sync, syncLabel, false, new SubtitleMenuAction(playerActivity, 8)));
                        linearLayout.addView(optionsLayout);
                        View divider = new View(playerActivity);
                        // -1 is MATCH_PARENT width; the height is 2 raw pixels and is not scaled
                        // by density.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 2);
                        layoutParams.setMargins(0, halfPadding, 0, halfPadding);
                        divider.setLayoutParams(layoutParams);
                        divider.setBackgroundColor(Color.parseColor("#333333"));
                        linearLayout.addView(divider);
                        TextView tracksHeader = new TextView(playerActivity);
                        tracksHeader.setText(playerActivity.getString(R.string.subtitles_button));
                        tracksHeader.setTextColor(Color.parseColor("#FF4081"));
                        tracksHeader.setTextSize(14.0f);
                        tracksHeader.setTypeface(Typeface.DEFAULT_BOLD);
                        tracksHeader.setPadding(padding, halfPadding, padding, halfPadding);
                        linearLayout.addView(tracksHeader);
                        LinearLayout tracksLayout = new LinearLayout(playerActivity);
                        tracksLayout.setOrientation(1);
                        linearLayout.addView(tracksLayout);
                        // Holds the lower-cased labels already listed, so tracks whose labels
                        // differ only in case appear once, and the first one found wins.
                        HashSet seenLabels = new HashSet();
                        for (Tracks.Group trackGroup : (ArrayList<Tracks.Group>) textGroups) {
                            int length = trackGroup.length;
                            for (int index = 0; index < length; index++) {
                                // Tracks the player reports as unsupported are skipped before any
                                // label work.
                                if (trackGroup.isTrackSupported(index)) {
                                    Format format = trackGroup.getTrackFormat(index);
                                    Intrinsics.checkNotNullExpressionValue(format, "getTrackFormat(...)");
                                    String rawLanguage = format.language;
                                    // A blank language or "und" counts as no language, and a blank
                                    // label counts as no label.
                                    String language = (rawLanguage == null || BlankChecks.isNullOrBlank(rawLanguage) || rawLanguage.equals("und")) ? null : rawLanguage;
                                    String rawLabel = format.label;
                                    String label = (rawLabel == null || BlankChecks.isNullOrBlank(rawLabel)) ? null : rawLabel;
                                    // A track with neither a language nor a label is left out of
                                    // the list.
                                    if (language != null || label != null) {
                                        if (language != null) {
                                            String lowerCase = language.toLowerCase(Locale.ROOT);
                                            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                                            // Tracks are skipped when the two-letter form of their
                                            // lower-cased language is in getRtlLanguages();
                                            // continue moves on to the next index of the same
                                            // group.
                                            if (playerActivity.getRtlLanguages().contains(PlayerActivity.toTwoLetterLanguage(lowerCase))) {
                                                continue;
                                            }
                                        }
                                        // With no label, the check above guarantees that language
                                        // is non-null here, so the language's display name becomes
                                        // the label.
                                        if (label == null) {
                                            Intrinsics.checkNotNull(language);
                                            label = PlayerActivity.languageDisplayName(language);
                                        }
                                        String labelKey = label.toLowerCase(Locale.ROOT);
                                        Intrinsics.checkNotNullExpressionValue(labelKey, "toLowerCase(...)");
                                        if (seenLabels.add(labelKey)) {
                                            // A track item is marked only when Off is not marked
                                            // and this exact track is selected; the task also
                                            // receives the label and the language.
                                            tracksLayout.addView(PlayerActivity.createMenuItem(playerActivity, padding, dialogRef, R.drawable.ic_subtitles, label, !offSelected && trackGroup.isTrackSelected(index), new SelectSubtitleTask(player, trackGroup, index, playerActivity, label, language)));
                                        }
                                    }
                                }
                            }
                        }
                        // With no listed tracks, the second header and the divider are hidden (8
                        // is View.GONE), leaving only the options section.
                        if (seenLabels.isEmpty()) {
                            tracksHeader.setVisibility(8);
                            divider.setVisibility(8);
                        }
                        ScrollView scrollView = new ScrollView(playerActivity);
                        scrollView.addView(linearLayout);
                        // The whole column sits in a ScrollView so that long track lists can
                        // scroll inside the dialog.
                        Dialog dialog = new AlertDialog.Builder(playerActivity).setTitle(playerActivity.getString(R.string.subtitles_button)).setView(scrollView).show();
                        dialogRef.value = dialog;
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // 2 is SOFT_INPUT_STATE_HIDDEN, which keeps the keyboard closed when
                            // the dialog opens.
                            window.setSoftInputMode(2);
                        }
                    }
                }
                playerActivity.scheduleHideControls();
                return;
            }
            case 9: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ExoPlayer player = activity.player;
                if (player != null) {
                    Iterable groups = player.getCurrentTracks().getGroups();
                    Intrinsics.checkNotNullExpressionValue(groups, "getGroups(...)");
                    // Only audio-type groups are offered; when there are none, no dialog opens,
                    // but the hide timer still restarts.
                    ArrayList audioGroups = new ArrayList();
                    for (Object group : groups) {
                        if (((Tracks.Group) group).getType() == C.TRACK_TYPE_AUDIO) {
                            audioGroups.add(group);
                        }
                    }
                    if (!audioGroups.isEmpty()) {
                        ArrayList labels = new ArrayList();
                        ArrayList actions = new ArrayList();
                        Iterator it = audioGroups.iterator();
                        while (it.hasNext()) {
                            Tracks.Group trackGroup = (Tracks.Group) it.next();
                            int length = trackGroup.length;
                            for (int index = 0; index < length; index++) {
                                // Every track in each group is listed whether it is supported or
                                // not, and the labels are not de-duplicated.
                                Format format = trackGroup.getTrackFormat(index);
                                Intrinsics.checkNotNullExpressionValue(format, "getTrackFormat(...)");
                                String label = format.label;
                                // The label falls back to the language, then to "Audio " plus the
                                // 1-based index within its group; two groups that each hold one
                                // unnamed track with no language both show "Audio 1".
                                if (label == null && (label = format.language) == null) {
                                    label = "Audio " + (index + 1);
                                }
                                labels.add(label);
                                // labels and actions grow in step, so dialog position i
                                // corresponds to actions.get(i).
                                actions.add(new EvaluationTask(player, trackGroup, index, 0));
                            }
                        }
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle(R.string.pick_audio_track);
                        CharSequence[] items = (CharSequence[]) labels.toArray(new String[0]);
                        DialogClickHandler clickHandler = new DialogClickHandler(5, actions);
                        alertDialogBuilder.setItems(items, clickHandler);
                        alertDialogBuilder.show();
                    }
                }
                activity.scheduleHideControls();
                return;
            }
            case 10: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ExoPlayer player = activity.player;
                if (player != null) {
                    Iterable groups = player.getCurrentTracks().getGroups();
                    Intrinsics.checkNotNullExpressionValue(groups, "getGroups(...)");
                    // Only the first video group is used, and any later video groups are ignored.
                    Object videoGroup = null;
                    Iterator it = groups.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        if (((Tracks.Group) next).getType() == C.TRACK_TYPE_VIDEO) {
                            videoGroup = next;
                            break;
                        }
                    }
                    Tracks.Group trackGroup = (Tracks.Group) videoGroup;
                    if (trackGroup != null) {
                        ArrayList tracks = new ArrayList();
                        for (int index = 0; index < trackGroup.length; index++) {
                            Format format = trackGroup.getTrackFormat(index);
                            Intrinsics.checkNotNullExpressionValue(format, "getTrackFormat(...)");
                            int height = format.height;
                            // Tracks with no known height (0 or less) are left out; a negative
                            // bitrate is counted as 0 so that it can still be compared.
                            if (height > 0) {
                                int bitrate = format.bitrate;
                                if (bitrate < 0) {
                                    bitrate = 0;
                                }
                                tracks.add(new VideoTrackInfo(index, height, bitrate));
                            }
                        }
                        // keep the highest-bitrate track for each height
                        LinkedHashMap byHeight = new LinkedHashMap();
                        // Buckets keep the order in which heights were first seen and the track
                        // order within each height.
                        for (Object track : tracks) {
                            Integer height = ((VideoTrackInfo) track).height;
                            Object bucket = byHeight.get(height);
                            if (bucket == null) {
                                bucket = new ArrayList();
                                byHeight.put(height, bucket);
                            }
                            ((List) bucket).add(track);
                        }
                        ArrayList bestTracks = new ArrayList(byHeight.size());
                        for (Map.Entry entry : (Set<Map.Entry>) byHeight.entrySet()) {
                            Iterator bucketIterator = ((List) entry.getValue()).iterator();
                            // A bucket is created only when a track is added to it, so it is never
                            // empty and this throw does not happen.
                            if (!bucketIterator.hasNext()) {
                                throw new NoSuchElementException();
                            }
                            Object best = bucketIterator.next();
                            if (bucketIterator.hasNext()) {
                                int bestBitrate = ((VideoTrackInfo) best).bitrate;
                                do {
                                    Object candidate = bucketIterator.next();
                                    int candidateBitrate = ((VideoTrackInfo) candidate).bitrate;
                                    // The strict comparison keeps the earlier track when bitrates
                                    // are equal; for example, two 720-high tracks at 2,500,000 and
                                    // 4,000,000 keep the second.
                                    if (bestBitrate < candidateBitrate) {
                                        best = candidate;
                                        bestBitrate = candidateBitrate;
                                    }
                                } while (bucketIterator.hasNext());
                            }
                            bestTracks.add((VideoTrackInfo) best);
                        }
                        // The order of the dialog entries after Auto comes from
                        // BitrateComparator(22).
                        List sortedTracks = CollectionsKt.sortedWith(bestTracks, new BitrateComparator(22));
                        if (sortedTracks.isEmpty()) {
                            // 0 is Toast.LENGTH_SHORT; this message shows when no track had a
                            // positive height.
                            Toast.makeText(activity, R.string.player_no_quality, 0).show();
                        } else {
                            NamedValue[] autoOption = new NamedValue[1];
                            // Auto always comes first, with index -1; the listener receives
                            // qualityOptions, so a tapped position maps back to its NamedValue.
                            Integer autoIndex = -1;
                            String autoLabel = activity.getString(R.string.quality_auto);
                            autoOption[0] = new NamedValue(autoIndex, autoLabel);
                            ArrayList qualityOptions = new ArrayList(Arrays.asList(autoOption));
                            for (VideoTrackInfo videoTrackInfo : (List<VideoTrackInfo>) sortedTracks) {
                                Integer trackIndex = videoTrackInfo.index;
                                int height = videoTrackInfo.height;
                                // Heights map to loose bands: 1080 gives "1080p", 1600 gives "2K",
                                // 800 gives "720p" and 480 gives "480p"; anything under 340 uses
                                // its own number, so 240 gives "240p".
                                String qualityLabel = height >= 2000 ? "4K" : height >= 1440 ? "2K" : height >= 1060 ? "1080p" : height >= 700 ? "720p" : height >= 560 ? "576p" : height >= 440 ? "480p" : height >= 340 ? "360p" : height + "p";
                                qualityOptions.add(new NamedValue(trackIndex, qualityLabel));
                            }
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setTitle(R.string.quality_title);
                            ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(qualityOptions, 10));
                            Iterator optionIterator = qualityOptions.iterator();
                            while (optionIterator.hasNext()) {
                                labels.add((String) ((NamedValue) optionIterator.next()).value);
                            }
                            CharSequence[] items = (CharSequence[]) labels.toArray(new String[0]);
                            QualitySelectionListener listener = new QualitySelectionListener(qualityOptions, player, trackGroup, activity);
                            alertDialogBuilder.setItems(items, listener);
                            alertDialogBuilder.show();
                        }
                    }
                }
                activity.scheduleHideControls();
                return;
            }
            case 11: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                float screenBrightness = activity.getWindow().getAttributes().screenBrightness;
                Float windowBrightness = screenBrightness;
                // A negative window brightness means no override is set, and NaN also fails this
                // test; both cases fall back to readScreenBrightness().
                if (!(screenBrightness >= 0.0f)) {
                    windowBrightness = null;
                }
                float brightness = windowBrightness != null ? windowBrightness.floatValue() : activity.readScreenBrightness();
                SeekBar seekBar = new SeekBar(activity);
                seekBar.setMax(100);
                // Brightness from 0 to 1 is scaled to 0–100 and clamped to at least 5; for
                // example, 0.42 gives 42, 0.03 gives 5 and 1.2 gives 100.
                seekBar.setProgress(RangesKt.coerceIn((int) (brightness * 100), 5, 100));
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(1);
                // These paddings are raw pixels and are not scaled by density.
                linearLayout.setPadding(48, 32, 48, 16);
                linearLayout.addView(seekBar);
                seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(1, activity));
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(R.string.brightness_title);
                AlertDialog.Builder viewBuilder = alertDialogBuilder.setView(linearLayout);
                BrightnessDefaultAction defaultAction = new BrightnessDefaultAction(activity, 1);
                // The neutral button runs BrightnessDefaultAction, while the OK button has no
                // listener and only closes the dialog.
                viewBuilder.setNeutralButton(R.string.brightness_system_default, defaultAction);
                viewBuilder.setPositiveButton(android.R.string.ok, null).show();
                activity.scheduleHideControls();
                return;
            }
            case 12: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Runs intent handling again with the activity's current intent.
                activity.handleIntent(activity.getIntent());
                return;
            }
            case 13: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showOptionsMenu();
                return;
            }
            case 14: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.userLeaving = true;
                ActivityLauncher.navigateBack(activity);
                return;
            }
            case 15: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showOptionsMenu();
                return;
            }
            case 16: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ExoPlayer controller = activity.player;
                // Play or pause is chosen from the current playing state; with no player nothing
                // happens, and the hide timer does not restart either.
                if (controller != null) {
                    if (controller.isPlaying()) {
                        controller.pause();
                    } else {
                        controller.play();
                    }
                    activity.updatePlayPauseButton();
                    activity.scheduleHideControls();
                    return;
                }
                return;
            }
            case 17: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                PlaybackInfo playbackInfo = activity.playbackInfo;
                // Only "tv" playback with a season can go back; areEqual is false when
                // playbackInfo is null, so the later dereferences are reached only when
                // playbackInfo is non-null.
                if (Intrinsics.areEqual(playbackInfo != null ? playbackInfo.type : null, "tv") && playbackInfo.season != null) {
                    Integer episode = playbackInfo.episode;
                    // Episode 3 plays episode 2 of the same season; episode 1 or a missing episode
                    // does nothing, because this path never moves into an earlier season.
                    if (episode != null && episode.intValue() > 1) {
                        activity.hideNextEpisodePrompt(false);
                        activity.playEpisode(playbackInfo.season, episode.intValue() - 1);
                    }
                }
                return;
            }
            case 18: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                PlaybackInfo playbackInfo = activity.playbackInfo;
                // Moving to the next episode also requires an episode number, not only a season.
                if (Intrinsics.areEqual(playbackInfo != null ? playbackInfo.type : null, "tv") && playbackInfo.season != null && playbackInfo.episode != null) {
                    activity.hideNextEpisodePrompt(false);
                    activity.playNextEpisode();
                    return;
                }
                return;
            }
            case 19: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ExoPlayer player = activity.player;
                if (player != null) {
                    // A negative pendingSeekPosition means no seek is pending, and then the
                    // current position is the base; a base of 7000 ms gives max(-3000, 0) = 0.
                    long pendingPosition = activity.pendingSeekPosition;
                    activity.seekTo(RangesKt.coerceAtLeast((pendingPosition < 0 ? player.getCurrentPosition() : pendingPosition) - 10000, 0L));
                }
                // The indicator shows even when there is no player.
                activity.showSeekIndicator("-10s", true);
                activity.scheduleHideControls();
                return;
            }
            case 20: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ExoPlayer player = activity.player;
                if (player != null) {
                    long duration = player.getDuration();
                    Long knownDuration = Long.valueOf(duration);
                    // A duration of 0 or less (C.TIME_UNSET is negative) means the length is
                    // unknown; then no seek happens, though the indicator still shows.
                    if (duration <= 0) {
                        knownDuration = null;
                    }
                    if (knownDuration != null) {
                        long longValue = knownDuration.longValue();
                        long pendingPosition = activity.pendingSeekPosition;
                        // The target is clamped to the duration; for example, a base of 95000 with
                        // a duration of 100000 seeks to 100000.
                        activity.seekTo(RangesKt.coerceAtMost((pendingPosition < 0 ? player.getCurrentPosition() : pendingPosition) + 10000, longValue));
                    }
                }
                activity.showSeekIndicator("+10s", false);
                activity.scheduleHideControls();
                return;
            }
            case 21: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showOptionsMenu();
                activity.scheduleHideControls();
                return;
            }
            case 22: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.rotationLocked = !activity.rotationLocked;
                SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("selvania_prefs", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                // The new state is stored under "rotation_locked" in the app's preferences file;
                // apply() writes it asynchronously.
                sharedPreferences.edit().putBoolean("rotation_locked", activity.rotationLocked).apply();
                int orientation;
                if (activity.rotationLocked) {
                    boolean landscape = true;
                    // 2 is Configuration.ORIENTATION_LANDSCAPE, so the orientation in effect right
                    // now is the one that gets locked and remembered.
                    if (activity.getResources().getConfiguration().orientation != 2) {
                        landscape = false;
                    }
                    SharedPreferences landscapePreferences = activity.getApplicationContext().getSharedPreferences("selvania_prefs", 0);
                    Intrinsics.checkNotNullExpressionValue(landscapePreferences, "getSharedPreferences(...)");
                    landscapePreferences.edit().putBoolean("rotation_landscape", landscape).apply();
                    // 6 and 7 are sensor landscape and sensor portrait, which still let the device
                    // flip within the kept orientation; 4, used when unlocking, is the full sensor
                    // mode.
                    orientation = landscape ? 6 : 7;
                } else {
                    orientation = 4;
                }
                activity.setRequestedOrientation(orientation);
                PlayerControlsBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The rotate button is dimmed to 0.4 alpha while rotation is locked.
                binding.rotateButton.setAlpha(activity.rotationLocked ? 0.4f : 1.0f);
                activity.scheduleHideControls();
                return;
            }
            case 23: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Touch is locked before the toast is shown; action 4 undoes the lock.
                activity.setTouchLocked(true);
                Toast.makeText(activity, R.string.touch_locked_toast, 0).show();
                activity.scheduleHideControls();
                return;
            }
            case 24: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                try {
                    // true asks the session manager to stop casting as well; any exception or
                    // error from getting the cast context or ending the session is swallowed.
                    CastContext.getSharedInstance(activity.getApplicationContext()).getSessionManager().endCurrentSession(true);
                } catch (Throwable ignored) {
                }
                return;
            }
            case 25: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                PlaybackInfo playbackInfo = activity.playbackInfo;
                // Follows the same previous-episode rule as action 17, but leaves the next-episode
                // prompt as it is.
                if (Intrinsics.areEqual(playbackInfo != null ? playbackInfo.type : null, "tv") && playbackInfo.season != null) {
                    Integer episode = playbackInfo.episode;
                    if (episode != null && episode.intValue() > 1) {
                        activity.playEpisode(playbackInfo.season, episode.intValue() - 1);
                    }
                }
                return;
            }
            case 26: {
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                PlaybackInfo playbackInfo = activity.playbackInfo;
                // Works like action 18 but without hiding the prompt.
                if (Intrinsics.areEqual(playbackInfo != null ? playbackInfo.type : null, "tv") && playbackInfo.season != null && playbackInfo.episode != null) {
                    activity.playNextEpisode();
                    return;
                }
                return;
            }
            default: {
                // Any action number without its own case opens the options menu.
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showOptionsMenu();
                return;
            }
        }
    }
}
