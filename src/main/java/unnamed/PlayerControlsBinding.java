package unnamed;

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

public final class PlayerControlsBinding {

    public final ConstraintLayout root;

    public final ImageButton fullscreenButton;

    public final MaterialButton audioButton;

    public final ImageButton optionsButton;

    public final MaterialButton ccButton;

    public final ProgressBar bufferIndicator;

    public final ImageButton skipForwardButton;

    public final LinearLayout timeRow;

    public final TextView chapterText;

    public final TextView remainingText;

    public final MaterialButton favoriteButton;

    public final TextView hintText;

    public final ImageButton nextButton;

    public final ImageButton aspectButton;

    public final Slider seekSlider;

    public final ImageButton volumeButton;

    public final MaterialButton bookmarkButton;

    public final TextView positionText;

    public final MaterialButton qualityButton;

    public final TextView statusText;

    public final ImageButton lockButton;

    public final ConstraintLayout controlsContainer;

    public final TextView artistText;

    public final TextView durationText;

    public final ImageView artworkView;

    public final LinearLayout bottomBar;

    public final TextView subtitleHint;

    public final ProgressBar loadingIndicator;

    public final ImageButton shuffleButton;

    public final CardView miniCard;

    public final FrameLayout castContainer;

    public final MaterialButton speedToggleButton;

    public final FrameLayout overlayContainer;

    public final MediaRouteButton castButton;

    public final ImageButton rotateButton;

    public final MaterialButton episodesButton;

    public final CardView thumbnailCard;

    public final TextView subtitleText;

    public final MaterialButton playButton;

    public final ImageButton rewindButton;

    public final TextView infoText;

    public final ImageButton closeButton;

    public final PlayerView playerView;

    public final ImageButton repeatButton;

    public final MaterialButton downloadButton;

    public final MaterialButton speedButton;

    public final ImageButton backButton;

    public final ImageButton forwardButton;

    public final SeekBar progressSeekBar;

    public final TextView liveLabel;

    public final ImageButton previousButton;

    public final MaterialButton subtitleButton;

    public final MaterialButton shareButton;

    public final TextView errorText;

    public final MaterialButton settingsButton;

    public final TextView titleText;

    public final ImageButton pipButton;

    public final MaterialButton moreButton;

    public final ImageButton skipBackButton;

    public PlayerControlsBinding(ConstraintLayout root, ImageButton fullscreenButton, MaterialButton audioButton, ImageButton optionsButton, MaterialButton ccButton, ProgressBar bufferIndicator, ImageButton skipForwardButton, LinearLayout timeRow, TextView chapterText, TextView remainingText, MaterialButton favoriteButton, TextView hintText, ImageButton nextButton, ImageButton aspectButton, Slider seekSlider, ImageButton volumeButton, MaterialButton bookmarkButton, TextView positionText, MaterialButton qualityButton, TextView statusText, ImageButton lockButton, ConstraintLayout controlsContainer, TextView artistText, TextView durationText, ImageView artworkView, LinearLayout bottomBar, TextView subtitleHint, ProgressBar loadingIndicator, ImageButton shuffleButton, CardView miniCard, FrameLayout castContainer, MaterialButton speedToggleButton, FrameLayout overlayContainer, MediaRouteButton castButton, ImageButton rotateButton, MaterialButton episodesButton, CardView thumbnailCard, TextView subtitleText, MaterialButton playButton, ImageButton rewindButton, TextView infoText, ImageButton closeButton, PlayerView playerView, ImageButton repeatButton, MaterialButton downloadButton, MaterialButton speedButton, ImageButton backButton, ImageButton forwardButton, SeekBar progressSeekBar, TextView liveLabel, ImageButton previousButton, MaterialButton subtitleButton, MaterialButton shareButton, TextView errorText, MaterialButton settingsButton, TextView titleText, ImageButton pipButton, MaterialButton moreButton, ImageButton skipBackButton) {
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
    }

}
