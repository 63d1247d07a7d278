/*
 * Holds one gallery image's name, gallery id, image id, priority and URL, filled by Gson from the
 * JSON names given in SerializedName and passed between activities as a Parcelable. writeToParcel
 * and the Parcel constructor must keep the same order: imageUrl, imageName, galleryID, imageID,
 * priority.
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GalleryItem implements Parcelable {

    @SerializedName("ImageName")
    private String imageName;

    @SerializedName("GalleryID")
    private int galleryID;

    @SerializedName("ImageID")
    private int imageID;

    @SerializedName("Priority")
    private int priority;

    @SerializedName("ImageUrl")
    private String imageUrl;

    public GalleryItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    protected GalleryItem(Parcel in) {

        imageUrl = in.readString();
        imageName = in.readString();
        galleryID = in.readInt();
        imageID = in.readInt();
        priority = in.readInt();

    }

    public String getUrl() {
        return imageUrl;
    }

    public void setUrl(String url) {
        this.imageUrl = url;
    }

    public int getGalleryID() {
        return galleryID;
    }

    public void setGalleryID(int galleryID) {
        this.galleryID = galleryID;
    }

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Title and URL accessors read and write imageName and imageUrl, the JSON ImageName and
     * ImageUrl fields.
     */
    public String getTitle() {
        return imageName;
    }

    public void setTitle(String title) {
        this.imageName = title;
    }

    /**
     * Rebuilds items from a Parcel, as when the form activity reads the "image" extra or the
     * "list" array extra.
     */
    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public final GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public final GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.imageUrl);
        dest.writeString(this.imageName);
        dest.writeInt(this.galleryID);
        dest.writeInt(this.imageID);
        dest.writeInt(this.priority);

    }
}
