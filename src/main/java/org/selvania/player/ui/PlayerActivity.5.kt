package org.selvania.player.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.View
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import java.lang.ref.WeakReference
import kotlin.random.Random
import org.selvania.player.R
import unnamed.ActivityCallback
import unnamed.ActivityHolder
import unnamed.AlertDialogBuilder
import unnamed.AnimationBuilder
import unnamed.CancelToken
import unnamed.CertificateChainCleaner
import unnamed.CoroutineLauncher
import unnamed.DeferredJob
import unnamed.DeliveryCallback
import unnamed.Dispatchers
import unnamed.EmbedLoader
import unnamed.HttpHeader
import unnamed.MainDispatcher
import unnamed.MediaInfo2
import unnamed.MediaPlayer2
import unnamed.PlayerActivityTask
import unnamed.PlayerControlsBinding
import unnamed.PlayerLoadContinuation
import unnamed.SubtitlePrefetchTask
import unnamed.SubtitleTrack2
import unnamed.VideoSourceFetcher
import unnamed.WatchHistory
import unnamed.WebViewLoadTask

class PlayerActivity : ActivityHolder() {
	var player: MediaPlayer2? = null
	lateinit var binding: PlayerControlsBinding

	val mainHandler = Handler(Looper.getMainLooper())
	val mainHandler2 = Handler(Looper.getMainLooper())
	val seekHandler = Handler(Looper.getMainLooper())
	var seekProgress = 0f

	var controlsVisible = false
	var cueListener: DeferredJob? = null
	var availabilityJob: DeferredJob? = null
	var gestureDetector: GestureDetector? = null

	var autoplayEnabled = false
	var currentStream: CancelToken? = null

	var audioIndex = 0
	var currentIndex = 0
	var retryCount = 0

	var hasPendingError = false
	var autoPlayPending = false
	var hasPendingSeek = false
	var hasActiveStream = false
	var controlsShown = false
	var castingActive = false

	var nextEpisodeIndex = 0
	var episodesInSeason = 0
	val uiHandler: Handler
	val seenUrls = LinkedHashSet<String>()
	val candidates = ArrayList<CancelToken>()

	var initialVolume = 0
	val controlsTimeoutMs: Long

	var currentStreamUrl: String? = null
	var currentSubtitle: String? = null
	var currentTitle = ""
	var language = ""

	var gestureSensitivity = 0.5f
	var subtitleOffsetMs = 0L
	var stepValue = 15
	var attemptCount = 0

	var preferredServer: String? = null
	var posterUrl: String? = null
	var lastTitle: String? = null
	var lastYear: String? = null
	var pendingLabel: String? = null
	var lastMessage: String? = null
	val sessionTag: String

	var preferredTrack: SubtitleTrack2? = null
	var lastAppliedKey: HttpHeader? = null
	var dismissedPrompt: HttpHeader? = null

	val castCallback = PlayerActivityTask(this, 0)
	var castSession: PlayerActivityTask? = null
	val activityCallback = ActivityCallback(this, 1)

	@Volatile
	var requestId = 0

	@Volatile
	var cachedHeight = 0

	var mediaInfo: MediaInfo2? = null

	/**
	 * Cancels any pending castCallback before posting, so repeated calls leave only one run
	 * queued, delayMs after the latest call.
	 */
	fun postCastCallback(delayMs: Long) {
		seekHandler.removeCallbacks(castCallback)
		seekHandler.postDelayed(castCallback, delayMs)
	}

	fun scheduleStatusUpdate() {
		// Replaces the previous pending task, so a burst of calls runs a single update 700 ms
		// after the last one.
		castSession?.let { uiHandler.removeCallbacks(it) }
		val newTask = PlayerActivityTask(this, 7)
		castSession = newTask
		uiHandler.postDelayed(newTask, 700L)
	}

	fun setControlsVisible(visible: Boolean) {
		controlsVisible = visible
		// 0 is View.VISIBLE and 8 is View.GONE. A true value shows the lock overlay, hides the
		// controls and cancels whatever mainHandler2 has pending.
		binding.lockOverlay.visibility = if (visible) 0 else 8
		if (visible) {
			binding.controlsContainer.visibility = View.INVISIBLE
			controlsShown = false
			mainHandler2.removeCallbacksAndMessages(null)
		} else {
			showControls()
		}
	}

