/*
 * Maps a chart genre to the localized label and the picture the app shows for it, using two
 * independent switch statements that each have their own default. Both methods accept null, and
 * they also accept any constant that has no case. In either situation they return the default, so
 * a Chart.Genre constant added without matching cases here gets the fallback label and picture
 * rather than an error. The two defaults differ, which matters for null and for ALL_MUSIC.
 */
package com.lordavia.musictracker.util;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.lordavia.musictracker.R;
import com.lordavia.soundcloudapi.bean.Chart;

/**
 * Holds only static lookups and no state; every call is a pure mapping from the argument to a
 * resource ID.
 */
public class GenreResources {
    @StringRes
    public static int getGenreStringRes(Chart.Genre genre) {
        // Fallback for null and for any constant without a case below; ALL_MUSIC has its own case,
        // so only null or an unlisted constant yields all_genres.
        int genreRes = R.string.all_genres;
        // Needed because switching on a null enum reference throws NullPointerException.
        if (genre != null) {
            switch (genre) {
                // e.g. getGenreStringRes(ALL_MUSIC) gives R.string.all_music_genres, while
                // getGenreStringRes(null) gives R.string.all_genres; ALL_AUDIO has a third,
                // separate label.
                case ALL_MUSIC:
                    genreRes = R.string.all_music_genres;
                    break;
                case ALL_AUDIO:
                    genreRes = R.string.all_audio_genres;
                    break;
                // From here each constant maps to a string resource whose name is the constant in
                // lowercase, e.g. DANCEEDM to danceedm; ALTERNATIVEROCK is the one exception,
                // using alternative_rock.
                case ALTERNATIVEROCK:
                    genreRes = R.string.alternative_rock;
                    break;
                case AMBIENT:
                    genreRes = R.string.ambient;
                    break;
                case CLASSICAL:
                    genreRes = R.string.classical;
                    break;
                case COUNTRY:
                    genreRes = R.string.country;
                    break;
                case DANCEEDM:
                    genreRes = R.string.danceedm;
                    break;
                case DANCEHALL:
                    genreRes = R.string.dancehall;
                    break;
                case DEEPHOUSE:
                    genreRes = R.string.deephouse;
                    break;
                case DISCO:
                    genreRes = R.string.disco;
                    break;
                case DRUMBASS:
                    genreRes = R.string.drumbass;
                    break;
                case DUBSTEP:
                    genreRes = R.string.dubstep;
                    break;
                case ELECTRONIC:
                    genreRes = R.string.electronic;
                    break;
                case FOLKSINGERSONGWRITER:
                    genreRes = R.string.folksingersongwriter;
                    break;
                case HIPHOPRAP:
                    genreRes = R.string.hiphoprap;
                    break;
                case HOUSE:
                    genreRes = R.string.house;
                    break;
                case INDIE:
                    genreRes = R.string.indie;
                    break;
                case JAZZBLUES:
                    genreRes = R.string.jazzblues;
                    break;
                case LATIN:
                    genreRes = R.string.latin;
                    break;
                case METAL:
                    genreRes = R.string.metal;
                    break;
                case PIANO:
                    genreRes = R.string.piano;
                    break;
                case POP:
                    genreRes = R.string.pop;
                    break;
                case RBSOUL:
                    genreRes = R.string.rbsoul;
                    break;
                case REGGAE:
                    genreRes = R.string.reggae;
                    break;
                case REGGAETON:
                    genreRes = R.string.reggaeton;
                    break;
                case ROCK:
                    genreRes = R.string.rock;
                    break;
                case SOUNDTRACK:
                    genreRes = R.string.soundtrack;
                    break;
                case TECHNO:
                    genreRes = R.string.techno;
                    break;
                case TRANCE:
                    genreRes = R.string.trance;
                    break;
                case TRAP:
                    genreRes = R.string.trap;
                    break;
                case TRIPHOP:
                    genreRes = R.string.triphop;
                    break;
                case WORLD:
                    genreRes = R.string.world;
                    break;
                // AUDIOBOOKS through TECHNOLOGY follow the same lowercase naming. Each case ends
                // in break, so exactly one assignment replaces the default per call.
                case AUDIOBOOKS:
                    genreRes = R.string.audiobooks;
                    break;
                case BUSINESS:
                    genreRes = R.string.business;
                    break;
                case COMEDY:
                    genreRes = R.string.comedy;
                    break;
                case ENTERTAINMENT:
                    genreRes = R.string.entertainment;
                    break;
                case LEARNING:
                    genreRes = R.string.learning;
                    break;
                case NEWSPOLITICS:
                    genreRes = R.string.newspolitics;
                    break;
                case RELIGIONSPIRITUALITY:
                    genreRes = R.string.religionspirituality;
                    break;
                case SCIENCE:
                    genreRes = R.string.science;
                    break;
                case SPORTS:
                    genreRes = R.string.sports;
                    break;
                case STORYTELLING:
                    genreRes = R.string.storytelling;
                    break;
                case TECHNOLOGY:
                    genreRes = R.string.technology;
                    // After TECHNOLOGY there are no more cases; a constant that matches none of
                    // them leaves genreRes at the default assigned before the switch.
                    break;
            }
        }
        // Returns an R.string ID, not text; resolve it with Context.getString.
        return genreRes;
    }


