/*
 * Holds one product record, parsed by Gson from the JSON keys named in @SerializedName, and
 * carries it between activities as a Parcelable. Every field is a String, including ids, prices
 * and flags, so callers parse values themselves, as ProductDetailsActivity does with ProductID.
 * writeToParcel and the Parcel constructor move all 24 fields in one fixed order. CREATOR calls
 * that constructor when a list of these records is read back from an intent.
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductsList implements Parcelable {

    @SerializedName("Description")
    private String Description;
    @SerializedName("SubCategoryID")
    private String SubCategoryID;
    @SerializedName("Model")
    private String Model;
    /**
     * Numeric text: ProductDetailsActivity runs Integer.parseInt on it, which throws for a
     * non-numeric value.
     */
    @SerializedName("ProductID")
    private String ProductID;
    @SerializedName("IsSpecial")
    private String IsSpecial;
    @SerializedName("IsEnable")
    private String IsEnable;
    @SerializedName("ParentRandomID")
    private String ParentRandomID;
    @SerializedName("Priority")
    private String Priority;
    @SerializedName("PriceText")
    private String PriceText;
    @SerializedName("IsApproved")
    private String IsApproved;
    @SerializedName("StateID")
    private String StateID;
    @SerializedName("CategoryID")
    private String CategoryID;
    /**
     * Kept as text; ProductDetailsActivity treats "0" as "no price" and shows PriceText instead.
     */
    @SerializedName("Price")
    private String Price;
    @SerializedName("IndustryID")
    private String IndustryID;
    /**
     * The JSON key uses this exact spelling, so the field and its accessors keep it too.
     */
    @SerializedName("ProudctImageUrl")
    private String ProudctImageUrl;
    @SerializedName("MainCategoryID")
    private String MainCategoryID;
    @SerializedName("Language")
    private String Language;
    @SerializedName("ProductName")
    private String ProductName;
    /**
     * Joined with ProductID and GenerationID to form the page name in the share link.
     */
    @SerializedName("RandomNumber")
    private String RandomNumber;
    @SerializedName("UpdateDate")
    private String UpdateDate;
    @SerializedName("GenerationID")
    private String GenerationID;
    @SerializedName("CountyID")
    private String CountyID;
    @SerializedName("Score")
    private String Score;
    /**
     * Several attributes in one string, separated by underscores and split apart for display.
     */
    @SerializedName("Attribute")
    private String Attribute;

    public String getAttribute(){
        return Attribute;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String value) {
        this.Description = value;
    }

    public String getSubCategoryID() {
        return SubCategoryID;
    }

    public void setModel(String value) {
        this.Model = value;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String value) {
        this.ProductID = value;
    }

    public String getIsEnable() {
        return IsEnable;
    }

    public void setIsEnable(String  value) {
        this.IsEnable = value;
    }

    public String getPriority() {
        return Priority;
    }

    public void setPriority(String value) {
        this.Priority = value;
    }

    public String getPriceText() {
        return PriceText;
    }

    public void setPriceText(String value) {
        this.PriceText = value;
    }

    public String getIsApproved() {
        return IsApproved;
    }

    public void setIsApproved(String  value) {
        this.IsApproved = value;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(String value) {
        this.CategoryID = value;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String value) {
        this.Price = value;
    }


    public String getProudctImageUrl() {
        return ProudctImageUrl;
    }

    public void setProudctImageUrl(String value) {
        ProudctImageUrl = value;
    }

    public void setLanguage(String value) {
        this.Language = value;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String value) {
        this.ProductName = value;
    }

    public String getRandomNumber() {
        return RandomNumber;
    }

    public void setRandomNumber(String  value) {
        this.RandomNumber = value;
    }


    public void setUpdateDate(String value) {
        this.UpdateDate = value;
    }


    public String getGenerationID() {
        return GenerationID;
    }

    public void setGenerationID(String value) {
        this.GenerationID = value;
    }

    /**
     * Gson can build instances through this no-argument constructor; any field without a matching
     * JSON key stays null.
     */
    protected ProductsList() { }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in only one of the two methods shifts every later value into the wrong field. A null
     * string written by writeString reads back as null.
     */
    protected ProductsList(Parcel in) {

        this.Description = in.readString();
        this.SubCategoryID = in.readString();
        this.Model = in.readString();
        this.ProductID = in.readString();
        this.IsSpecial = in.readString();
        this.IsEnable = in.readString();
        this.ParentRandomID = in.readString();
        this.Priority = in.readString();
        this.PriceText = in.readString();
        this.IsApproved = in.readString();
        this.StateID = in.readString();
        this.CategoryID = in.readString();
        this.Price = in.readString();
        this.IndustryID= in.readString();
        this.ProudctImageUrl = in.readString();
        this.MainCategoryID=in.readString();
        this.Language = in.readString();
        this.ProductName = in.readString();
        this.RandomNumber = in.readString();
        this.UpdateDate = in.readString();
        this.GenerationID = in.readString();
        this.CountyID = in.readString();
        this.Score = in.readString();
        this.Attribute = in.readString();
    }


    @Override
    public int describeContents() {
        // 0 because the object carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Description);
        dest.writeString(SubCategoryID);
        dest.writeString(Model);
        dest.writeString(ProductID);
        dest.writeString(IsSpecial);
        dest.writeString(IsEnable);
        dest.writeString(ParentRandomID);
        dest.writeString(Priority);
        dest.writeString(PriceText);
        dest.writeString(IsApproved);
        dest.writeString(StateID);
        dest.writeString(CategoryID);
        dest.writeString(Price);
        dest.writeString(IndustryID);
        dest.writeString(ProudctImageUrl);
        dest.writeString(MainCategoryID);
        dest.writeString(Language);
        dest.writeString(ProductName);
        dest.writeString(RandomNumber);
        dest.writeString(UpdateDate);
        dest.writeString(GenerationID);
        dest.writeString(CountyID);
        dest.writeString(Score);
        dest.writeString(Attribute);
    }

    /**
     * Android finds this public static field by the name CREATOR when rebuilding instances, for
     * example in getParcelableArrayListExtra. newArray supplies a typed array of the requested
     * size.
     */
    public final static Parcelable.Creator<ProductsList> CREATOR = new Creator<ProductsList>() {

        @SuppressWarnings({
                "unchecked"
        })
        public ProductsList createFromParcel(Parcel in) {
            return new ProductsList(in);
        }

        public ProductsList[] newArray(int size) {
            return (new ProductsList[size]);
        }

    };
}
