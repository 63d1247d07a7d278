/*
 * Holds one person record parsed from JSON by Gson and lets it be passed between Android
 * components as a Parcelable. Gson fills each field from the JSON key named in its @SerializedName
 * annotation. All seventeen fields are strings. writeToParcel flattens them in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. Getters and
 * setters cover only some of the fields, so the rest are filled by Gson or by unparceling.
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ManagersList implements Parcelable {


    /**
     * The JSON key must match the annotation exactly, including case, and a key absent from the
     * JSON leaves the field null.
     */
    @SerializedName("Description")
    private  String Description;

    public void setDescription(String description) {
        Description = description;
    }

    public String getPersonName() {
        return PersonName;
    }

    public void setPersonName(String personName) {
        PersonName = personName;
    }

    public String getTypeOfPerson() {
        return TypeOfPerson;
    }

    public void setTypeOfPerson(String typeOfPerson) {
        TypeOfPerson = typeOfPerson;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getPriority() {
        return Priority;
    }

    public void setPriority(String priority) {
        Priority = priority;
    }

    public String getPersonID() {
        return PersonID;
    }

    public void setPersonID(String personID) {
        PersonID = personID;
    }

    public void setUpdateDate(String updateDate) {
        UpdateDate = updateDate;
    }

    public void setGenerationID(String generationID) {
        GenerationID = generationID;
    }

    @SerializedName("PersonName")
    private  String PersonName;

    @SerializedName("Website")
    private  String Website;

    @SerializedName("TypeOfPerson")
    private  String TypeOfPerson;

    @SerializedName("ImageUrl")
    private  String ImageUrl;

    @SerializedName("Priority")
    private  String Priority;

    @SerializedName("BirthYear")
    private  String BirthYear;

    @SerializedName("NationID")
    private  String NationID;

    @SerializedName("Email")
    private  String Email;

    @SerializedName("PersonID")
    private  String PersonID;

    @SerializedName("Address")
    private  String Address;

    @SerializedName("Degree")
    private  String Degree;

    @SerializedName("Language")
    private  String Language;

    @SerializedName("RandomNumber")
    private  String RandomNumber;

    @SerializedName("UpdateDate")
    private  String UpdateDate;

    @SerializedName("GenerationID")
    private  String GenerationID;

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    @SerializedName("Tel")
    private  String Tel;

    /**
     * Creates an empty record with every field null, for Gson or callers that fill it afterwards.
     */
    public ManagersList(){}

    /**
     * Reads the strings in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so swapping two lines, or adding a field to only one of the two methods, shifts every
     * later value into the wrong field.
     */
    protected ManagersList(Parcel in) {
        Description = in.readString();
        PersonName = in.readString();
        Website = in.readString();
        TypeOfPerson = in.readString();
        ImageUrl = in.readString();
        Priority = in.readString();
        BirthYear = in.readString();
        NationID = in.readString();
        Email = in.readString();
        PersonID = in.readString();
        Address = in.readString();
        Degree = in.readString();
        Language = in.readString();
        RandomNumber = in.readString();
        UpdateDate = in.readString();
        GenerationID = in.readString();
        Tel= in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so an unset field travels as null and comes back as null.
        dest.writeString(Description);
        dest.writeString(PersonName);
        dest.writeString(Website);
        dest.writeString(TypeOfPerson);
        dest.writeString(ImageUrl);
        dest.writeString(Priority);
        dest.writeString(BirthYear);
        dest.writeString(NationID);
        dest.writeString(Email);
        dest.writeString(PersonID);
        dest.writeString(Address);
        dest.writeString(Degree);
        dest.writeString(Language);
        dest.writeString(RandomNumber);
        dest.writeString(UpdateDate);
        dest.writeString(GenerationID);
        dest.writeString(Tel);
    }

    /**
     * Android looks up this static field by name to rebuild the record from a Parcel, for example
     * from an Intent extra. newArray supplies typed arrays of records.
     */
    public static final Creator<ManagersList> CREATOR = new Creator<ManagersList>() {
        @Override
        public ManagersList createFromParcel(Parcel in) {
            return new ManagersList(in);
        }

        @Override
        public ManagersList[] newArray(int size) {
            return new ManagersList[size];
        }
    };
}
