/*
 * Callback for a click on a category item, passing the item and a type string.
 */
package caldedex.ir.caldedex;

public interface CategoryItemClick {
    void onClick(CategoryList categoryList, String type);
}
