/*
 * A track record that extends LibraryItem with album, genre, source and play data, and can be
 * written to and read from a Parcel. Its id carries a prefix naming the track's source. The
 * Sound(String, SoundSource) constructor adds the prefix, fromPrefixedId and sourceFromId read it
 * back, and trackId keeps the id without it. The parcel constructor and writeToParcel handle the
 * same sequence of values, so a new field must be added to both at the same position. type is not
 * parcelled and reads back as 0.
 */
package com.lordavia.musictracker.dblib;

import android.os.Parcel;
import android.os.Parcelable;

public class Sound extends LibraryItem implements Parcelable {
    public static final Creator<Sound> CREATOR = new Creator<Sound>() {
        public Sound createFromParcel(Parcel in) {
            return new Sound(in);
        }

        public Sound[] newArray(int size) {
            return new Sound[size];
        }
    };
    private String album;
    private String genre;
    private String artistId;
    private String sourceUri;
    private String trackId;
    private int type;
    private int source;
    private int playCount;
    private long addedAt;
    private long duration;
    private boolean liked;
    private boolean deleted;

    protected Sound(Parcel in) {
        this.id = in.readString();
        this.trackId    = in.readString();
        this.artist = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.artwork = in.readString();
        this.permalinkUrl = in.readString();
        this.createAt   = in.readLong();
        this.updateAt   = in.readLong();
        this.addedAt    = in.readLong();
        this.duration   = in.readLong();
        this.album          = in.readString();
        this.genre          = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false.
        this.liked          = in.readByte() != 0;
        this.deleted        = in.readByte() != 0;
        this.sourceUri    = in.readString();
        this.source   = in.readInt();
        this.playCount       = in.readInt();
        this.artistId       = in.readString();
    }
    public Sound(String id){
        this.id=id;
    }
    public Sound() {
    }

    /**
     * 通过加来源前缀构造Sound Id
     *
     * @param soundId
     * @param source
     */
    public Sound(String soundId, SoundSource source){
        // The raw soundId is kept as the trackId. The source value (1 to 5) goes into source, as in
        // fromPrefixedId, and into type, which the database keeps as _type (liked local ids).
        setTrackId(soundId);
        setSource(source.getValue());
        setType(source.getValue());
        // Example: Sound("42", Youtube) gives the id youtube_42, the trackId 42, and 4 for both
        // source and type.
        String newId = null;
        switch (source) {
            case SoundCloud:
                newId = "s_" + soundId;
                break;
            case Youtube:
                newId = "youtube_" + soundId;
                break;
            case Jamendo:
                newId = "jamendo_" + soundId;
                break;
            case RemoteUnknown:
                newId = "r_" + soundId;
                break;
            case Local:
            // Local and any unmatched case both get the local_ prefix.
            default:
                newId = "local_" + soundId;
                break;
        }
        setId(newId);
    }
    /**
     * Maps each source to the int kept in source and type. sourceFromId picks a constant from an
     * id prefix.
     */
    public static enum SoundSource {
        /**
         * These values are stored in source by the prefixed-id paths, so each must stay
         * distinct.
         */
        Local(1), SoundCloud(2), RemoteUnknown(3), Youtube(4), Jamendo(5);

        private final int value;

        SoundSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 通过带前缀的ID创建Sound实体
     *
     * @param prefixId
     * @return
     */
    public static final Sound fromPrefixedId(String prefixId) {
        // Ids made by the constructor parse back to the same values, since no prefix contains an
        // underscore before its last character. Example: "youtube_a_b" gives the trackId a_b and
        // the source Youtube, just as Sound("a_b", Youtube) set them.
        final String trackId;
        // The id is split at the first underscore only, so "youtube_a_b" gives the trackId "a_b". An
        // id with no underscore, or one starting with it (i == 0), is used whole as the trackId. A
        // null prefixId throws NullPointerException here.
        int i = prefixId.indexOf("_");
        if (i > 0) {
            trackId = prefixId.substring(i + 1);
        } else {
            trackId = prefixId;
        }
        // The source comes from the full id. An unknown prefix such as "x_1" still gives the trackId
        // "1", but the source is Local.
        SoundSource source = sourceFromId(prefixId);
        // Unlike the constructor, this leaves type at 0.
        final Sound sound = new Sound();
        sound.setId(prefixId);
        sound.setTrackId(trackId);
        sound.setSource(source.getValue());
        return sound;
    }

    /**
     * 从Sound ID 的前缀判断Sound 的来源
     *
     * @param prefixId
     * @return
     */
    public static final SoundSource sourceFromId(String prefixId) {
        // Prefixes are tested in this order. An id matching none of them, local_ ids included,
        // yields Local. A null id throws NullPointerException. Example: "jamendo_9" gives Jamendo,
        // and "abc" gives Local.
        return prefixId.startsWith("s_") ? SoundSource.SoundCloud :
                prefixId.startsWith("r_") ? SoundSource.RemoteUnknown :
                        prefixId.startsWith("jamendo_") ? SoundSource.Jamendo :
                                prefixId.startsWith("youtube_") ? SoundSource.Youtube :
                                        SoundSource.Local;
    }
    public void setType(int type) {
        this.type = type;
    }

    /**
     * MusicDaoImpl.likeSound sets this to true before saving the sound.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setSource(int source) {
        this.source = source;
    }


    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setAddedAt(long addedAt) {
        this.addedAt = addedAt;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }




    @Override
    public int describeContents() {
        return 0;
    }


    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public int getType() {
        return type;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public void setSourceUri(String sourceUri) {
        this.sourceUri = sourceUri;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }


    public long getAddedAt() {
        return addedAt;
    }

    public long getDuration() {
        return duration;
    }

    public String getSourceUri() {
        return sourceUri;
    }


    public boolean isLiked() {
        return liked;
    }

    public int getSource() {
        return source;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }


    public int getPlayCount() {
        return playCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not used. Each value is written in the order the Parcel constructor reads it.
        dest.writeString(this.id);
        dest.writeString(this.trackId);
        dest.writeString(this.artist);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.artwork);
        dest.writeString(this.permalinkUrl);
        dest.writeLong(this.createAt);
        dest.writeLong(this.updateAt);
        dest.writeLong(this.addedAt);
        dest.writeLong(this.duration);
        dest.writeString(this.album);
        dest.writeString(this.genre);
        dest.writeByte((byte) (this.liked ? 1 : 0));
        dest.writeByte((byte) (this.deleted ? 1 : 0));
        dest.writeString(this.sourceUri);
        dest.writeInt(this.source);
        dest.writeInt(this.playCount);
        dest.writeString(this.artistId);
    }
}
