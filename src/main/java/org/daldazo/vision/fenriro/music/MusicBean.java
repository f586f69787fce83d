/*
 * Immutable track record that Gson reads from JSON using the keys in its SerializedName
 * annotations, and that Android passes between components as a Parcelable. Only id, title and
 * coverUrl are checked as non-null; url, author and publisher may be null. equals, hashCode and
 * toString cover all eight fields, so two beans that differ only in favorite are different values.
 * writeToParcel and Creator.createFromParcel must handle the fields in the same order.
 */
package org.daldazo.vision.fenriro.music;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class MusicBean implements Parcelable {

    /**
     * Android looks up this static field by name to rebuild beans from a Parcel, including the
     * beans nested inside MusicCategory.
     */
    public static final Parcelable.Creator<MusicBean> CREATOR = new Creator();
    @SerializedName(value = "musicId")
    private final String id;
    @SerializedName(value = "musicTitle")
    private final String title;
    @SerializedName(value = "musicCoverUrl")
    private final String coverUrl;
    @SerializedName(value = "musicUrl")
    private final String url;
    @SerializedName(value = "musicAuthor")
    private final String author;
    @SerializedName(value = "duration")
    private final long duration;
    @SerializedName(value = "publisher")
    private final String publisher;
    @SerializedName(value = "isLiked")
    private final boolean favorite;

    public MusicBean(String id, String title, String coverUrl,
                     String url, String author, long duration,
                     String publisher, boolean favorite) {
        // These three checks are what let hashCode call hashCode on id, title and coverUrl without
        // null guards.
        Intrinsics.checkNotNullParameter(id, "musicId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(coverUrl, "iconUrl");

        this.id = id;
        this.title = title;
        this.coverUrl = coverUrl;
        this.url = url;
        this.author = author;
        this.duration = duration;
        this.publisher = publisher;
        this.favorite = favorite;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final String getCoverUrl() {
        return this.coverUrl;
    }

    public final String getAuthor() {
        return this.author;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries only strings, a long and an int, and no file
        // descriptors.
        return 0;
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MusicBean)) {
            return false;
        } else {
            var that = (MusicBean) other;
            // areEqual is null-tolerant, so the nullable fields compare safely; favorite is
            // checked last and makes a toggled copy unequal.
            if (!Intrinsics.areEqual(this.id, that.id)) {
                return false;
            } else if (!Intrinsics.areEqual(this.title, that.title)) {
                return false;
            } else if (!Intrinsics.areEqual(this.coverUrl, that.coverUrl)) {
                return false;
            } else if (!Intrinsics.areEqual(this.url, that.url)) {
                return false;
            } else if (!Intrinsics.areEqual(this.author, that.author)) {
                return false;
            } else if (this.duration != that.duration) {
                return false;
            } else if (!Intrinsics.areEqual(this.publisher, that.publisher)) {
                return false;
            } else {
                return this.favorite == that.favorite;
            }
        }
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold in the same field order as equals; the three required fields
        // are hashed directly, and the nullable ones add 0 when null.
        int result = this.id.hashCode();
        result = result * 31 + title.hashCode();
        result = result * 31 + coverUrl.hashCode();
        result = result * 31 + (url == null ? 0 : url.hashCode());
        result = result * 31 + (author == null ? 0 : author.hashCode());
        // Long.hashCode xors the high and low 32 bits, so a duration of 1L and one of 1L<<32 hash
        // alike.
        result = result * 31 + (Long.hashCode(duration));
        result = result * 31 + (publisher == null ? 0 : publisher.hashCode());
        result = result * 31 + (favorite ? 1 : 0);
        return result;
    }

    public final boolean isFavorite() {
        return this.favorite;
    }

    @Override
    public String toString() {
        return "MusicBean(musicId=" + this.id + ", title=" + this.title + ", iconUrl=" + this.coverUrl + ", url=" + this.url + ", musicAuthor=" + this.author + ", duration=" + this.duration + ", publisher=" + this.publisher + ", isFavorite=" + this.favorite + ")";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Writes six strings, one long and one int; the order here is the wire format
        // createFromParcel reads back.
        out.writeString(this.id);
        out.writeString(this.title);
        out.writeString(this.coverUrl);
        out.writeString(this.url);
        out.writeString(this.author);
        out.writeLong(this.duration);
        out.writeString(this.publisher);
        // Parcel has no boolean writer here, so favorite goes out as 1 or 0 and is read back as
        // any nonzero value meaning true.
        out.writeInt(this.favorite ? 1 : 0);
    }

    public final static class Creator implements Parcelable.Creator<MusicBean> {
        @Override
        public final MusicBean createFromParcel(Parcel in) {

            Intrinsics.checkNotNullParameter(in, "parcel");
            // Java evaluates arguments left to right, so the reads follow the write order exactly;
            // a null id, title or coverUrl read back fails the constructor's checks.
            return new MusicBean(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readString(), in.readInt() != 0);
        }

        @Override
        public final MusicBean[] newArray(int size) {
            return new MusicBean[size];
        }
    }
}
