/*
 * Fills the detail screen for one title. It fetches the title, then writes the title, meta line,
 * age badge, tagline, overview, cast and season controls into the activity's binding. After that
 * it starts loading recommendations and extras and fades the content in. Because it extends
 * CoroutineScope, those two loads are children of the caller's scope and run while the fade plays.
 * If the fetch fails, only a failure message is shown and nothing else is set.
 */
package unnamed

import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.selvania.player.R
import org.selvania.player.ui.DetailActivity

suspend fun CoroutineScope.loadDetail(showId: Int, sourceKey: String, activity: DetailActivity): Unit {
    val ti = TmdbRepository.fetchItem(showId, sourceKey)
    val binding = activity.binding
    if (ti == null) {
        binding.overviewText.text = activity.getString(R.string.detail_failed_load)
        return
    }

    activity.detail = ti
    val item = ti.item

    binding.titleText.text = item.title
    activity.detailTitle = item.title

    // A separator is added only when text comes before it, so missing parts leave no stray
    // separators. For example, 2019, 132, Drama and Crime, and 7.84 give "2019  •  132min  •
    // Drama, Crime  •  ★ 7.8".
    val meta = buildString {
        if (!item.releaseYear.isBlank()) append(item.releaseYear)
        if (ti.runtime > 0) {
            if (isNotEmpty()) append("  •  ")
            append("${ti.runtime}min")
        }
        if (ti.genres.isNotEmpty()) {
            if (isNotEmpty()) append("  •  ")
            append(ti.genres.joinToString(", "))
        }
        if (item.voteAverage > 0.0) {
            if (isNotEmpty()) append("  •  ")
            append("★ ${"%.1f".format(item.voteAverage)}")
        }
    }
    binding.metaText.text = meta

    // Content certifications mapped to age labels
    val ratingLabels = mapOf(
        "G" to "All", "PG" to "6+", "PG-13" to "13+", "R" to "17+", "NC-17" to "18+",
        "TV-Y" to "All", "TV-Y7" to "7+", "TV-G" to "All", "TV-PG" to "6+",
        "TV-14" to "14+", "TV-MA" to "18+", "U" to "All", "12A" to "12+",
        "15" to "15+", "AL" to "All"
    )
    // The certification is trimmed and upper-cased, then tried in order. The table comes first
    // ("PG-13" gives "13+"), then a plain number with an optional plus ("16" gives "16+", "0"
    // gives "All"), then leading digits ("18A" gives "18+"). Otherwise the raw text is kept,
    // unless it is NR, UNRATED or NA, which yields null and hides the badge.
    val ratingText = ti.certification?.trim()?.uppercase()?.takeIf(String::isNotBlank)?.let { rating ->
        ratingLabels[rating] ?: rating.removeSuffix("+").toIntOrNull()?.let { age ->
            if (age <= 0) "All" else "$age+"
        } ?: """^(\d{1,2})""".toRegex().find(rating)?.groupValues?.get(1)?.toIntOrNull()?.let { age ->
            "$age+"
        } ?: rating.takeUnless {
            it.equals("NR", true) || it.equals("UNRATED", true) || it == "NA"
        }
    }
    if (ratingText != null) {
        binding.ratingBadge.text = ratingText
        binding.ratingBadge.visibility = View.VISIBLE
    } else {
        binding.ratingBadge.visibility = View.GONE
    }

    // The tagline view is only ever made visible here, never hidden, so a blank tagline leaves its
    // earlier visibility unchanged.
    if (!ti.tagline.isBlank()) {
        binding.taglineText.text = "\"${ti.tagline}\""
        binding.taglineText.visibility = View.VISIBLE
    }

    binding.overviewText.text = item.overview
    activity.refreshOverview()

    if (ti.cast.isNotEmpty()) {
        binding.castList.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(
                activity, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false
            )
        binding.castList.adapter = CastAdapter(ti.cast as ArrayList)
        binding.castSection.visibility = View.VISIBLE
    }

    if (ti.seasonCount != null && ti.seasonCount > 0) {
        activity.seasonCount = ti.seasonCount
        binding.seasonRow.visibility = View.VISIBLE
        binding.seasonButton.setOnClickListener { activity.showSeasonPicker(ti) }
        // The episode list is fetched again on every click, in the activity's scope: this
        // coroutine has ended by then, so a child of it would never start.
        binding.episodeButton.setOnClickListener { activity.lifecycleScope.launch { showEpisodePicker(showId, activity) } }
        activity.updateSeasonLabel()
    }

    launch { loadRecommendations(showId, sourceKey, activity) }
    launch { loadExtras(showId, sourceKey, activity) }

    binding.detailContentBody.alpha = 0f
    binding.detailContentBody.translationY = 24f
    Animations.applyDuration(
        binding.detailContentBody.animate().alpha(1f).translationY(0f),
        binding.detailContentBody, 360
    ).setInterpolator(DecelerateInterpolator()).start()
}
