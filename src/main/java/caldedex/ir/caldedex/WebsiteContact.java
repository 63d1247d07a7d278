/*
 * Gson model for one contact record: each field is bound to its JSON key by SerializedName, mostly
 * capitalized keys plus lowercase "xmlns" and "domain". All values are strings, including
 * Latitude, Longitude, ContactID and Priority, so callers must parse any numbers themselves. There
 * are no setters or constructor, so instances are filled only by reflection, and keys missing from
 * the payload leave their fields null. Eight fields have getters; the rest are visible only
 * through toString.
 */
package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

public class WebsiteContact {
    @SerializedName("Website")
    private String Website;

    @SerializedName("Type")
    private String Type;

    @SerializedName("Fax")
    private String Fax;

    @SerializedName("Other")
    private String Other;

    @SerializedName("xmlns")
    private String xmlns;

    @SerializedName("ZipCode")
    private String ZipCode;

    @SerializedName("Priority")
    private String Priority;

    @SerializedName("Plaque")
    private String Plaque;

    @SerializedName("County")
    private String County;

    @SerializedName("State")
    private String State;

    @SerializedName("Email")
    private String Email;

    @SerializedName("Address")
    private String Address;

    @SerializedName("ContactID")
    private String ContactID;

    @SerializedName("domain")
    private String domain;

    /**
     * Kept as text; a caller needing a coordinate must parse it and handle null when the key is
     * absent.
     */
    @SerializedName("Latitude")
    private String Latitude;

    @SerializedName("Longitude")
    private String Longitude;

    @SerializedName("Language")
    private String Language;

    @SerializedName("RandomNumber")
    private String RandomNumber;

    @SerializedName("Tel")
    private String Tel;

    public String getWebsite() {
        return Website;
    }

    public String getFax() {
        return Fax;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public String getEmail() {
        return Email;
    }

    public String getAddress() {
        return Address;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getTel() {
        return Tel;
    }

    @Override
    public String toString() {
        // Lists every field, including those without getters; null fields print as "null", and the
        // label is "ClassPojo" rather than the class name.
        return "ClassPojo [Website = " + Website + ", Type = " + Type + ", Fax = " + Fax + ", Other = " + Other + ", xmlns = " + xmlns + ", ZipCode = " + ZipCode + ", Priority = " + Priority + ", Plaque = " + Plaque + ", County = " + County + ", State = " + State + ", Email = " + Email + ", Address = " + Address + ", ContactID = " + ContactID + ", domain = " + domain + ", Latitude = " + Latitude + ", Longitude = " + Longitude + ", Language = " + Language + ", RandomNumber = " + RandomNumber + ", Tel = " + Tel + "]";
    }
}
