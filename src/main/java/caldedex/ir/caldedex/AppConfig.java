/*
 * Holds application configuration values as strings and can be passed between Android components
 * as a Parcelable. writeToParcel writes each of the 16 fields in a fixed order. The Parcel
 * constructor reads them back in exactly that order, and CREATOR uses it to rebuild instances.
 * Only some fields have getters or setters.
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

public class AppConfig implements Parcelable {

    /**
     * Every field is a String, and no value is converted or checked in this class.
     */
    private String Description, ExpireDate, GenerationID, IsApproved, AppType, ApplicationID, EnableApplication, AddedDate, UpdateDate, VersionCode, DownloadLink, xmlns, BuildCount, VersionName, Id, TemplateID;

    public String getDownloadLink() {
        return DownloadLink;
    }

    public void setDownloadLink(String value) {
        this.DownloadLink = value;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String value) {
        this.Description = value;
    }

    public String getExpireDate() {
        return ExpireDate;
    }

    public void setExpireDate(String value) {
        this.ExpireDate = value;
    }

    public void setEnableApplication(String value) {
        this.EnableApplication = value;
    }

    public void setGenerationID(String value) {
        this.GenerationID = value;
    }

    public String getIsApproved() {
        return IsApproved;
    }

    public void setIsApproved(String value) {
        this.IsApproved = value;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(String value) {
        this.VersionCode = value;
    }

    public void setAppType(String value) {
        this.AppType = value;
    }

    public AppConfig() {

    }

    /**
     * Reads must follow writeToParcel's order exactly. A new field must go into the same position
     * in both methods, or every later value shifts into the wrong field.
     */
    protected AppConfig(Parcel in) {
        DownloadLink = in.readString();
        Description = in.readString();
        ExpireDate = in.readString();
        EnableApplication = in.readString();
        GenerationID = in.readString();
        IsApproved = in.readString();
        AddedDate = in.readString();
        UpdateDate = in.readString();
        VersionCode = in.readString();
        xmlns = in.readString();
        BuildCount = in.readString();
        VersionName = in.readString();
        Id = in.readString();
        ApplicationID = in.readString();
        AppType = in.readString();
        TemplateID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DownloadLink);
        dest.writeString(Description);
        dest.writeString(ExpireDate);
        dest.writeString(EnableApplication);
        dest.writeString(GenerationID);
        dest.writeString(IsApproved);
        dest.writeString(AddedDate);
        dest.writeString(UpdateDate);
        dest.writeString(VersionCode);
        dest.writeString(xmlns);
        dest.writeString(BuildCount);
        dest.writeString(VersionName);
        dest.writeString(Id);
        dest.writeString(ApplicationID);
        dest.writeString(AppType);
        dest.writeString(TemplateID);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild AppConfig objects and arrays from a Parcel, through the
     * protected constructor above.
     */
    public static final Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
        @Override
        public final AppConfig createFromParcel(Parcel in) {
            return new AppConfig(in);
        }

        @Override
        public final AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };
}
