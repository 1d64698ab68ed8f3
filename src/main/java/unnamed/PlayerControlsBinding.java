/*
 * Holds typed references to the views of the player screen. The constructor takes 59 views as
 * arguments and looks up 29 more itself in the tree under root, so those 29 are filled for every
 * caller. inflate builds the tree from activity_player and passes, for each argument, either a
 * view looked up by id or null. Any field may therefore be null, because inflate passed null or
 * because findViewById found no view with that id, and callers must check before use.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import org.selvania.player.R;

public final class PlayerControlsBinding {

    /**
     * Top view of the inflated layout and the tree that every lookup in this class searches.
     */
    public final ConstraintLayout root;

    /**
     * Null when built by inflate.
     */
    public final ImageButton fullscreenButton;

    public final MaterialButton audioButton;

    /**
     * Null when built by inflate.
     */
    public final ImageButton optionsButton;

    /**
     * Null when built by inflate.
     */
    public final MaterialButton ccButton;

    /**
     * Null when built by inflate.
     */
    public final ProgressBar bufferIndicator;

    public final ImageButton skipForwardButton;

    /**
     * Null when built by inflate.
     */
    public final LinearLayout timeRow;

    /**
     * Null when built by inflate.
     */
    public final TextView chapterText;

    /**
     * Null when built by inflate.
     */
    public final TextView remainingText;

    /**
     * Null when built by inflate.
     */
    public final MaterialButton favoriteButton;

    /**
     * Null when built by inflate.
     */
    public final TextView hintText;

    public final ImageButton nextButton;

    public final ImageButton aspectButton;

    public final Slider seekSlider;

    /**
     * Null when built by inflate.
     */
    public final ImageButton volumeButton;

    /**
     * Null when built by inflate.
     */
    public final MaterialButton bookmarkButton;

    public final TextView positionText;

    public final MaterialButton qualityButton;

    public final TextView statusText;

    public final ImageButton lockButton;

    public final ConstraintLayout controlsContainer;

    /**
     * Null when built by inflate.
     */
    public final TextView artistText;

    public final TextView durationText;

    /**
     * Null when built by inflate.
     */
    public final ImageView artworkView;

    public final LinearLayout bottomBar;

    /**
     * Null when built by inflate.
     */
    public final TextView subtitleHint;

    public final ProgressBar loadingIndicator;

    /**
     * Null when built by inflate.
     */
    public final ImageButton shuffleButton;

    public final CardView miniCard;

    /**
     * Null when built by inflate.
     */
    public final FrameLayout castContainer;

    /**
     * Null when built by inflate.
     */
    public final MaterialButton speedToggleButton;

    public final FrameLayout overlayContainer;

    public final MediaRouteButton castButton;

    public final ImageButton rotateButton;

    public final MaterialButton episodesButton;

    /**
     * Null when built by inflate.
     */
    public final CardView thumbnailCard;

    public final TextView subtitleText;

    /**
     * Null when built by inflate.
     */
    public final MaterialButton playButton;

    public final ImageButton rewindButton;

    /**
     * Null when built by inflate.
     */
    public final TextView infoText;

    public final ImageButton closeButton;

    public final PlayerView playerView;

    /**
     * Null when built by inflate.
     */
    public final ImageButton repeatButton;

    /**
     * Null when built by inflate.
     */
    public final MaterialButton downloadButton;

    public final MaterialButton speedButton;

    public final ImageButton backButton;

    public final ImageButton forwardButton;

    public final Slider progressSeekBar;

    /**
     * Null when built by inflate.
     */
    public final TextView liveLabel;

    public final ImageButton previousButton;

    public final MaterialButton subtitleButton;

    /**
     * Null when built by inflate.
     */
    public final MaterialButton shareButton;

    /**
     * Null when built by inflate.
     */
    public final TextView errorText;

    public final MaterialButton settingsButton;

    public final TextView titleText;

    public final ImageButton pipButton;

    public final MaterialButton moreButton;

    public final ImageButton skipBackButton;

    /**
     * This field and every one below it are found by the constructor in root's tree, not passed
     * in, so they are set the same way for any caller.
     */
    public final View overlayPanel;

    public final View unlockOverlay;

    public final View statusOverlay;

    public final View loadingContainer;

    public final ProgressBar loadingProgress;

    public final View retryButton;

    public final View errorServerButton;

    public final View loadingServerButton;

    public final TextView pipStatusText;

    public final TextView castTitleText;

    public final TextView castStatusText;

    public final View seekHintContainer;

    public final ImageView seekHintIcon;

    public final TextView seekHintText;

    public final TextView serversLabel;

    public final View serversDivider;

    public final TextView resizeModeText;

    public final TextView speedText;

    public final TextView seekFeedback;

    public final View blockingPanel;

    public final ImageButton playPauseButton;

    public final TextView nextEpisodeCountdown;

    public final View playNextButton;

    public final View closeNextButton;

    public final View stopAutoplayButton;

    public final View episodePanel;

    public final TextView muteButton;

    public final TextView pauseButton;

    public final View stopButton;

    /**
     * Stores the arguments as given, without checks, then fills the remaining fields by searching
     * root; root itself must not be null or the first lookup throws NullPointerException.
     */
    public PlayerControlsBinding(ConstraintLayout root, ImageButton fullscreenButton, MaterialButton audioButton, ImageButton optionsButton, MaterialButton ccButton, ProgressBar bufferIndicator, ImageButton skipForwardButton, LinearLayout timeRow, TextView chapterText, TextView remainingText, MaterialButton favoriteButton, TextView hintText, ImageButton nextButton, ImageButton aspectButton, Slider seekSlider, ImageButton volumeButton, MaterialButton bookmarkButton, TextView positionText, MaterialButton qualityButton, TextView statusText, ImageButton lockButton, ConstraintLayout controlsContainer, TextView artistText, TextView durationText, ImageView artworkView, LinearLayout bottomBar, TextView subtitleHint, ProgressBar loadingIndicator, ImageButton shuffleButton, CardView miniCard, FrameLayout castContainer, MaterialButton speedToggleButton, FrameLayout overlayContainer, MediaRouteButton castButton, ImageButton rotateButton, MaterialButton episodesButton, CardView thumbnailCard, TextView subtitleText, MaterialButton playButton, ImageButton rewindButton, TextView infoText, ImageButton closeButton, PlayerView playerView, ImageButton repeatButton, MaterialButton downloadButton, MaterialButton speedButton, ImageButton backButton, ImageButton forwardButton, Slider progressSeekBar, TextView liveLabel, ImageButton previousButton, MaterialButton subtitleButton, MaterialButton shareButton, TextView errorText, MaterialButton settingsButton, TextView titleText, ImageButton pipButton, MaterialButton moreButton, ImageButton skipBackButton) {
        this.root = root;
        this.fullscreenButton = fullscreenButton;
        this.audioButton = audioButton;
        this.optionsButton = optionsButton;
        this.ccButton = ccButton;
        this.bufferIndicator = bufferIndicator;
        this.skipForwardButton = skipForwardButton;
        this.timeRow = timeRow;
        this.chapterText = chapterText;
        this.remainingText = remainingText;
        this.favoriteButton = favoriteButton;
        this.hintText = hintText;
        this.nextButton = nextButton;
        this.aspectButton = aspectButton;
        this.seekSlider = seekSlider;
        this.volumeButton = volumeButton;
        this.bookmarkButton = bookmarkButton;
        this.positionText = positionText;
        this.qualityButton = qualityButton;
        this.statusText = statusText;
        this.lockButton = lockButton;
        this.controlsContainer = controlsContainer;
        this.artistText = artistText;
        this.durationText = durationText;
        this.artworkView = artworkView;
        this.bottomBar = bottomBar;
        this.subtitleHint = subtitleHint;
        this.loadingIndicator = loadingIndicator;
        this.shuffleButton = shuffleButton;
        this.miniCard = miniCard;
        this.castContainer = castContainer;
        this.speedToggleButton = speedToggleButton;
        this.overlayContainer = overlayContainer;
        this.castButton = castButton;
        this.rotateButton = rotateButton;
        this.episodesButton = episodesButton;
        this.thumbnailCard = thumbnailCard;
        this.subtitleText = subtitleText;
        this.playButton = playButton;
        this.rewindButton = rewindButton;
        this.infoText = infoText;
        this.closeButton = closeButton;
        this.playerView = playerView;
        this.repeatButton = repeatButton;
        this.downloadButton = downloadButton;
        this.speedButton = speedButton;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        this.progressSeekBar = progressSeekBar;
        this.liveLabel = liveLabel;
        this.previousButton = previousButton;
        this.subtitleButton = subtitleButton;
        this.shareButton = shareButton;
        this.errorText = errorText;
        this.settingsButton = settingsButton;
        this.titleText = titleText;
        this.pipButton = pipButton;
        this.moreButton = moreButton;
        this.skipBackButton = skipBackButton;
        // findViewById returns null when the tree has no view with that id; a view of a different
        // class than the field fails the generic cast with ClassCastException.
        this.overlayPanel = root.findViewById(R.id.overlayPanel);
        this.unlockOverlay = root.findViewById(R.id.unlockOverlay);
        this.statusOverlay = root.findViewById(R.id.statusOverlay);
        this.loadingContainer = root.findViewById(R.id.loadingContainer);
        this.loadingProgress = root.findViewById(R.id.loadingProgress);
        this.retryButton = root.findViewById(R.id.retryButton);
        this.errorServerButton = root.findViewById(R.id.errorServerButton);
        this.loadingServerButton = root.findViewById(R.id.loadingServerButton);
        this.pipStatusText = root.findViewById(R.id.pipStatusText);
        this.castTitleText = root.findViewById(R.id.castTitleText);
        this.castStatusText = root.findViewById(R.id.castStatusText);
        this.seekHintContainer = root.findViewById(R.id.seekHintContainer);
        this.seekHintIcon = root.findViewById(R.id.seekHintIcon);
        this.seekHintText = root.findViewById(R.id.seekHintText);
        this.serversLabel = root.findViewById(R.id.serversLabel);
        this.serversDivider = root.findViewById(R.id.serversDivider);
        this.resizeModeText = root.findViewById(R.id.resizeModeText);
        this.speedText = root.findViewById(R.id.speedText);
        this.seekFeedback = root.findViewById(R.id.seekFeedback);
        // Read from the blockingOverlay id, whose name differs from the field's.
        this.blockingPanel = root.findViewById(R.id.blockingOverlay);
        this.playPauseButton = root.findViewById(R.id.playPauseButton);
        this.nextEpisodeCountdown = root.findViewById(R.id.nextEpisodeCountdown);
        this.playNextButton = root.findViewById(R.id.playNextButton);
        this.closeNextButton = root.findViewById(R.id.closeNextButton);
        this.stopAutoplayButton = root.findViewById(R.id.stopAutoplayButton);
        this.episodePanel = root.findViewById(R.id.episodePanel);
        // Typed as TextView, so the views with these ids must be TextView or a subclass.
        this.muteButton = root.findViewById(R.id.muteButton);
        this.pauseButton = root.findViewById(R.id.pauseButton);
        this.stopButton = root.findViewById(R.id.stopButton);
    }

    /** Inflates layout activity_player; views the player never reads are not in it and stay null. */
    public static PlayerControlsBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must attach root itself; the
        // cast throws if the layout's top view is not a ConstraintLayout.
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.activity_player, null, false);
        // Arguments follow the constructor's parameter order exactly; of the 59, 25 are null and
        // the other 34 come from lookups by id.
        return new PlayerControlsBinding(root, null, root.findViewById(R.id.audioButton), null,
                null, null, root.findViewById(R.id.skipForwardButton), null,
                null, null, null, null,
                root.findViewById(R.id.nextButton), root.findViewById(R.id.aspectButton), root.findViewById(R.id.seekSlider), null,
                null, root.findViewById(R.id.positionText), root.findViewById(R.id.qualityButton), root.findViewById(R.id.statusText),
                root.findViewById(R.id.lockButton), root.findViewById(R.id.controlsContainer), null, root.findViewById(R.id.durationText),
                null, root.findViewById(R.id.bottomBar), null, root.findViewById(R.id.loadingIndicator),
                null, root.findViewById(R.id.miniCard), null, null,
                root.findViewById(R.id.overlayContainer), root.findViewById(R.id.castButton), root.findViewById(R.id.rotateButton), root.findViewById(R.id.episodesButton),
                null, root.findViewById(R.id.subtitleText), null, root.findViewById(R.id.rewindButton),
                null, root.findViewById(R.id.closeButton), root.findViewById(R.id.playerView), null,
                null, root.findViewById(R.id.speedButton), root.findViewById(R.id.backButton), root.findViewById(R.id.forwardButton),
                root.findViewById(R.id.progressSeekBar), null, root.findViewById(R.id.previousButton), root.findViewById(R.id.subtitleButton),
                null, null, root.findViewById(R.id.settingsButton), root.findViewById(R.id.titleText),
                root.findViewById(R.id.pipButton), root.findViewById(R.id.moreButton), root.findViewById(R.id.skipBackButton));
    }
}