	fun showControls() {
		// Skipped in picture-in-picture mode. Below SDK 26 the mode is not checked. Controls
		// appear only when not casting, a stream is active and the status overlay is not covering
		// them.
		if (Build.VERSION.SDK_INT < 26 || !this.isInPictureInPictureMode) {
			if (castingActive) {
				return
			} else if (hasActiveStream) {
				if (binding.statusOverlay.visibility == View.VISIBLE) {
					return
				} else {
					controlsShown = true
					binding.controlsContainer.visibility = View.VISIBLE
					val animator = binding.controlsContainer.animate().alpha(1.0f)
					AnimationBuilder.withDuration(animator, 150L).start()
					scheduleControlsHide()
				}
			}
		}
	}

	fun showError(message: String) {
		var p = player
		// The error overlay is shown only when there is no player, or the player is neither active
		// nor playing. Otherwise the message is only logged, so a late failure cannot cover
		// running playback.
		if (p == null || !p.isActive) {
			p = player
			if (p == null || !p.isPlaying) {
				binding.statusOverlay.visibility = View.VISIBLE
				binding.loadingContainer.visibility = View.GONE
				binding.statusText.text = message
				binding.statusText.visibility = View.VISIBLE
				binding.loadingProgress.visibility = View.GONE
				binding.retryButton.visibility = View.VISIBLE
				binding.errorServerButton.visibility = if (candidates.isNotEmpty()) View.VISIBLE else View.GONE
				binding.controlsContainer.visibility = View.INVISIBLE
				controlsShown = false
				return
			}
		}
		Log.w("PlayerActivity", "showError suppressed (already playing): $message")
	}

	fun showLoadingOverlay(message: String, visible: Boolean, iconRes: Int) {
		binding.seekHintText.text = message
		binding.seekHintIcon.setImageResource(iconRes)
		val layoutParams = binding.seekHintContainer.layoutParams as ConstraintLayout.LayoutParams
		// The flag picks the side, not visibility: true puts the hint near the left edge (0.1),
		// false near the right (0.9). The params are assigned back so the new bias is laid out.
		layoutParams.horizontalBias = if (visible) 0.1f else 0.9f
		binding.seekHintContainer.layoutParams = layoutParams
		binding.seekHintContainer.visibility = View.VISIBLE
	}

	fun showStatus(message: String) {
		// In picture-in-picture the full overlay is hidden and only the small text line is used.
		if (Build.VERSION.SDK_INT >= 26 && isInPictureInPictureMode) {
			binding.statusOverlay.visibility = View.GONE
			binding.controlsContainer.visibility = View.INVISIBLE
			controlsShown = false
			mainHandler2.removeCallbacksAndMessages(null)
			binding.pipStatusText.text = message
			binding.pipStatusText.visibility = View.VISIBLE
		} else {
			binding.pipStatusText.visibility = View.GONE
			binding.statusOverlay.visibility = View.VISIBLE
			binding.loadingContainer.visibility = View.VISIBLE
			binding.statusText.text = message
			binding.statusText.visibility = View.VISIBLE
			binding.loadingProgress.visibility = View.VISIBLE
			binding.retryButton.visibility = View.GONE
			binding.errorServerButton.visibility = View.GONE
			// Reads candidates, so callers that clear the list first get no server button.
			binding.loadingServerButton.visibility = if (candidates.isNotEmpty()) View.VISIBLE else View.GONE
			binding.controlsContainer.visibility = View.INVISIBLE
			controlsShown = false
			mainHandler2.removeCallbacksAndMessages(null)
		}
	}

