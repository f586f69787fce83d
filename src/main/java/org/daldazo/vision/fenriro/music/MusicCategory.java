/*
 * Track list or playlist record loaded by Gson from the keys in its SerializedName annotations and
 * passed between components as a Parcelable. It holds four required strings, a non-null list of
 * MusicBean tracks and an optional cover image. Equality and hashing include the whole track list,
 * so list equality in turn depends on MusicBean.equals for each track. The parcel form writes each
 * track inline as a count followed by that many MusicBean bodies.
 */
package org.daldazo.vision.fenriro.music;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class MusicCategory implements Parcelable {

    /**
     * Must be a public static field named CREATOR for Android to rebuild categories from a Parcel.
     */
    public static final Parcelable.Creator<MusicCategory> CREATOR = new Creator();
    @SerializedName(value = "listId")
    private final String id;
    @SerializedName(value = "listTitle")
    private final String title;
    @SerializedName(value = "listAuthor")
    private final String author;
    @SerializedName(value = "listRelease")
    private final String release;
    @SerializedName(value = "listTracks")
    private final List<MusicBean> tracks;
    @SerializedName(value = "listCoverImage")
    private final String coverImage;

    /**
     * coverImage is the only nullable field, and hashCode relies on the other five being non-null.
     */
    public MusicCategory(String id, String title, String author,
                         String release, List<MusicBean> tracks, String coverImage) {
        Intrinsics.checkNotNullParameter(id, "listId");
        Intrinsics.checkNotNullParameter(title, "listTitle");
        Intrinsics.checkNotNullParameter(author, "listAuthor");
        Intrinsics.checkNotNullParameter(release, "listRelease");
        Intrinsics.checkNotNullParameter(tracks, "listTracks");

        this.id = id;
        this.title = title;
        this.author = author;
        this.release = release;
        // The caller's list is stored as given, so later changes to it show through getTracks,
        // equals and hashCode.
        this.tracks = tracks;
        this.coverImage = coverImage;
    }

    public final String getCoverImage() {
        return this.coverImage;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final List<MusicBean> getTracks() {
        return this.tracks;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MusicCategory)) {
            return false;
        } else {
            var that = (MusicCategory) other;
            if (!Intrinsics.areEqual(this.id, that.id)) {
                return false;
            } else if (!Intrinsics.areEqual(this.title, that.title)) {
                return false;
            } else if (!Intrinsics.areEqual(this.author, that.author)) {
                return false;
            } else if (!Intrinsics.areEqual(this.release, that.release)) {
                return false;
            } else if (!Intrinsics.areEqual(this.tracks, that.tracks)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.coverImage, that.coverImage);
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.id.hashCode();
        result = result * 31 + title.hashCode();
        result = result * 31 + author.hashCode();
        result = result * 31 + release.hashCode();
        // A list's hashCode folds its elements' hashes, so it changes if any track changes,
        // including a favorite toggle.
        result = result * 31 + tracks.hashCode();
        result = result * 31 + (coverImage == null ? 0 : coverImage.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "MusicCategory(listId=" + this.id + ", listTitle=" + this.title + ", listAuthor=" + this.author + ", listRelease=" + this.release + ", listTracks=" + this.tracks + ", listCoverImage=" + this.coverImage + ")";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.id);
        out.writeString(this.title);
        out.writeString(this.author);
        out.writeString(this.release);
        List<MusicBean> tracks = this.tracks;
        // The track count comes first so the reader knows how many bean bodies follow; for two
        // tracks the parcel holds 2, then two blocks of six strings, a long and an int.
        out.writeInt(tracks.size());
        for (MusicBean track : tracks) {
            // Writes each bean's fields directly without a class marker, so the reader must know
            // the element type, which Creator does by calling MusicBean.CREATOR.
            track.writeToParcel(out, flags);
        }
        // coverImage is written after the tracks, and createFromParcel reads it last to match.
        out.writeString(this.coverImage);
    }

    public final static class Creator implements Parcelable.Creator<MusicCategory> {
        @Override
        public final MusicCategory createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");
            String id = in.readString();
            String title = in.readString();
            String author = in.readString();
            String release = in.readString();
            int size = in.readInt();
            // Presized to the stored count; a count of 0 gives an empty list, and the final
            // readString then reads coverImage straight away.
            List<MusicBean> musicTracks = new ArrayList<>(size);
            int it = 0;

            for (; it != size; ++it) {
                // Each call consumes exactly one bean body from the parcel's current position, so
                // the loop count must equal the written size.
                musicTracks.add(MusicBean.CREATOR.createFromParcel(in));
            }

            return new MusicCategory(id, title, author, release, musicTracks, in.readString());
        }

        @Override
        public final MusicCategory[] newArray(int size) {
            return new MusicCategory[size];
        }
    }
}