    public static @DrawableRes
    int getGenreDrawableRes(Chart.Genre genre) {
        // This default also serves ALL_MUSIC, which has no case in this switch, so null and
        // ALL_MUSIC both show the all_music_genres drawable, whereas the label lookup gives them
        // different strings.
        int genreRes = R.drawable.all_music_genres;
        if (genre != null) {
            switch (genre) {
                // ALL_AUDIO is the only umbrella constant with its own case here.
                case ALL_AUDIO:
                    genreRes = R.drawable.all_audio_genres;
                    break;
                // The genre cases mirror the label lookup one for one, and the drawable names
                // match the string names. A new genre therefore needs a case in both switches,
                // plus a string resource and a drawable resource.
                case ALTERNATIVEROCK:
                    genreRes = R.drawable.alternative_rock;
                    break;
                case AMBIENT:
                    genreRes = R.drawable.ambient;
                    break;
                case CLASSICAL:
                    genreRes = R.drawable.classical;
                    break;
                case COUNTRY:
                    genreRes = R.drawable.country;
                    break;
                case DANCEEDM:
                    genreRes = R.drawable.danceedm;
                    break;
                case DANCEHALL:
                    genreRes = R.drawable.dancehall;
                    break;
                case DEEPHOUSE:
                    genreRes = R.drawable.deephouse;
                    break;
                case DISCO:
                    genreRes = R.drawable.disco;
                    break;
                case DRUMBASS:
                    genreRes = R.drawable.drumbass;
                    break;
                case DUBSTEP:
                    genreRes = R.drawable.dubstep;
                    break;
                case ELECTRONIC:
                    genreRes = R.drawable.electronic;
                    break;
                case FOLKSINGERSONGWRITER:
                    genreRes = R.drawable.folksingersongwriter;
                    break;
                case HIPHOPRAP:
                    genreRes = R.drawable.hiphoprap;
                    break;
                case HOUSE:
                    genreRes = R.drawable.house;
                    break;
                case INDIE:
                    genreRes = R.drawable.indie;
                    break;
                case JAZZBLUES:
                    genreRes = R.drawable.jazzblues;
                    break;
                case LATIN:
                    genreRes = R.drawable.latin;
                    break;
                case METAL:
                    genreRes = R.drawable.metal;
                    break;
                case PIANO:
                    genreRes = R.drawable.piano;
                    break;
                case POP:
                    genreRes = R.drawable.pop;
                    break;
                case RBSOUL:
                    genreRes = R.drawable.rbsoul;
                    break;
                case REGGAE:
                    genreRes = R.drawable.reggae;
                    break;
                case REGGAETON:
                    genreRes = R.drawable.reggaeton;
                    break;
                case ROCK:
                    genreRes = R.drawable.rock;
                    break;
                case SOUNDTRACK:
                    genreRes = R.drawable.soundtrack;
                    break;
                case TECHNO:
                    genreRes = R.drawable.techno;
                    break;
                case TRANCE:
                    genreRes = R.drawable.trance;
                    break;
                case TRAP:
                    genreRes = R.drawable.trap;
                    break;
                case TRIPHOP:
                    genreRes = R.drawable.triphop;
                    break;
                case WORLD:
                    genreRes = R.drawable.world;
                    break;


                // AUDIOBOOKS through TECHNOLOGY likewise match their string counterparts by name;
                // the blank lines above only separate the two runs of constants.
                case AUDIOBOOKS:
                    genreRes = R.drawable.audiobooks;
                    break;
                case BUSINESS:
                    genreRes = R.drawable.business;
                    break;
                case COMEDY:
                    genreRes = R.drawable.comedy;
                    break;
                case ENTERTAINMENT:
                    genreRes = R.drawable.entertainment;
                    break;
                case LEARNING:
                    genreRes = R.drawable.learning;
                    break;
                case NEWSPOLITICS:
                    genreRes = R.drawable.newspolitics;
                    break;
                case RELIGIONSPIRITUALITY:
                    genreRes = R.drawable.religionspirituality;
                    break;
                case SCIENCE:
                    genreRes = R.drawable.science;
                    break;
                case SPORTS:
                    genreRes = R.drawable.sports;
                    break;
                case STORYTELLING:
                    genreRes = R.drawable.storytelling;
                    break;
                case TECHNOLOGY:
                    genreRes = R.drawable.technology;
                    break;
            }
        }
        // Returns an R.drawable ID, to be loaded by a resource-based image call.
        return genreRes;
    }
}
