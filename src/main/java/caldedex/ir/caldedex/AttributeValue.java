/*
 * Gson model for one attribute and its chosen value, mapping JSON keys to fields that are only
 * read through getters.
 */
package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

public class AttributeValue {
    @SerializedName("AttributeID")
    private String AttributeID;
    @SerializedName("AttributeName")
    private String AttributeName;
    @SerializedName("ValueID")
    private String ValueID;
    @SerializedName("ValueName")
    private String ValueName;
    /**
     * The JSON key is "Seleted" as written, and getSelected reads this field; it stays false when
     * the key is absent.
     */
    @SerializedName("Seleted")
    private boolean Seleted;

    public boolean getSelected() {
        return Seleted;
    }

    public String getAttributeName() {
        return AttributeName;
    }

    public String getValueID() {
        return ValueID;
    }

    public String getValueName() {
        return ValueName;
    }

    public String getAttributeID() {
        return AttributeID;
    }
}