	fun showServerPicker() {
		if (candidates.isEmpty()) return
		if (isFinishing || isDestroyed) return

		// First index of every server name, in list order
		val visibleIndices = buildList {
			val seen = mutableMapOf<String, Int>()

			candidates.forEachIndexed { index, stream ->
				seen.putIfAbsent(stream.name, index)
			}

			addAll(seen.values)
		}

		val current = candidates.getOrNull(currentIndex)?.name

		val items = visibleIndices.map { index ->
			val stream = candidates[index]

			buildString {
				append(stream.name)

				stream.quality?.takeIf { it.isNotBlank() }?.let {
					// A quality of "1080" is shown as " • 1080p".
					append(" • ${it}p")
				}

				if (stream.key.startsWith("pending:")) {
					append(" (${getString(R.string.ready_to_load)})")
				}

				// Compared by name, so the entry is marked even when the current candidate is a
				// later duplicate of that name.
				if (stream.name == current) {
					append(" ✓")
				}
			}
		}.toTypedArray()

		val builder = AlertDialogBuilder(this)
		builder.setTitle(R.string.pick_server)
		val params = builder.params
		params.items = items
		params.onClickListener = DialogInterface.OnClickListener { _, which ->
			loadServer(visibleIndices[which])
		}
		builder.show()
	}

	fun checkPendingEpisodeSwitch() {
		val info = mediaInfo ?: return

		if (info.type != "tv") return

		val key = HttpHeader(info.season ?: return, info.episode ?: return)
		// Advances only when the stored key matches the current season and episode, and that
		// prompt was not dismissed. A null season or episode returns early.
		if (lastAppliedKey != key) return
		if (dismissedPrompt == key) return
		hideNextEpisodePrompt(false)
		maybeAdvanceEpisode()
	}

	fun startPlayback(mediaInfo: MediaInfo2) {
		// Building a WebView throws when the system WebView is missing or unusable. The probe runs
		// before the player is stopped, so a failure leaves the current state in place.
		if (try {
				WebView(this).destroy()
				false
			} catch (_: Throwable) {
				showError("WebView is unavailable. Please update it via Play Store (System WebView).")
				true
			}
		) return

		player?.stop()
		// Tasks launched below and in loadServer receive this value, so work started for an
		// earlier request carries a different number.
		requestId++
		cachedHeight++
		hasActiveStream = false
		val isTv = mediaInfo.type == "tv"
		binding.nextEpisodeButton.visibility = if (isTv) 0 else 8
		binding.episodeListButton.visibility = if (isTv) 0 else 8

		autoplayEnabled = false
		this.mediaInfo = mediaInfo
		language = buildString {
			append(mediaInfo.title)
			mediaInfo.year?.let { append(" ($it)") }
			if (mediaInfo.season != null && mediaInfo.episode != null) {
				append(" S${mediaInfo.season}E${mediaInfo.episode}")
			}
		}
		binding.titleText.text = language

		currentSubtitle = buildSubtitleKey(mediaInfo, "")
		if (isTv && mediaInfo.season != null && mediaInfo.episode != null) {
			// History is saved only when tmdbId parses as an Int.
			mediaInfo.tmdbId?.toIntOrNull()?.let {
				WatchHistory.saveLastWatchedEpisode(this, it, mediaInfo.season, mediaInfo.episode)
			}
		}

		episodesInSeason = 0
		if (isTv && mediaInfo.season != null) {
			mediaInfo.tmdbId?.toIntOrNull()?.let {
				CoroutineLauncher.launch(CertificateChainCleaner.scopeOf(this), null, PlayerLoadContinuation(this, it, mediaInfo, null), 3)
			}
		}

		preferredTrack = null
		hasPendingSeek = false
		currentStreamUrl = null
		val prefs = applicationContext.getSharedPreferences("selvania_prefs", android.content.Context.MODE_PRIVATE)
		val autoEnableSubs = prefs.getBoolean("auto_enable_subtitles", true)
		if (autoEnableSubs) {
			CoroutineLauncher.launch(CertificateChainCleaner.scopeOf(this), Dispatchers.ioDispatcher, SubtitlePrefetchTask(this, requestId, null), 2)
		}

		// Cleared before showStatus, so the server button stays hidden while searching.
		candidates.clear()
		currentIndex = 0
		seenUrls.clear()
		currentTitle = ""

		showStatus(getString(R.string.status_searching))
		binding.retryButton.visibility = View.GONE

		val imdbId = mediaInfo.imdbId
		// IMDb id is preferred, with TMDB as fallback. imdb "tt1" and tmdb "42" give primary
		// "tt1", tmdbId "42" and separateImdbId "tt1". imdb null and tmdb "42" give "42", "42" and
		// null. With neither id, the error is shown.
		val primaryId: String
		if (imdbId == null) {
			val fallbackId = mediaInfo.tmdbId
			if (fallbackId == null) {
				showError(getString(R.string.no_streams_found))
				return
			}
			primaryId = fallbackId
		} else {
			primaryId = imdbId
		}
		val tmdbId = mediaInfo.tmdbId ?: primaryId
		val separateImdbId = if (imdbId != null && imdbId != tmdbId) imdbId else null
		val hasEpisode = isTv && mediaInfo.season != null && mediaInfo.episode != null
		val scope = CertificateChainCleaner.scopeOf(this)
		CoroutineLauncher.launch(scope, MainDispatcher.dispatcher, VideoSourceFetcher(mediaInfo, primaryId, hasEpisode, this, tmdbId, separateImdbId, null), 2)
	}

