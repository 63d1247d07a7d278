/*
 * Gson maps the JSON keys ErrorBody and ErrorType onto these two strings.
 */
package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

public class Error_m {

    @SerializedName("ErrorBody")
    String ErrorBody;
    @SerializedName("ErrorType")
    String ErrorType;
}
