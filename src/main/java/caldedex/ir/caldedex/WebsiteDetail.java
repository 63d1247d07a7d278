/*
 * Gson model of the website detail returned by the AboutUs service call, each field bound to its
 * JSON key by SerializedName. AboutUsCallback reads only getAboutUs, the HTML fragment placed into
 * the about page. The other fields are filled during parsing but are reachable only through
 * toString. All fields are strings and stay null when their key is missing.
 */
package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

public class WebsiteDetail {
    @SerializedName("Description")
    private String Description;

    /**
     * Raw HTML; if the key is absent this is null and string concatenation in the callback turns
     * it into the text "null".
     */
    @SerializedName("AboutUs")
    private String AboutUs;

    @SerializedName("LogoUrl")
    private String LogoUrl;

    @SerializedName("BannerUrl")
    private String BannerUrl;

    @SerializedName("Language")
    private String Language;

    @SerializedName("Title")
    private String Title;

    @SerializedName("Tel")
    private String Tel;

    @SerializedName("Address")
    private String Address;

    @SerializedName("Email")
    private String Email;

    @SerializedName("Fax")
    private String Fax;

    @SerializedName("Domain")
    private String Domain;

    @SerializedName("WebsiteName")
    private String WebsiteName;

    @SerializedName("ID")
    private String ID;

    @SerializedName("ImageUrl")
    private String ImageUrl;

    public String getAboutUs() {
        return AboutUs;
    }

    @Override
    public String toString() {
        // Prints fields in a different order from their declarations, with nulls shown as "null".
        return "ClassPojo [Description = " + Description + ", Domain = " + Domain + ", AboutUs = " + AboutUs + ", Fax = " + Fax + ", ImageUrl = " + ImageUrl + ", BannerUrl = " + BannerUrl + ", Title = " + Title + ", Email = " + Email + ", Address = " + Address + ", LogoUrl = " + LogoUrl + ", ID = " + ID + ", Language = " + Language + ", WebsiteName = " + WebsiteName + ", Tel = " + Tel + "]";
    }
}
