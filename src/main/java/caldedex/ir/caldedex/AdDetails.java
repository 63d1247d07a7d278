/*
 * Holds one ad record read from JSON, where each @SerializedName gives the JSON key for its field,
 * and lets it pass between Android components as a Parcelable. All 32 fields are Strings,
 * including numeric-looking ones, so callers parse them as needed. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them, and that order is the only link between
 * the two. Adding, removing or reordering a field must therefore change both methods the same way,
 * or values land in the wrong fields. Only some fields have getters or setters; the rest are set
 * only by JSON parsing or by the parcel constructor.
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdDetails implements Parcelable {

    /**
     * Because every field is a String, Gson stores a JSON number or boolean for such a key as its
     * text.
     */
    @SerializedName("StatesID")
    private String StatesID;
    @SerializedName("OrderID")
    private String OrderID;
    @SerializedName("Type")
    private String Type;
    @SerializedName("link")
    private String link;
    @SerializedName("tel")
    private String tel;
    @SerializedName("score")
    private String score;
    @SerializedName("UserID")
    private String UserID;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("name")
    private String name;
    @SerializedName("AdminCheck")
    private String AdminCheck;
    @SerializedName("MainCategoryID")
    private String MainCategoryID;
    @SerializedName("RandomNumber")
    private String RandomNumber;
    @SerializedName("imageurl")
    private String imageurl;
    @SerializedName("isapproved")
    private String isapproved;
    @SerializedName("AdID")
    private String AdID;
    @SerializedName("SubCategoryID")
    private String SubCategoryID;
    @SerializedName("Domain")
    private String Domain;
    @SerializedName("addeddate")
    private String addeddate;
    @SerializedName("UserExpireDate")
    private String UserExpireDate;
    @SerializedName("xmlns")
    private String xmlns;
    @SerializedName("updateDate")
    private String updateDate;
    @SerializedName("price")
    private String price;
    @SerializedName("email")
    private String email;
    @SerializedName("CategoryID")
    private String CategoryID;
    @SerializedName("Address")
    private String Address;
    @SerializedName("IndustryID")
    private String IndustryID;
    @SerializedName("Language")
    private String Language;
    @SerializedName("enddate")
    private String enddate;
    @SerializedName("CountyID")
    private String CountyID;
    @SerializedName("viewCount")
    private String viewCount;
    @SerializedName("Abstract")
    private String Abstract;

    /**
     * Leaves every field null; Gson can use this no-argument constructor when it builds instances
     * from JSON.
     */
    public AdDetails() {
    }

    public String getStatesID() {
        return StatesID;
    }

    public void setStatesID(String statesID) {
        StatesID = statesID;
    }

    public String getType() {
        return Type;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMainCategoryID() {
        return MainCategoryID;
    }

    public void setMainCategoryID(String mainCategoryID) {
        MainCategoryID = mainCategoryID;
    }

    public String getRandomNumber() {
        return RandomNumber;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getAdID() {
        return AdID;
    }

    public String getSubCategoryID() {
        return SubCategoryID;
    }

    public void setSubCategoryID(String subCategoryID) {
        SubCategoryID = subCategoryID;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getIndustryID() {
        return IndustryID;
    }

    public void setIndustryID(String industryID) {
        IndustryID = industryID;
    }

    public String getCountyID() {
        return CountyID;
    }

    public void setCountyID(String countyID) {
        CountyID = countyID;
    }

    /**
     * Android finds this public static field by the name CREATOR when unparceling, so its name and
     * type must stay as they are.
     */
    public static final Creator<AdDetails> CREATOR = new Creator<AdDetails>() {
        @Override
        public final AdDetails createFromParcel(final Parcel source) {
            return new AdDetails(source);
        }

        @Override
        public final AdDetails[] newArray(final int size) {
            return new AdDetails[size];
        }
    };
    /**
     * Reads the 32 strings in the sequence writeToParcel writes them; readString returns null
     * where null was written, so fields missing from the JSON stay null after a round trip.
     */
    protected AdDetails(final Parcel parcel) {
        // StatesID comes first because writeToParcel writes it first; each later read must keep
        // the same position as its write.
        StatesID = parcel.readString();
        OrderID = parcel.readString();
        Type = parcel.readString();
        link = parcel.readString();
        tel = parcel.readString();
        score = parcel.readString();
        UserID = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        name = parcel.readString();
        AdminCheck = parcel.readString();
        MainCategoryID = parcel.readString();
        RandomNumber = parcel.readString();
        imageurl = parcel.readString();
        isapproved = parcel.readString();
        AdID = parcel.readString();
        SubCategoryID = parcel.readString();
        Domain = parcel.readString();
        addeddate = parcel.readString();
        UserExpireDate = parcel.readString();
        xmlns = parcel.readString();
        updateDate = parcel.readString();
        price = parcel.readString();
        email = parcel.readString();
        CategoryID = parcel.readString();
        Address = parcel.readString();
        IndustryID = parcel.readString();
        Language = parcel.readString();
        enddate = parcel.readString();
        CountyID = parcel.readString();
        viewCount = parcel.readString();
        Abstract = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(StatesID);
        dest.writeString(OrderID);
        dest.writeString(Type);
        dest.writeString(link);
        dest.writeString(tel);
        dest.writeString(score);
        dest.writeString(UserID);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(AdminCheck);
        dest.writeString(MainCategoryID);
        dest.writeString(RandomNumber);
        dest.writeString(imageurl);
        dest.writeString(isapproved);
        dest.writeString(AdID);
        dest.writeString(SubCategoryID);
        dest.writeString(Domain);
        dest.writeString(addeddate);
        dest.writeString(UserExpireDate);
        dest.writeString(xmlns);
        dest.writeString(updateDate);
        dest.writeString(price);
        dest.writeString(email);
        dest.writeString(CategoryID);
        dest.writeString(Address);
        dest.writeString(IndustryID);
        dest.writeString(Language);
        dest.writeString(enddate);
        dest.writeString(CountyID);
        dest.writeString(viewCount);
        // Abstract is written last, which matches its read as the last step of the parcel
        // constructor.
        dest.writeString(Abstract);
    }
}
