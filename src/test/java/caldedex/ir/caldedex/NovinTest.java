/*
 * Checks the Novin helpers one at a time: parsing category XML into three levels, counting days to
 * an expiry date, MD5 hex digests, the 31 second request throttle kept in shared preferences, and
 * mapping response codes to message strings. XML written as strings is fed in through a proxy that
 * presents itself as a resource parser.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ir.caldedex.appbuilder.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NovinTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * GetWebsiteCategory takes an XmlResourceParser, so the string-backed pull parser is wrapped
     * in a dynamic proxy; close is answered with null because the pull parser has no such method
     * to forward to, and every other call is passed to it by reflection.
     */
    private static XmlResourceParser parserOf(String xml) throws Exception {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return (XmlResourceParser) Proxy.newProxyInstance(NovinTest.class.getClassLoader(),
                new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> {
                    if (method.getName().equals("close")) {
                        return null;
                    }
                    return method.invoke(parser, args);
                });
    }

    @Test
    public void websiteCategoriesHaveThreeLevels() throws Exception {
        // The bundled maincategory resource parses to two entries.
        assertEquals(2, Novin.GetWebsiteCategory(context.getResources().getXml(R.xml.maincategory)).size());
        // The level follows from ci and si: both -1 gives a maincategory item with parent -1 and
        // id mi, ci set with si -1 gives a category under mi, and both set gives a subcategory
        // under ci.
        ArrayList<CategoryList> list = Novin.GetWebsiteCategory(parserOf("<items>"
                + "<item><mi>1</mi><wn>a</wn><ci>-1</ci><si>-1</si></item>"
                + "<item><mi>1</mi><wn>b</wn><ci>10</ci><si>-1</si></item>"
                + "<item><mi>1</mi><wn>c</wn><ci>10</ci><si>100</si></item></items>"));
        CategoryList main = list.get(0);
        CategoryList category = list.get(1);
        CategoryList sub = list.get(2);
        assertEquals("maincategory", main.getTableName());
        assertEquals("-1", main.getParentID());
        assertEquals("1", main.getID());
        assertEquals("category", category.getTableName());
        assertEquals("1", category.getParentID());
        assertEquals("10", category.getID());
        assertEquals("subcategory", sub.getTableName());
        assertEquals("10", sub.getParentID());
        assertEquals("100", sub.getID());
    }

    @Test
    public void malformedCategoryItems() throws Exception {
        // An mi tag outside any item makes the whole result null, not an empty list.
        assertNull(Novin.GetWebsiteCategory(parserOf("<items><mi>1</mi><item></item></items>")));
        // A ci of -1 with si set matches no level, so the item is still listed but has a null ID.
        ArrayList<CategoryList> list = Novin.GetWebsiteCategory(parserOf(
                "<items><item><mi>1</mi><wn>x</wn><ci>-1</ci><si>5</si></item></items>"));
        assertEquals(1, list.size());
        assertNull(list.get(0).getID());
    }

    @Test
    public void expireDateCountsWholeDays() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        long day = 24L * 60 * 60 * 1000;
        // A date ten days ahead parses to its midnight, a little under ten whole days from now, so
        // the count is 9; the English locale keeps the digits ASCII.
        assertEquals(9, Novin.checkExpireDate(format.format(new Date(System.currentTimeMillis() + 10 * day))));
        assertTrue(Novin.checkExpireDate(format.format(new Date(System.currentTimeMillis() - 3 * day))) < 0);
        // Text that does not parse returns 1000.
        assertEquals(1000, Novin.checkExpireDate("not a date"));
    }

    @Test
    public void md5IsLowercaseHex() {
        // Digests are 32 lowercase hex characters, and the empty input still yields a digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Novin.MD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Novin.MD5(""));
    }

    @Test
    public void requestsAreThrottledFor31Seconds() {
        // The first call stores the time and allows the request; an immediate second call is
        // refused.
        assertTrue(Novin.GetRequestTime(context));
        assertFalse(Novin.GetRequestTime(context));
        long last = context.getSharedPreferences("Prefs", 0).getLong("requestTime", 0);
        // Moving the stored time back 31001 ms, just past 31 seconds, allows the next request;
        // commit writes synchronously, so the following read sees the change.
        context.getSharedPreferences("Prefs", 0).edit().putLong("requestTime", last - 31001).commit();
        assertTrue(Novin.GetRequestTime(context));
    }

    @Test
    public void responseMessagesByCode() {
        // String codes and int status codes have separate overloads; unmapped codes such as 7 and
        // 400 give an empty string, and status 200 shares message_3 with code 3.
        assertEquals(context.getString(R.string.message_3), Novin.GetResponseMessage("3", context));
        assertEquals(context.getString(R.string.message_6), Novin.GetResponseMessage("6", context));
        assertEquals("", Novin.GetResponseMessage("7", context));
        assertEquals(context.getString(R.string.message_3), Novin.GetResponseMessage(200, context));
        assertEquals(context.getString(R.string.message_0), Novin.GetResponseMessage(401, context));
        assertEquals("", Novin.GetResponseMessage(400, context));
    }
}
