/*
 * Checks the business screen against the server started by ServerTestSupport. It covers the
 * screen's title and slider, the screen each fixed list row opens, how search results returned
 * from the filter screen appear in the list or open, and the retry message shown when the server
 * is unreachable. Each test builds a ListActivity and reads the intents it starts through the
 * inherited helpers.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.caldedex.appbuilder.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ListActivityTest extends ServerTestSupport {

    /**
     * The id extra picks the business and rn is sent as 12; the wait ends once the activity has
     * stored its loaded page, so callers can read the list and the slider.
     */
    private ListActivity open(int id) throws Exception {
        Intent intent = new Intent(app, ListActivity.class).putExtra("id", id).putExtra("rn", 12);
        final ListActivity page = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        waitUntil(() -> page.page != null);
        return page;
    }

    private Intent click(ListActivity page, int position) {
        ListView list = page.findViewById(R.id.list);
        // A null view is passed and the row position doubles as its id; the next started intent is
        // returned so each row can be checked by its extras.
        list.performItemClick(null, position, position);
        return nextStarted();
    }

    @Test
    public void showsTheBusinessAndOpensEachScreen() throws Exception {
        // Element 0 of the seeded record is the business id as text, parsed for the id extra
        // below.
        String[] business = seedBusiness("09123333333", "نانوایی سنگک");
        ListActivity page = open(Integer.parseInt(business[0]));
        assertEquals("نانوایی سنگک", page.getSupportActionBar().getTitle().toString());
        assertEquals(1, ((ViewPager) page.findViewById(R.id.slider)).getAdapter().getCount());

        // Rows 0 to 8 are fixed entries: 0 company card, 1 products, 2 and 3 galleries, 4
        // managers, 5 and 6 web pages, 7 contact form and 8 search.
        assertEquals("نانوایی سنگک", ((CompanyDetails) click(page, 0).getParcelableExtra("contact")).getCompanyName());
        assertEquals(2, click(page, 1).getParcelableArrayListExtra("productlist").size());
        Intent gallery = click(page, 2);
        assertEquals("2", gallery.getStringExtra("galleryID"));
        assertEquals(3, gallery.getParcelableArrayListExtra("imagelist").size());
        assertEquals("3", click(page, 3).getStringExtra("galleryID"));
        assertEquals(1, click(page, 4).getParcelableArrayListExtra("managerlist").size());
        assertEquals("aboutus", click(page, 5).getStringExtra("pageName"));
        assertEquals("appterms", click(page, 6).getStringExtra("pageName"));
        assertEquals(ContactFormActivity.class.getName(), click(page, 7).getComponent().getClassName());
        Intent search = click(page, 8);
        assertEquals("product", search.getStringExtra("target"));
        // Row 8 starts the filter screen for a result, so the request is also recorded on the
        // activity's shadow with request code 1, the code receiveResult replays in the next test.
        assertEquals(1, shadowOf(page).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void searchResultsOpenTheirDetails() throws Exception {
        ListActivity page = open(1);
        Intent filter = new Intent().putExtra("maincategory", "1").putExtra("category", "10").putExtra("subcategory", "100")
                .putExtra("provinceID", "-1").putExtra("cityID", "-1").putExtra("industryID", "-1").putExtra("searchText", "کافه نمونه");
        // receiveResult replays the filter screen returning code 1; with target ad the results are
        // added to the list, so the nine fixed rows plus one ad make 10 and the ad sits at
        // position 9.
        shadowOf(page).receiveResult(click(page, 8), 1, new Intent(filter).putExtra("target", "ad"));
        final ListView list = page.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("فروش ویژه کافه نمونه", list.getAdapter().getItem(9));
        Intent ad = click(page, 9);
        assertEquals(AdDetailsActivity.class.getName(), ad.getComponent().getClassName());
        assertNotNull(ad.getStringExtra("id"));

        shadowOf(page).receiveResult(click(page, 8), 1,
                new Intent(filter).putExtra("target", "product").putExtra("searchText", "ساندویچ"));
        // A product search opens ProductsActivity instead of changing the list; peek waits for
        // that start without removing it, so nextStarted can still take it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent products = nextStarted();
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("ساندویچ", ((ProductsList) products.getParcelableArrayListExtra("productlist").get(0)).getProductName());
    }

    @Test
    public void offersRetryWhenTheServerIsUnreachable() throws Exception {
        // The finally block restores reachability so that later tests get answers again even if
        // the wait fails.
        server.setReachable(false);
        try {
            // No extras are given, so the activity starts without a business id.
            final ListActivity page = Robolectric.buildActivity(ListActivity.class).setup().get();
            waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.message)));
        } finally {
            server.setReachable(true);
        }
    }
}
