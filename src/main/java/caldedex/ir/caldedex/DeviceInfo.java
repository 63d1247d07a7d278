/*
 * Declares an empty class with no fields or methods.
 */
package caldedex.ir.caldedex;

public class DeviceInfo {
}