	fun switchEpisode(season: Int, episode: Int) {
		val current = mediaInfo ?: return
		// Season and episode numbers start at 1.
		if (current.type != "tv" || season < 1 || episode < 1) return

		hideNextEpisodePrompt(false)
		binding.episodePanel.visibility = View.GONE

		current.tmdbId?.toIntOrNull()
			?.let {
				WatchHistory.saveLastWatchedEpisode(this, it, season, episode)
			}

		if (playing()) {
			val existingMediaInfo = mediaInfo ?: return
			if (!existingMediaInfo.tmdbId.isNullOrBlank() || !existingMediaInfo.imdbId.isNullOrBlank()) {
				// Only a lower episode in the same season counts as previous. Going from S2E5 to
				// S2E3 is previous, while any season change uses the "next" text.
				val isGoPrev = existingMediaInfo.season == season &&
						existingMediaInfo.episode != null &&
						episode < (existingMediaInfo.episode ?: 0)

				val previousItem = existingMediaInfo.copy(season = season, episode = episode)
				mediaInfo = previousItem

				hideNextEpisodePrompt(false)
				dismissedPrompt = null
				currentSubtitle = buildSubtitleKey(previousItem, "")

				language = buildString {
					append(previousItem.title)
					previousItem.year?.let { append(" ($it)") }
					append(" S${season}E${episode}")
				}
				binding.castTitleText.text = language
				binding.castStatusText.text = if (isGoPrev) getString(R.string.cast_loading_prev) else getString(R.string.cast_loading_next)

				updateEpisodeControls()

				candidates.clear()
				currentIndex = 0
				seenUrls.clear()

				currentStream = null
				lastTitle = null
				currentStreamUrl = null

				subtitleOffsetMs = 0L
				autoplayEnabled = true
				autoPlayPending = true
				startPlayback(previousItem)
			}
		} else {
			val info = mediaInfo ?: return
			// In picture-in-picture the switch happens in place instead of relaunching the
			// activity.
			if (Build.VERSION.SDK_INT >= 26 && this.isInPictureInPictureMode) {
				playNextEpisode(season, episode)
			} else {
				val imdbId = info.imdbId
				val tmdbId = info.tmdbId

				if (!tmdbId.isNullOrBlank() || !imdbId.isNullOrBlank()) {
					saveResumePosition()
					hideNextEpisodePrompt(false)
					// Only the title, preferred server and poster are URI-encoded. The year and
					// ids are appended as they are.
					val uri = android.net.Uri.parse(buildString {
						append("hdoaz://player?title=")
						append(Uri.encode(info.title))
						info.year?.let {
							append("&year=")
							append(it)
						}
						append("&type=")
						append(if (info.type == "tv") "tv" else "movie")
						imdbId
							?.takeIf { it.isNotBlank() }
							?.let {
								append("&imdb_id=")
								append(it)
							}
						tmdbId
							?.takeIf { it.isNotBlank() }
							?.let {
								append("&tmdb_id=")
								append(it)
							}
						append("&season=")
						append(season)
						append("&episode=")
						append(episode)
						preferredServer?.let {
							append("&pref_server=")
							append(android.net.Uri.encode(it))
						}
						posterUrl?.let {
							append("&poster=")
							append(android.net.Uri.encode(it))
						}
					})

					val intent = Intent(this, PlayerActivity::class.java)
						.setData(uri)
						.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

					// The resume position is saved before the player is released. Clearing
					// instanceRef before finish() keeps the static reference from pointing at the
					// finishing instance. overridePendingTransition(0, 0) together with
					// FLAG_ACTIVITY_NO_ANIMATION hides the restart.
					releasePlayer()
					instanceRef = null
					finish()
					startActivity(intent)
					overridePendingTransition(0, 0)
				} else {
					playNextEpisode(season, episode)
				}
			}
		}
	}

