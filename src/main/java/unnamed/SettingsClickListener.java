/*
 * Handles taps on the settings screen. The constructor's mode chooses which action an instance
 * performs. Some modes act at once: going back, opening AboutActivity, starting a fresh launch or
 * toggling a switch in the activity's binding. Other modes build an AlertDialog and leave the
 * actual change to SettingsDialogClickListener, SettingsPrefsClickListener or ActionClickListener.
 * The pickers read the current value from shared preferences or AppSettings to preselect a row.
 * One mode keeps a tap counter in the activity's tapCount and lastTapTime fields between clicks.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

import org.selvania.player.R;
import org.selvania.player.ui.AboutActivity;
import org.selvania.player.ui.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {

    /**
     * Selects the branch onClick runs. Values 0 through 17 have their own cases, and any other
     * value opens the subtitle color picker.
     */
    public final int mode;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View it) {
        switch (mode) {
            case 0:
                // The generated null check throws at once if the activity is null. Every case
                // repeats it before touching the activity.
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                ActivityLauncher.navigateBack(activity);
                return;
            case 1:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                ActivityLauncher.start(activity, new Intent(activity, AboutActivity.class));
                return;
            case 2:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                // The dialog shows the labels below, while its listener gets langCodes. The two
                // must therefore stay in the same order, so index 1 is both "en" and its label.
                List<String> langCodes = CollectionsKt.mutableListOf(new String[]{"system", "en", "nl"});
                String[] navRoutes = {
                    activity.getString(R.string.settings_lang_system),
                    activity.getString(R.string.settings_lang_en),
                    activity.getString(R.string.settings_lang_nl)
                };
                SharedPreferences prefs = activity.getApplicationContext()
                        .getSharedPreferences("selvania_prefs", 0);
                Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
                String currentLang = prefs.getString("language", "system");
                // A null stored value also falls back to "system", so indexOf always gets a
                // string.
                if (currentLang == null) currentLang = "system";
                int checkedItem = langCodes.indexOf(currentLang);
                // An unknown stored code such as "fr" gives indexOf -1. That is clamped to 0, so
                // the first entry, "system", is preselected.
                if (checkedItem < 0) checkedItem = 0;
                AlertDialog.Builder b3 = new AlertDialog.Builder(activity);
                b3.setTitle(R.string.settings_language);
                b3.setSingleChoiceItems(navRoutes, checkedItem, new SettingsDialogClickListener(langCodes, 5, activity));
                b3.show();
                return;
            case 3:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                float density = activity.getResources().getDisplayMetrics().density;
                // The padding is in pixels, derived from 20 dp. At density 2.0, pad is 40, which
                // gives 40 px at the sides and 20 px on top.
                int pad = (int) (20 * density);
                EditText et = new EditText(activity);
                et.setHint(activity.getString(R.string.bug_report_hint));
                et.setMinLines(4);
                et.setGravity(8388659);
                et.setPadding(pad, pad / 2, pad, 0);
                AlertDialog.Builder b4 = new AlertDialog.Builder(activity);
                b4.setTitle(R.string.bug_report_title);
                b4.setMessage(R.string.bug_report_message);
                // The same EditText instance goes to the Send button's listener in mode 0. Cancel
                // has no listener and only closes the dialog.
                b4.setView(et)
                        .setPositiveButton(R.string.bug_report_send, new SettingsDialogClickListener(et, 0, activity))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            case 4:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                BrowseTasksKt.onFreshLaunch(activity, true);
                return;
            case 5:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                AlertDialog.Builder b5 = new AlertDialog.Builder(activity);
                b5.setMessage(R.string.settings_clear_resume);
                // Nothing is cleared on this tap. The prefs listener in mode 0 runs only if the
                // user confirms with OK.
                b5.setPositiveButton(android.R.string.ok, new SettingsPrefsClickListener(activity, 0))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            case 6:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                AlertDialog.Builder b6 = new AlertDialog.Builder(activity);
                b6.setMessage(R.string.settings_reset_tips_confirm);
                // Uses the same confirm-first pattern, with SettingsPrefsClickListener mode 3 as
                // the OK action.
                b6.setPositiveButton(android.R.string.ok, new SettingsPrefsClickListener(activity, 3))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            case 7:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                AlertDialog.Builder b7 = new AlertDialog.Builder(activity);
                b7.setMessage(R.string.settings_reset_app_confirm);
                // Uses the same confirm-first pattern, with mode 4 as the OK action.
                b7.setPositiveButton(android.R.string.ok, new SettingsPrefsClickListener(activity, 4))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            case 8:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                // Three taps within two seconds of each other open the hidden dialog
                long now = System.currentTimeMillis();
                // The gap is measured from the previous tap, not the first. Taps at 0, 1500 and
                // 3000 ms count 1, 2 and 3 and open the dialog. A 2500 ms pause resets the count
                // before this tap is added, which leaves it at 1.
                if (now - activity.lastTapTime > 2000L) {
                    activity.tapCount = 0;
                }
                activity.lastTapTime = now;
                activity.tapCount++;
                if (activity.tapCount >= 3) {
                    // The count resets here, so another three quick taps are needed to open the
                    // dialog again.
                    activity.tapCount = 0;
                    float d = activity.getResources().getDisplayMetrics().density;
                    // Header image
                    ImageView heroImage = new ImageView(activity);
                    heroImage.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams heroLp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, (int) (210 * d));
                    heroImage.setLayoutParams(heroLp);
                    heroImage.setBackgroundColor(android.graphics.Color.parseColor("#111114"));
                    // Red accent line
                    View redLine = new View(activity);
                    redLine.setBackgroundColor(android.graphics.Color.parseColor("#C8102E"));
                    LinearLayout.LayoutParams redLp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * d));
                    redLine.setLayoutParams(redLp);
                    // Bold title, initially hidden and scaled down
                    TextView title = new TextView(activity);
                    title.setText(activity.getString(R.string.super_milan_mode));
                    title.setTextSize(17f);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    title.setTextColor(android.graphics.Color.WHITE);
                    title.setGravity(Gravity.CENTER);
                    title.setLetterSpacing(0.15f);
                    int tp = (int) (20 * d), tv = (int) (18 * d), bv = (int) (12 * d);
                    title.setPadding(tp, tv, tp, bv);
                    // The title starts invisible at 75% scale. It is given, with the player and
                    // the dialog, to EasterEggShowListener, which runs when the dialog is shown.
                    title.setAlpha(0f);
                    title.setScaleX(0.75f);
                    title.setScaleY(0.75f);
                    // Dark vertical container
                    LinearLayout container = new LinearLayout(activity);
                    container.setOrientation(LinearLayout.VERTICAL);
                    container.setBackgroundColor(android.graphics.Color.parseColor("#0E0E10"));
                    container.addView(heroImage);
                    container.addView(redLine);
                    container.addView(title);
                    // Prepare looping music from the assets; failures are ignored
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    // Any failure while opening, reading or preparing the asset is swallowed. The
                    // dialog still opens, and the player is still passed on even if it was never
                    // prepared.
                    try {
                        AssetFileDescriptor afd =
                                activity.getAssets().openFd("french-meme-song.mp3");
                        Intrinsics.checkNotNullExpressionValue(afd, "openFd(...)");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(),
                                afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mediaPlayer.setLooping(true);
                        mediaPlayer.prepare();
                    } catch (Exception ignored) {}
                    // Non-cancelable dialog with a dismiss button
                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
                    dlgBuilder.setView(container).setPositiveButton(R.string.dismiss, null);
                    AlertDialog dlg = dlgBuilder.create();
                    Intrinsics.checkNotNullExpressionValue(dlg, "create(...)");
                    // Both cancel paths are disabled, so the back key and outside touches do
                    // nothing. Only the Dismiss button closes the dialog.
                    dlg.setCancelable(false);
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.setOnShowListener(new EasterEggShowListener(mediaPlayer, title, dlg));
                    dlg.show();
                    // The background thread starts after show() and receives the activity and the
                    // header image. ActionRunnable's mode 19 decides what it does there.
                    new Thread(new ActionRunnable(activity, 19, heroImage)).start();
                }
                return;
            case 9:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                SettingsBinding binding = activity.binding;
                // If binding is still null, the call throws UninitializedPropertyAccessException.
                // The throw null after it is never reached and only marks the branch as ending.
                // Cases 10 to 13, 15 and 17 follow the same pattern, each with a different switch.
                if (binding != null) {
                    // toggle() flips the checked state through setChecked, so any checked-change
                    // listener set on the switch runs as for a direct tap.
                    binding.darkModeSwitch.toggle();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 10:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                SettingsBinding binding2 = activity.binding;
                if (binding2 != null) {
                    binding2.autoPlaySwitch.toggle();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 11:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                SettingsBinding binding3 = activity.binding;
                if (binding3 != null) {
                    binding3.subtitlesSwitch.toggle();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 12:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                SettingsBinding binding4 = activity.binding;
                if (binding4 != null) {
                    binding4.hardwareDecodeSwitch.toggle();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 13:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                SettingsBinding binding5 = activity.binding;
                if (binding5 != null) {
                    binding5.wifiOnlySwitch.toggle();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 14:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                float density2 = activity.getResources().getDisplayMetrics().density;
                // This is 16 dp in pixels, used for the row and search-box padding. small is half
                // of it and sets the gap beside the search icon.
                int p2 = (int) (16 * density2);
                int small = p2 / 2;
                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setPadding(0, p2, 0, 0);
                EditText searchBox = new EditText(activity);
                searchBox.setHint(activity.getString(R.string.search_language_hint));
                searchBox.setTextColor(-1);
                searchBox.setHintTextColor(-7829368);
                searchBox.setSingleLine(true);
                searchBox.setPadding(p2, p2, p2, p2);
                searchBox.setBackground(null);
                searchBox.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
                searchBox.setCompoundDrawablePadding(small);
                root.addView(searchBox);
                LinearLayout listContainer = new LinearLayout(activity);
                listContainer.setOrientation(LinearLayout.VERTICAL);
                root.addView(listContainer);
                // The holder starts empty because the rows are built before the dialog exists. It
                // is filled right after show(), so row listeners can only get the dialog at click
                // time.
                DialogRef dialogRef = new DialogRef(0);
                final String currentCode = AppSettings.getSubtitleLanguage(activity);
                Locale[] locales = Locale.getAvailableLocales();
                Intrinsics.checkNotNullExpressionValue(locales, "getAvailableLocales(...)");
                ArrayList<String> codes = new ArrayList<>(locales.length);
                // Many locales share a language, so codes holds duplicates at this point, such as
                // one "en" for each English-speaking region.
                for (Locale loc : locales) {
                    codes.add(loc.getLanguage());
                }
                // Keep only two-letter language codes
                ArrayList<String> filtered = new ArrayList<>();
                Iterator<String> codeIterator = codes.iterator();
                while (codeIterator.hasNext()) {
                    String candidate = codeIterator.next();
                    // Only codes of exactly two characters pass, so longer codes are dropped.
                    if (candidate.length() == 2 && !candidate.equals("und")) {
                        filtered.add(candidate);
                    }
                }
                // distinct keeps the first occurrence of each code, in its original order.
                Iterable uniqueCodes = CollectionsKt.distinct(filtered);
                ArrayList<NamedValue> languages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(uniqueCodes, 10));
                Iterator uniqueIterator = uniqueCodes.iterator();
                while (uniqueIterator.hasNext()) {
                    String code = (String) uniqueIterator.next();
                    Locale locale = new Locale(code);
                    // Each name is rendered in its own language rather than the device's, so the
                    // list reads natively for each speaker.
                    String displayName = locale.getDisplayLanguage(new Locale(code));
                    Intrinsics.checkNotNull(displayName);
                    // Capitalise the first letter of the native language name
                    if (displayName.length() > 0) {
                        // Only the first character changes, uppercased with the default locale. A
                        // name starting "español" becomes "Español".
                        displayName = new StringBuilder()
                                .append(Character.isLowerCase(displayName.charAt(0)) ?
                                        CharsKt.uppercase(displayName.charAt(0), Locale.getDefault()) :
                                        String.valueOf(displayName.charAt(0))).append(displayName.substring(1)).toString();
                    }
                    languages.add(new NamedValue(code, displayName));
                }
                ArrayList<NamedValue> namedLanguages = new ArrayList<>();
                for (NamedValue language : languages) {
                    // Codes whose display name is blank are left out, so no row shows empty text.
                    if (!BlankChecks.isNullOrBlank((CharSequence) language.value)) {
                        namedLanguages.add(language);
                    }
                }
                // The order comes from BitrateComparator in mode 24, and rows are added to the
                // dialog in exactly this order.
                List sortedLanguages = CollectionsKt.sortedWith(namedLanguages, new BitrateComparator(24));
                ArrayList<NamedValue> cache = new ArrayList<>();
                for (Object entry : sortedLanguages) {
                    NamedValue pair = (NamedValue) entry;
                    String str2 = (String) pair.name;
                    String str3 = (String) pair.value;
                    // The code, not the label, is compared with the stored subtitle language.
                    // Codes are distinct, so at most one row is marked selected.
                    boolean isSelected = Intrinsics.areEqual(str2, currentCode);
                    TextView item = new TextView(activity);
                    item.setText(str3);
                    item.setTextColor(isSelected ? -1 : android.graphics.Color.parseColor("#CCCCCC"));
                    item.setTextSize(16f);
                    item.setPadding(p2, p2, p2, p2);
                    if (isSelected) {
                        item.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                    }
                    item.setCompoundDrawablePadding(p2);
                    // Resolves the theme's selectable-item background so the rows get the
                    // platform's standard touch feedback.
                    TypedValue typedValue = new TypedValue();
                    item.getContext().getTheme()
                            .resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    item.setBackgroundResource(typedValue.resourceId);
                    item.setClickable(true);
                    item.setFocusable(true);
                    // Each row's listener gets the row's language code, the shared dialog holder
                    // and mode 5.
                    item.setOnClickListener(new ActionClickListener(activity, str2, dialogRef, 5));
                    listContainer.addView(item);
                    // The label is lowercased with Locale.ROOT so the key does not vary with the
                    // device locale. The key and its row view are stored as a pair in cache for
                    // the search box's watcher.
                    String lowerLabel = str3.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerLabel, "toLowerCase(...)");
                    cache.add(new NamedValue(lowerLabel, item));
                }
                searchBox.addTextChangedListener(new FilterTextWatcher(2, cache));
                ScrollView scrollView = new ScrollView(activity);
                scrollView.addView(root);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.settings_pref_sub_lang);
                Dialog dialog = dialogBuilder.setView(scrollView).show();
                // The holder is set only now, once show() has returned the dialog, so it stays
                // empty until the dialog is on screen.
                dialogRef.value = dialog;
                Window win = dialog.getWindow();
                // getWindow can return null, so the soft-input mode is set only when a window
                // exists.
                if (win != null) {
                    win.setSoftInputMode(2);
                }
                return;
            case 15:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                SettingsBinding binding6 = activity.binding;
                if (binding6 != null) {
                    binding6.notificationsSwitch.toggle();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 16:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                List scaleOptions = activity.subtitleScaleOptions;
                ArrayList<String> scaleLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(scaleOptions, 10));
                Iterator scaleIterator = scaleOptions.iterator();
                while (scaleIterator.hasNext()) {
                    // Each option's value is a string resource id that is turned into label text
                    // here. The labels keep the options' order, so label indices match option
                    // indices.
                    scaleLabels.add(activity.getString(((Number) ((NamedValue) scaleIterator.next()).value).intValue()));
                }
                String[] labels = scaleLabels.toArray(new String[0]);
                SharedPreferences prefs2 = activity.getApplicationContext()
                        .getSharedPreferences("selvania_prefs", 0);
                Intrinsics.checkNotNullExpressionValue(prefs2, "getSharedPreferences(...)");
                // When nothing is stored, the current scale defaults to 1.0.
                float currentScale = prefs2.getFloat("subtitle_scale", 1f);
                int matchedScale = -1;
                int scaleIndex = 0;
                for (Object option : scaleOptions) {
                    // Floats are matched within 0.01 instead of with ==, so a stored 1.005 would
                    // still select an option of 1.0. The first match wins.
                    if (Math.abs(((Number) ((NamedValue) option).name).floatValue() - currentScale) < 0.01f) {
                        matchedScale = scaleIndex;
                        break;
                    }
                    scaleIndex++;
                }
                // With no match, matchedScale stays -1, and the first row is preselected.
                int checkedIdx2 = matchedScale >= 0 ? matchedScale : 0;
                AlertDialog.Builder b13 = new AlertDialog.Builder(activity);
                b13.setTitle(R.string.settings_subtitle_size);
                b13.setSingleChoiceItems(labels, checkedIdx2, new SettingsPrefsClickListener(activity, 2));
                b13.show();
                return;
            case 17:
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                SettingsBinding binding7 = activity.binding;
                if (binding7 != null) {
                    binding7.analyticsSwitch.toggle();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            default:
                // This branch runs for every mode not listed above, not only for 18.
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                List colorOptions = activity.subtitleColorOptions;
                ArrayList<String> colorLabelList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(colorOptions, 10));
                Iterator colorIterator = colorOptions.iterator();
                while (colorIterator.hasNext()) {
                    colorLabelList.add(activity.getString(((Number) ((NamedValue) colorIterator.next()).value).intValue()));
                }
                String[] colorLabels = colorLabelList.toArray(new String[0]);
                SharedPreferences prefs3 = activity.getApplicationContext()
                        .getSharedPreferences("selvania_prefs", 0);
                Intrinsics.checkNotNullExpressionValue(prefs3, "getSharedPreferences(...)");
                // Colors are compared as exact ints. With nothing stored, -1 is the current value,
                // so only an option whose name equals -1 is preselected, and otherwise the first
                // row is.
                int currentColor = prefs3.getInt("subtitle_color", -1);
                int matchedColor = -1;
                int colorIndex = 0;
                for (Object option : colorOptions) {
                    if (((Number) ((NamedValue) option).name).intValue() == currentColor) {
                        matchedColor = colorIndex;
                        break;
                    }
                    colorIndex++;
                }
                int checkedIdx3 = matchedColor >= 0 ? matchedColor : 0;
                AlertDialog.Builder b22 = new AlertDialog.Builder(activity);
                b22.setTitle(R.string.settings_subtitle_color);
                // The color list uses SettingsPrefsClickListener mode 1, and the scale list uses
                // mode 2.
                b22.setSingleChoiceItems(colorLabels, checkedIdx3, new SettingsPrefsClickListener(activity, 1));
                b22.show();
                return;
        }
    }
}
