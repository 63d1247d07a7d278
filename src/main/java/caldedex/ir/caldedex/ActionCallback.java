/*
 * One-method callback that delivers a String value with its int position.
 */
package caldedex.ir.caldedex;

public interface ActionCallback
{
    void onClick(String val, int pos);
}
