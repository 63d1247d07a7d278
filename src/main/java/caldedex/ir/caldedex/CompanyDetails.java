/*
 * Holds one company record as plain strings that Gson fills from JSON whose keys match the
 * @SerializedName values, and carries it between activities as a Parcelable. CompanyActivity takes
 * it out of an intent extra and reads the name, title, description, image URL, random number and
 * generation ID. The parcel constructor and writeToParcel must handle the fields in the same
 * order, since a Parcel stores values by position, not by name. Many fields have no accessor and
 * move only through JSON and the parcel.
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CompanyDetails implements Parcelable {

    @SerializedName("BlogDefault")
    private String BlogDefault;

    @SerializedName("UserID")
    private String UserID;

    /**
     * CompanyActivity either appends this to the image_path resource or strips it down to its last
     * path segment, depending on app_type.
     */
    @SerializedName("ImageUrl")
    private String ImageUrl;

    @SerializedName("type")
    private String type;

    @SerializedName("ExpireDate")
    private String ExpireDate;

    @SerializedName("LogoUrl")
    private String LogoUrl;

    @SerializedName("Mobile")
    private String Mobile;

    @SerializedName("ViewCount")
    private String ViewCount;

    @SerializedName("Latitude")
    private String Latitude;

    @SerializedName("AdminCheck")
    private String AdminCheck;

    @SerializedName("MainCategoryID")
    private String MainCategoryID;

    /**
     * Concatenated directly before GenerationID, with no separator, to form the file name of the
     * share link in CompanyActivity.
     */
    @SerializedName("RandomNumber")
    private String RandomNumber;

    @SerializedName("Score")
    private String Score;

    @SerializedName("Tel")
    private String Tel;

    @SerializedName("AddedDate")
    private String AddedDate;

    /**
     * An empty or null value makes CompanyActivity hide the description card.
     */
    @SerializedName("Description")
    private String Description;

    @SerializedName("SubCategoryID")
    private String SubCategoryID;

    @SerializedName("CompanyID")
    private String CompanyID;

    @SerializedName("EnableApplication")
    private String EnableApplication;

    @SerializedName("Domain")
    private String Domain;

    @SerializedName("Website")
    private String Website;

    @SerializedName("Fax")
    private String Fax;

    @SerializedName("CompanyName")
    private String CompanyName;

    @SerializedName("xmlns")
    private String xmlns;

    @SerializedName("ZipCode")
    private String ZipCode;

    @SerializedName("Title")
    private String Title;

    @SerializedName("IsApproved")
    private String IsApproved;

    @SerializedName("Email")
    private String Email;

    @SerializedName("StateID")
    private String StateID;

    @SerializedName("CategoryID")
    private String CategoryID;

    @SerializedName("Address")
    private String Address;

    @SerializedName("IndustryID")
    private String IndustryID;

    @SerializedName("Language")
    private String Language;

    @SerializedName("Longitude")
    private String Longitude;

    @SerializedName("UpdateDate")
    private String UpdateDate;

    @SerializedName("GenerationID")
    private String GenerationID;

    @SerializedName("CountyID")
    private String CountyID;

    @SerializedName("Abstract")
    private String Abstract;

    /**
     * Accessors cover only some fields. Setter-only fields such as UserID, AdminCheck and
     * CompanyID cannot be read back by other classes, and getter-only ones such as MainCategoryID
     * and CountyID are filled only by Gson or the parcel.
     */
    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String ImageUrl) {
        this.ImageUrl = ImageUrl;
    }

    public String getType() {
        return type;

    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String Latitude) {
        this.Latitude = Latitude;
    }

    public void setAdminCheck(String AdminCheck) {
        this.AdminCheck = AdminCheck;
    }

    public String getMainCategoryID() {
        return MainCategoryID;
    }

    public String getRandomNumber() {
        return RandomNumber;
    }

    public void setRandomNumber(String RandomNumber) {
        this.RandomNumber = RandomNumber;
    }

    public void setScore(String Score) {
        this.Score = Score;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String Tel) {
        this.Tel = Tel;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setCompanyID(String CompanyID) {
        this.CompanyID = CompanyID;
    }
    public String getWebsite() {
        return Website;
    }

    public void setWebsite(String Website) {
        this.Website = Website;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String Fax) {
        this.Fax = Fax;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String CompanyName) {
        this.CompanyName = CompanyName;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public void setZipCode(String ZipCode) {
        this.ZipCode = ZipCode;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setIsApproved(String IsApproved) {
        this.IsApproved = IsApproved;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getStateID() {
        return StateID;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getIndustryID() {
        return IndustryID;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String Longitude) {
        this.Longitude = Longitude;
    }

    public void setUpdateDate(String UpdateDate) {
        this.UpdateDate = UpdateDate;
    }

    public String getGenerationID() {
        return GenerationID;
    }

    public void setGenerationID(String GenerationID) {
        this.GenerationID = GenerationID;
    }

    public String getCountyID() {
        return CountyID;
    }

    /**
     * Leaves every field null until Gson or the setters fill it; Gson can use this no-argument
     * constructor to create instances.
     */
    public CompanyDetails() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go into both
     * methods at the same position, because one mismatch shifts every later value into the wrong
     * field. A null written with writeString comes back as null.
     */
    protected CompanyDetails(Parcel in) {
        BlogDefault = in.readString();
        UserID = in.readString();
        ImageUrl = in.readString();
        type = in.readString();
        ExpireDate = in.readString();
        LogoUrl = in.readString();
        Mobile = in.readString();
        ViewCount = in.readString();
        Latitude = in.readString();
        AdminCheck = in.readString();
        MainCategoryID = in.readString();
        RandomNumber = in.readString();
        Score = in.readString();
        Tel = in.readString();
        AddedDate = in.readString();
        Description = in.readString();
        SubCategoryID = in.readString();
        CompanyID = in.readString();
        EnableApplication = in.readString();
        Domain = in.readString();
        Website = in.readString();
        Fax = in.readString();
        CompanyName = in.readString();
        xmlns = in.readString();
        ZipCode = in.readString();
        Title = in.readString();
        IsApproved = in.readString();
        Email = in.readString();
        StateID = in.readString();
        CategoryID = in.readString();
        Address = in.readString();
        IndustryID = in.readString();
        Language = in.readString();
        Longitude = in.readString();
        UpdateDate = in.readString();
        GenerationID = in.readString();
        CountyID = in.readString();
        Abstract = in.readString();
    }

    /**
     * Zero states that the parcel holds no file descriptors, which fits a record made only of
     * strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored: every field is always written as a plain string, whatever the write
     * context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(BlogDefault);
        dest.writeString(UserID);
        dest.writeString(ImageUrl);
        dest.writeString(type);
        dest.writeString(ExpireDate);
        dest.writeString(LogoUrl);
        dest.writeString(Mobile);
        dest.writeString(ViewCount);
        dest.writeString(Latitude);
        dest.writeString(AdminCheck);
        dest.writeString(MainCategoryID);
        dest.writeString(RandomNumber);
        dest.writeString(Score);
        dest.writeString(Tel);
        dest.writeString(AddedDate);
        dest.writeString(Description);
        dest.writeString(SubCategoryID);
        dest.writeString(CompanyID);
        dest.writeString(EnableApplication);
        dest.writeString(Domain);
        dest.writeString(Website);
        dest.writeString(Fax);
        dest.writeString(CompanyName);
        dest.writeString(xmlns);
        dest.writeString(ZipCode);
        dest.writeString(Title);
        dest.writeString(IsApproved);
        dest.writeString(Email);
        dest.writeString(StateID);
        dest.writeString(CategoryID);
        dest.writeString(Address);
        dest.writeString(IndustryID);
        dest.writeString(Language);
        dest.writeString(Longitude);
        dest.writeString(UpdateDate);
        dest.writeString(GenerationID);
        dest.writeString(CountyID);
        dest.writeString(Abstract);
    }

    /**
     * Android looks this field up by the name CREATOR when rebuilding the object, for example in
     * getParcelableExtra. createFromParcel delegates to the parcel constructor, and newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<CompanyDetails> CREATOR = new Parcelable.Creator<CompanyDetails>() {

        @Override
        public final CompanyDetails createFromParcel(final Parcel parcel) {
            return new CompanyDetails(parcel);
        }

        @Override
        public final CompanyDetails[] newArray(final int size) {
            return new CompanyDetails[size];
        }
    };
}
