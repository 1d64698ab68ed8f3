package org.selvania.player.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.selvania.player.R
import unnamed.ActionClickListener
import unnamed.AppSettings
import unnamed.BaseActivity
import unnamed.ClickDispatcher
import unnamed.DelayedAction
import unnamed.DetailBinding
import unnamed.DetailPosterLoadJob
import unnamed.DetailResult
import unnamed.MyListStore
import unnamed.TmdbMovie
import unnamed.WatchHistory
import unnamed.loadBackdropInto
import unnamed.loadDetail

/** A title's page: details, cast, seasons and episodes, Play and My List. */
class DetailActivity : BaseActivity() {
    lateinit var binding: DetailBinding
    @JvmField var season = 1
    @JvmField var episode = 1
    @JvmField var details: DetailResult? = null
    var detail: DetailResult?
        get() = details
        set(value) { details = value }
    var detailTitle = ""
    var seasonCount = 0
    val selectedSeason get() = season

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppSettings.wrapLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val id = intent.getIntExtra("id", 0)
        val type = intent.getStringExtra("type") ?: "movie"
        detailTitle = intent.getStringExtra("title") ?: ""
        binding.titleText.text = detailTitle
        // A show opens on the season and episode picked last time, 1 and 1 at first.
        val (lastSeason, lastEpisode) = WatchHistory.getSeasonEpisode(this, id)
        season = lastSeason
        episode = lastEpisode
        binding.playButton.setOnClickListener(ActionClickListener(this, type, detailTitle, 0))
        binding.myListButton.setOnClickListener {
            DelayedAction(this, item(), 5).invoke()
            updateMyListButton()
        // The web player takes the ids as text; a film has no season or episode (-1).
        binding.webPlayerButton.setOnClickListener {
            val web = Intent(this, WebPlayerActivity::class.java)
            web.putExtra("tmdb_id", id.toString())
            web.putExtra("imdb_id", details?.imdbId ?: "")
            web.putExtra("season", if (type == "tv") season else -1)
            web.putExtra("episode", if (type == "tv") episode else -1)
            startActivity(web)
        }
        }
        updateMyListButton()
        // The web player takes the ids as text; a film has no season or episode (-1).
        binding.webPlayerButton.setOnClickListener {
            val web = Intent(this, WebPlayerActivity::class.java)
            web.putExtra("tmdb_id", id.toString())
            web.putExtra("imdb_id", details?.imdbId ?: "")
            web.putExtra("season", if (type == "tv") season else -1)
            web.putExtra("episode", if (type == "tv") episode else -1)
            startActivity(web)
        }
        intent.getStringExtra("backdrop")?.let { url -> lifecycleScope.launch { loadBackdropInto(url, binding.backdrop) } }
        intent.getStringExtra("poster")?.let { url -> lifecycleScope.launch { DetailPosterLoadJob(url, this@DetailActivity) } }
        lifecycleScope.launch { loadDetail(id, type, this@DetailActivity) }
    }

    /** The title as loaded, or as the opening screen gave it. */
    private fun item(): TmdbMovie = details?.item ?: TmdbMovie(
        intent.getIntExtra("id", 0), detailTitle, null, null, "", "", 0.0, intent.getStringExtra("type") ?: "movie", emptyList<Int>()
    )

    private fun updateMyListButton() {
        val item = item()
        val saved = MyListStore.load(this).any { it.id == item.movieId && it.mediaType == item.mediaType }
        binding.myListButton.setText(if (saved) R.string.detail_mylist_remove else R.string.detail_mylist_add)
    }

    /** Shows the overview only when there is one. */
    fun refreshOverview() {
        binding.overviewText.visibility = if (binding.overviewText.text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun showSeasonPicker(result: DetailResult) = ClickDispatcher(this, 0, result).onClick(binding.seasonButton)

    fun updateSeasonLabel() {
        binding.seasonText.text = getString(R.string.season_fmt, season)
        binding.episodeText.text = getString(R.string.episode_fmt, episode)
        binding.playButton.text = getString(R.string.btn_play) + "  S" + season + "E" + episode
    }

    /** An episode picked from the list: it is remembered for the show and plays. */
    fun playEpisode(number: Int) {
        episode = number
        updateSeasonLabel()
        WatchHistory.saveLastEpisode(this, intent.getIntExtra("id", 0), season, episode)
        binding.playButton.performClick()
    }

    companion object {
        /** Opens [item]'s page from a list: Home, "see all", My List, History, similar titles. */
        @JvmStatic
        fun open(context: Context, item: TmdbMovie) {
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("id", item.movieId)
            intent.putExtra("type", item.mediaType)
            intent.putExtra("title", item.title)
            // Items without a backdrop open the detail screen with the poster as the backdrop image.
            intent.putExtra("backdrop", item.backdropUrl ?: item.posterUrl)
            intent.putExtra("poster", item.posterUrl)
            context.startActivity(intent)
        }
    }
}
