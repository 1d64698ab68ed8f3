/*
 * Immutable movie record with value equality over all twelve fields, plus helpers that derive
 * image URLs and a release year. Title, mediaType, genreIds and originalLanguage are required
 * non-null, while poster, backdrop, overview and release date may be null. The shorter
 * constructors fill voteCount, adult and originalLanguage with 0, false and an empty string, and
 * one of them can also swap in an empty genre list through a flag bit.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class TmdbMovie {
    public final boolean adult;
    public final String backdropPath;
    public final List genreIds;
    public final int movieId;
    public final String originalLanguage;
    public final String overview;
    public final String posterPath;
    public final String releaseDate;
    public final String title;
    public final int voteCount;
    public final double voteAverage;
    public final String mediaType;

    public TmdbMovie(int movieId, String title, String posterPath, String backdropPath, String overview, String releaseDate, double voteAverage, String mediaType, List genreIds, int voteCount, boolean adult, String originalLanguage) {
        // Fails fast with an exception naming the parameter when any required value is null,
        // before any field is set.
        Intrinsics.checkNotNull(title, "title");
        Intrinsics.checkNotNull(mediaType, "mediaType");
        Intrinsics.checkNotNull(genreIds, "genreIds");
        Intrinsics.checkNotNull(originalLanguage, "originalLanguage");
        this.movieId = movieId;
        this.title = title;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
        this.overview = overview;
        this.releaseDate = releaseDate;
        this.voteAverage = voteAverage;
        this.mediaType = mediaType;
        this.genreIds = genreIds;
        this.voteCount = voteCount;
        this.adult = adult;
        this.originalLanguage = originalLanguage;
    }

    public final String getBackdropUrl() {
        String path = this.backdropPath;
        // Without a backdrop path there is no URL; otherwise the path is appended to a fixed image
        // base for 780-wide images.
        if (path != null) {
            return "https://image.tmdb.org/t/p/w780".concat(path);
        }
        return null;
    }

    public final String getPosterUrl() {
        String path = this.posterPath;
        // Works like the backdrop helper but with a base for 342-wide poster images.
        if (path != null) {
            return "https://image.tmdb.org/t/p/w342".concat(path);
        }
        return null;
    }

    public final String getReleaseYear() {
        // The year is the leading part of releaseDate that StringUtils.take keeps at a count of 4
        // characters.
        return StringUtils.take(this.releaseDate, 4);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TmdbMovie)) {
            return false;
        }
        TmdbMovie tmdbMovie = (TmdbMovie) obj;
        if (this.movieId != tmdbMovie.movieId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, tmdbMovie.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.posterPath, tmdbMovie.posterPath)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.backdropPath, tmdbMovie.backdropPath)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.overview, tmdbMovie.overview)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.releaseDate, tmdbMovie.releaseDate)) {
            return false;
        }
        // Double.compare treats NaN as equal to itself and separates 0.0 from -0.0, unlike ==.
        if (Double.compare(this.voteAverage, tmdbMovie.voteAverage) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mediaType, tmdbMovie.mediaType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.genreIds, tmdbMovie.genreIds)) {
            return false;
        }
        if (this.voteCount != tmdbMovie.voteCount) {
            return false;
        }
        if (this.adult != tmdbMovie.adult) {
            return false;
        }
        if (!Intrinsics.areEqual(this.originalLanguage, tmdbMovie.originalLanguage)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields in the same order as equals with a multiplier of 31; null poster and
        // backdrop paths contribute 0.
        int hashCode = Integer.hashCode(this.movieId) * 31;
        int combine = Commands.combine(this.title, hashCode, 31);
        String poster = this.posterPath;
        int hashCode2 = (combine + (poster == null ? 0 : poster.hashCode())) * 31;
        String backdrop = this.backdropPath;
        return this.originalLanguage.hashCode() + ((Boolean.hashCode(this.adult) + ((Integer.hashCode(this.voteCount) + ((this.genreIds.hashCode() + Commands.combine(this.mediaType, (Double.hashCode(this.voteAverage) + Commands.combine(this.releaseDate, Commands.combine(this.overview, (hashCode2 + (backdrop != null ? backdrop.hashCode() : 0)) * 31, 31), 31)) * 31, 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        // movieId is printed under the label id.
        return "TmdbMovie(id=" + this.movieId + ", title=" + this.title + ", posterPath=" + this.posterPath + ", backdropPath=" + this.backdropPath + ", overview=" + this.overview + ", releaseDate=" + this.releaseDate + ", voteAverage=" + this.voteAverage + ", mediaType=" + this.mediaType + ", genreIds=" + this.genreIds + ", voteCount=" + this.voteCount + ", adult=" + this.adult + ", originalLanguage=" + this.originalLanguage + ")";
    }

    /** voteCount, adult and originalLanguage get 0, false and "". */
    public TmdbMovie(int movieId, String title, String posterPath, String backdropPath, String overview, String releaseDate, double voteAverage, String mediaType, List genreIds) {
        this(movieId, title, posterPath, backdropPath, overview, releaseDate, voteAverage, mediaType, genreIds, 0, false, "");
    }

    public TmdbMovie(int movieId, String title, String posterPath, String backdropPath, String overview, String releaseDate, double voteAverage, String mediaType, List genreIds, int defaultsMask) {
        // Only bit 256 of defaultsMask is read: when set, the given genreIds are ignored and an
        // empty list is used, so mask 256 gives no genres while mask 0 keeps them. The last three
        // fields always get their defaults here.
        this(movieId, title, posterPath, backdropPath, overview, releaseDate, voteAverage, mediaType, (defaultsMask & 256) != 0 ? Collections.EMPTY_LIST : genreIds, 0, false, "");
    }
}