	fun loadServer(index: Int) {
		val c = candidates.getOrNull(index) ?: return
		// One phrase is picked per playback, since startPlayback resets currentTitle. It is a
		// format string that takes the server name.
		if (currentTitle.isEmpty()) {
			val arr = resources.getStringArray(R.array.loading_server_phrases)
			currentTitle = arr[Random.nextInt(arr.size)]
		}
		showStatus(currentTitle.format(c.name))

		// Keys are "pending:<provider>:<page url>", each provider with its own timeout. Keys
		// without such a prefix are applied directly.
		when {
			c.key.startsWith("pending:videasy:") -> {
				launchLoad(20000L, "Videasy")
				val pageUrl = c.key.removePrefix("pending:videasy:")
				runOnUiThread(EmbedLoader(requestId, this, pageUrl, c, DeliveryCallback(), 4))
			}
			c.key.startsWith("pending:vidking:") -> {
				launchLoad(20000L, "VidKing")
				val pageUrl = c.key.removePrefix("pending:vidking:")
				runOnUiThread(EmbedLoader(requestId, this, pageUrl, c, DeliveryCallback(), 1))
			}
			c.key.startsWith("pending:cineby:") -> {
				launchLoad(20000L, "Cineby")
				val pageUrl = c.key.removePrefix("pending:cineby:")
				runOnUiThread(EmbedLoader(requestId, this, pageUrl, c, DeliveryCallback(), 2))
			}
			c.key.startsWith("pending:vidlink:") -> {
				launchLoad(26000L, "VidLink")
				val pageUrl = c.key.removePrefix("pending:vidlink:")
				runOnUiThread(EmbedLoader(requestId, this, pageUrl, c, DeliveryCallback(), 3))
			}
			c.key.startsWith("pending:vidnest:") -> {
				launchLoad(35000L, "VidNest")
				val pageUrl = c.key.removePrefix("pending:vidnest:")
				runOnUiThread(EmbedLoader(requestId, this, pageUrl, DeliveryCallback(), c,5))
			}
			c.key.startsWith("pending:vidcore:") -> {
				launchLoad(28000L, "VidCore")
				val pageUrl = c.key.removePrefix("pending:vidcore:")
				runOnUiThread(EmbedLoader(requestId, this, pageUrl, DeliveryCallback(), c, 0))
			}
			c.key.startsWith("pending:generic:") -> {
				// The generic form is "pending:generic:<label>|<url>". limit = 2 keeps any later
				// "|" inside the URL.
				val parts = c.key.removePrefix("pending:generic:").split("|", limit = 2)
				launchLoad(25000L, parts[0])
				val pageUrl = parts[1]
				// Base URL'yi url'den çıkar
				val streamHost = try {
					val u = java.net.URL(pageUrl)
					"${u.protocol}://${u.host}"
				} catch (_: Exception) { pageUrl }
				runOnUiThread(WebViewLoadTask(requestId, DeliveryCallback(), c, streamHost, pageUrl, this))
			}
			else -> applyStream(c, requestId)
		}
	}

	companion object {
		@JvmField
		var instanceRef: WeakReference<PlayerActivity>? = null

		@JvmField
		val aspectModeLabels: List<Int> = listOf(
			R.string.aspect_fit,
			R.string.aspect_zoom,
			R.string.aspect_fill
		)
	}
}
