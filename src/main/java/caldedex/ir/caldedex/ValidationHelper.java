/*
 * Small input checks: null-or-empty strings, and spinners where position 0 counts as no choice.
 */
package caldedex.ir.caldedex;

import android.text.TextUtils;

public class ValidationHelper {
    public boolean isNullOrEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public boolean isValidSpinner(RtlMaterialSpinner spi) {
        return spi.getSelectedItemPosition() != 0;
    }
}
