/*
 * Registers an AppGlideModule subclass so Glide generates its app-level API.
 */
package caldedex.ir.caldedex;

import com.bumptech.glide.module.AppGlideModule;

public class CustomGlideModule extends AppGlideModule {
}
