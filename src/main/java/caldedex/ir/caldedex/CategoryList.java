/*
 * Models one node of a selection tree: a title, a parent id, its own id and the table name that
 * tells which level it belongs to. It travels between Android components as a Parcelable, and its
 * fields carry Gson key names.
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CategoryList implements Parcelable {
    @SerializedName("Title")
    private String Title;

    @SerializedName("ParentID")
    private String ParentID;

    @SerializedName("Id")
    private String Id;

    @SerializedName("tableName")
    private String tableName = "";

    public CategoryList() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing either order on
     * its own would shift every value into the wrong field.
     */
    protected CategoryList(Parcel in) {
        Title = in.readString();
        ParentID = in.readString();
        Id = in.readString();
        tableName = in.readString();
    }

    /**
     * The second argument is stored as the table name, not the parent id, although it comes before
     * parentID here.
     */
    public CategoryList(String title, String type, String parentID, String id) {
        Title = title;
        ParentID = parentID;
        Id = id;
        tableName = type;
    }

    public String getTitle() {
        return Title;
    }

    public String getParentID() {
        return ParentID;
    }

    public String getTableName() {
        return tableName;
    }

    public String getID() {
        return Id;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setParentID(String ParentID) {
        this.ParentID = ParentID;
    }

    public void setID(String Id) {
        this.Id = Id;
    }

    public void setTableName(String type) {
        tableName = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeString(ParentID);
        dest.writeString(Id);
        dest.writeString(tableName);
    }

    public static final Creator<CategoryList> CREATOR = new Creator<CategoryList>() {
        @Override
        public CategoryList createFromParcel(Parcel in) {
            return new CategoryList(in);
        }

        @Override
        public CategoryList[] newArray(int size) {
            return new CategoryList[size];
        }
    };

    /**
     * String concatenation of an item yields its title; the adapter relies on this when it builds
     * a default label from a looked-up item.
     */
    @Override
    public String toString() {
        return getTitle();
    }
}
