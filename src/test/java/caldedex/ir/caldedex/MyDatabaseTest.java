/*
 * Checks MyDatabase queries on the application context: listing a parent's children behind a
 * leading -1 entry, looking up one row by id and table, and searching category names across
 * levels.
 */
package caldedex.ir.caldedex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {
    private final MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void listsChildrenWithSeparatorOrIndustryDefault() {
        // The list starts with a -1 entry, followed by children such as 11, and each child carries
        // the table it came from.
        ArrayList<CategoryList> counties = db.getlist("1", "tbcounty", "همه");
        assertEquals(3, counties.size());
        assertEquals("-1", counties.get(0).getID());
        assertEquals("11", counties.get(1).getID());
        assertEquals("tbcounty", counties.get(1).getTableName());
        // The industry table still gets a leading -1 entry with an empty label, so one child plus
        // that entry make 2.
        ArrayList<CategoryList> industries = db.getlist("11", "industry", "");
        assertEquals(2, industries.size());
        assertEquals("-1", industries.get(0).getID());
        assertEquals("111", industries.get(1).getID());
    }

    @Test
    public void findsItemById() {
        CategoryList item = db.getItemByID("20", "category");
        assertEquals("مواد غذایی", item.getTitle());
        assertEquals("2", item.getParentID());
        // An unknown id yields an item whose ID is null, not a null item, so callers must check
        // the ID.
        assertEquals(null, db.getItemByID("999", "category").getID());
    }

    @Test
    public void searchNamesEachLevelWithItsParents() {
        ArrayList<CategoryList> found = db.SearchCategory("لبنیات");
        assertEquals(1, found.size());
        assertEquals("subcategory", found.get(0).getTableName());
        // A match is titled with its ancestors joined by " --> ", top level first, and tagged with
        // the table of the level it matched.
        assertEquals("تولیدی --> مواد غذایی --> لبنیات", found.get(0).getTitle());
        found = db.SearchCategory("رستوران");
        assertEquals(1, found.size());
        assertEquals("خدمات --> رستوران", found.get(0).getTitle());
    }
}
