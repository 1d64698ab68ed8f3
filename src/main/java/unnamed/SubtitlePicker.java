/*
 * Runs as a coroutine body that takes a list of subtitle tracks for the player screen and lets the
 * user pick one. It hides the blocking overlay and shows a toast when nothing was found. Otherwise
 * it groups the tracks by language, keeps the first track of each consecutive pair and labels it
 * with the language name. A single entry goes straight to the selection callback, while several
 * entries are shown in a dialog whose search field filters the rows. No callback or dialog is used
 * if the activity is finishing or destroyed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.appcompat.app.AlertDialog;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.selvania.player.R;
import org.selvania.player.ui.PlayerActivity;

public final class SubtitlePicker extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Screen that owns the overlay, the toasts, the dialog and the selection callback.
     */
    public final PlayerActivity activity;

    /**
     * Tracks to offer; each element must be a SubtitleTrack.
     */
    public final List subtitles;

    public SubtitlePicker(PlayerActivity playerActivity, List list, Continuation continuation) {
        super(2, continuation);
        this.activity = playerActivity;
        this.subtitles = list;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Builds a fresh instance bound to the completion, runs its body right away and returns
        // Unit.
        SubtitlePicker subtitlePicker = (SubtitlePicker) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        subtitlePicker.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SubtitlePicker(this.activity, this.subtitles, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows any failure carried in the result before doing any UI work.
        ResultKt.throwOnFailure(result);
        PlayerActivity playerActivity = this.activity;
        View view = playerActivity.findViewById(R.id.blockingOverlay);
        if (view != null) {
            // The overlay is set to GONE first, so it goes away whether or not any subtitle is
            // found.
            view.setVisibility(8);
        }
        List list = this.subtitles;
        if (list.isEmpty()) {
            Toast.makeText(playerActivity, R.string.subtitle_not_found, 0).show();
        } else {
            Callback callback = new Callback(6, playerActivity);
            if (!playerActivity.isFinishing() && !playerActivity.isDestroyed()) {
                // LinkedHashMap keeps languages in order of first appearance, and each group keeps
                // the tracks in their original order.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                int i = 0;
                for (Object track : list) {
                    String language = ((SubtitleTrack) track).language;
                    Object group = linkedHashMap.get(language);
                    if (group == null) {
                        group = new ArrayList();
                        linkedHashMap.put(language, group);
                    }
                    ((List) group).add(track);
                }
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                Iterator it = linkedHashMap.entrySet().iterator();
                while (it.hasNext()) {
                    // Numbering restarts for every language.
                    int i2 = 0;
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    // Tracks are taken in pairs and only the first of each pair is offered. Five
                    // English tracks form chunks of 2, 2 and 1, giving three entries numbered 1 to
                    // 3. A language with one or two tracks gets a single entry with no number.
                    List chunked = CollectionsKt.chunked((List) entry.getValue(), 2);
                    for (Object item : chunked) {
                        int next = i2 + 1;
                        // Guards the running index against int overflow before it is used.
                        if (i2 >= 0) {
                            // Tracks and labels go into two parallel lists, so the label at index
                            // i belongs to the track at index i.
                            arrayList.add((SubtitleTrack) ((List) item).get(0));
                            StringBuilder sb = new StringBuilder();
                            sb.append(PlayerActivity.languageDisplayName(key));
                            sb.append(chunked.size() > 1 ? Commands.format("  (", ")", next) : "");
                            arrayList2.add(sb.toString());
                            i2 = next;
                        } else {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
                if (arrayList.isEmpty()) {
                    Toast.makeText(playerActivity, R.string.subtitle_not_found, 0).show();
                } else if (arrayList.size() == 1) {
                    // With exactly one entry no dialog appears, and the track goes directly to the
                    // callback.
                    callback.invoke(CollectionsKt.single(arrayList));
                } else {
                    Context context = playerActivity;
                    // Converts 16 dp to pixels: at density 2.0 this is 32 px, and the 16 px half
                    // padding separates the search icon from the text.
                    int padding = (int) (playerActivity.getResources().getDisplayMetrics().density * 16);
                    int halfPadding = padding / 2;
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(1);
                    linearLayout.setPadding(0, padding, 0, 0);
                    EditText editText = new EditText(context);
                    editText.setHint("Search language...");
                    editText.setTextColor(-1);
                    editText.setHintTextColor(-7829368);
                    editText.setSingleLine(true);
                    editText.setPadding(padding, padding, padding, padding);
                    editText.setBackground(null);
                    editText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
                    editText.setCompoundDrawablePadding(halfPadding);
                    linearLayout.addView(editText);
                    LinearLayout linearLayout2 = new LinearLayout(context);
                    linearLayout2.setOrientation(1);
                    linearLayout.addView(linearLayout2);
                    // Rows are built before the dialog exists, so every row's click listener
                    // shares this holder. The holder is filled once the dialog is shown.
                    DialogRef dialogRef = new DialogRef(0);
                    ArrayList arrayList3 = new ArrayList();
                    for (Object item : arrayList) {
                        int next = i + 1;
                        if (i >= 0) {
                            SubtitleTrack subtitleTrack = (SubtitleTrack) item;
                            String label = (String) arrayList2.get(i);
                            TextView textView = new TextView(context);
                            textView.setText(label);
                            textView.setTextColor(-1);
                            textView.setTextSize(16.0f);
                            textView.setPadding(padding, padding, padding, padding);
                            TypedValue typedValue = new TypedValue();
                            // Resolves the theme's selectable-item background so the rows show the
                            // standard press feedback.
                            textView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                            textView.setBackgroundResource(typedValue.resourceId);
                            textView.setClickable(true);
                            textView.setFocusable(true);
                            textView.setOnClickListener(new ActionClickListener(callback, subtitleTrack, dialogRef, 3));
                            arrayList3.add(textView);
                            linearLayout2.addView(textView);
                            i = next;
                        } else {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                    // The filter watcher receives every row view, to show or hide them as the
                    // search text changes.
                    editText.addTextChangedListener(new FilterTextWatcher(0, arrayList3));
                    ScrollView scrollView = new ScrollView(context);
                    scrollView.addView(linearLayout);
                    AlertDialog.Builder title = new AlertDialog.Builder(context);
                    title.setTitle(R.string.subtitle_pick_result);
                    Dialog show = title.setView(scrollView).show();
                    dialogRef.value = show;
                    Window window = show.getWindow();
                    if (window != null) {
                        // Keeps the soft keyboard hidden when the dialog opens, even though the
                        // dialog has a search field.
                        window.setSoftInputMode(2);
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
