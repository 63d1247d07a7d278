/*
 * Gson model exposing the ServicePrice string read from the JSON key ServicePrice.
 */
package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

public class NtService {
    @SerializedName("ServicePrice")
    private String ServicePrice;


    public String getServicePrice() {
        return ServicePrice;
    }

}
