/*
 * Reads category data from a bundled SQLite database through SQLiteAssetHelper and turns rows into
 * CategoryList items. Three tables form a tree: maincategory rows are roots, category rows point
 * to a maincategory through ParentID, and subcategory rows point to a category the same way.
 * getmaincategory and getlist return one level of a table, optionally preceded by a separator item
 * whose ID and ParentID are "-1". getItemByID fetches a single row, and SearchCategory matches
 * titles across all three tables and builds breadcrumb titles joined by " --> ".
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class MyDatabase extends SQLiteAssetHelper {

    public MyDatabase(Context context){
        // SQLiteAssetHelper opens "novin.db" shipped in the app's assets; the 4 is the schema
        // version it compares with the installed copy to decide whether to upgrade.
        super(context,"novin.db",null,4);
    }

    /**
     * Returns every row of the given table in the order SQLite yields them, since no sort is set.
     * A non-empty separatorTitle puts a header item first whose ID and ParentID are "-1", which
     * lets callers tell it from real rows. The table name is used directly, so the table must
     * exist and have ID, Title and ParentID columns.
     */
    public ArrayList<CategoryList> getmaincategory(String strTableName,String separatorTitle) {

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        ArrayList<CategoryList> category = new ArrayList<>();
        if (!TextUtils.isEmpty(separatorTitle))
            category.add(new CategoryList(separatorTitle,strTableName,"-1","-1"));

        qb.setTables(strTableName);
        Cursor cursor = qb.query(db,null,null,null,null,null,null);
        // moveToFirst returns false on an empty table, so the loop is skipped and only the
        // optional separator is returned.
        if (cursor.moveToFirst())
        {
            while(!cursor.isAfterLast())
            {
                CategoryList item = new CategoryList();
                item.setID(cursor.getString(cursor.getColumnIndex("ID")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                item.setParentID(cursor.getString(cursor.getColumnIndex("ParentID")));
                item.setTableName(strTableName);
                category.add(item);
                cursor.moveToNext();

            }
        }
        cursor.close();
        return category;
    }

    /**
     * Returns the rows of one table whose ParentID equals parent, which is bound as a query
     * argument. When no separatorTitle is given and the table is "industry", a fixed placeholder
     * item with ID "-1" is put first instead, so that list always begins with it.
     */
    public ArrayList<CategoryList> getlist(String parent, String strTableName,String separatorTitle) {

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        ArrayList<CategoryList> category = new ArrayList<>();
        if (!TextUtils.isEmpty(separatorTitle))
            category.add(new CategoryList(separatorTitle, strTableName, "-1", "-1"));
        else if (strTableName.equals("industry"))
            category.add(new CategoryList("خارج از شهرک ها و نواحی صنعتی", strTableName, "-1", "-1"));

        qb.setTables(strTableName);
        Cursor cursor = qb.query(db,null,"ParentID=?",new String[]{String.valueOf(parent)},null,null,null);
        if (cursor.moveToFirst())
        {
            while(!cursor.isAfterLast())
            {
                CategoryList item = new CategoryList();
                item.setID(cursor.getString(cursor.getColumnIndex("ID")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                item.setParentID(cursor.getString(cursor.getColumnIndex("ParentID")));
                item.setTableName(strTableName);
                category.add(item);
                cursor.moveToNext();

            }
        }
        cursor.close();
        return category;
    }

    /**
     * Looks up one row by ID. If no row matches, or more than one does, the result is an empty
     * CategoryList with nothing set rather than null. Null comes back only when the query throws,
     * for example on an unknown table, and the finally block closes the cursor on both paths.
     */
    public CategoryList getItemByID(String id, String tablename){
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            CategoryList item = new CategoryList();

            qb.setTables(tablename);
            cursor = qb.query(db,null,"ID=?",new String[]{String.valueOf(id)},null,null,null);
            if (cursor.getCount()==1)
            {
                cursor.moveToFirst();
                item.setID(cursor.getString(cursor.getColumnIndex("ID")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                item.setParentID(cursor.getString(cursor.getColumnIndex("ParentID")));
                item.setTableName(tablename);
            }
            return item;

        }catch (Exception ex){
            return null;
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Searches titles in maincategory, category and subcategory, in that order, and returns all
     * hits in one list. Main and category titles are matched in Java with String.contains, which
     * is case-sensitive. Subcategory titles are matched in SQL with LIKE, which SQLite treats as
     * case-insensitive for ASCII letters only. An empty keyword matches every row.
     */
    public ArrayList<CategoryList> SearchCategory(String keyword){

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        ArrayList<CategoryList> list = new ArrayList<>();
        qb.setTables("maincategory");
        // This full maincategory cursor stays open to the end because it is rescanned later to
        // find parent titles for category and subcategory hits.
        Cursor cursor = qb.query(db,null,null,null,null,null,null);
        if (cursor.moveToFirst())
        {
            while(!cursor.isAfterLast())
            {
                String title = cursor.getString(cursor.getColumnIndex("Title"));
                if (title.contains(keyword))
                {
                    CategoryList item = new CategoryList();
                    item.setID(cursor.getString(cursor.getColumnIndex("ID")));
                    item.setTitle(title);
                    item.setParentID(cursor.getString(cursor.getColumnIndex("ParentID")));
                    item.setTableName("maincategory");
                    list.add(item);

                }
                cursor.moveToNext();

            }
        }

        qb.setTables("category");
        Cursor cursorCategory = qb.query(db,null,null,null,null,null,null);

        if (cursorCategory.moveToFirst())
        {
            while(!cursorCategory.isAfterLast())
            {
                String title = cursorCategory.getString(cursorCategory.getColumnIndex("Title"));
                // For a category hit, maincategory is scanned for the row whose ID equals this
                // ParentID. A category "Bolts" under main "Metal" thus gets the title "Metal -->
                // Bolts"; with no matching parent the title stays unset.
                if (title.contains(keyword))
                {

                    CategoryList item = new CategoryList();
                    item.setID(cursorCategory.getString(cursorCategory.getColumnIndex("ID")));
                    item.setParentID(cursorCategory.getString(cursorCategory.getColumnIndex("ParentID")));

                    if (cursor.moveToFirst())
                    {
                        while(!cursor.isAfterLast())
                        {
                            if (item.getParentID().equals(cursor.getString(cursor.getColumnIndex("ID"))))
                                item.setTitle(cursor.getString(cursor.getColumnIndex("Title"))+" --> "+title);

                            cursor.moveToNext();
                        }
                    }

                    item.setTableName("category");
                    list.add(item);
                }
                cursorCategory.moveToNext();
            }
        }

        qb.setTables("subcategory");
        // The keyword is bound inside %…%, so the keyword "pipe" matches any subcategory title
        // that contains it.
        Cursor cursorSub = qb.query(db,null,"Title LIKE ?",new String[]{"%"+keyword+"%"},null,null,null);

        if (cursorSub.moveToFirst())
        {
            while(!cursorSub.isAfterLast())
            {

                CategoryList item = new CategoryList();
                item.setID(cursorSub.getString(cursorSub.getColumnIndex("ID")));
                item.setParentID(cursorSub.getString(cursorSub.getColumnIndex("ParentID")));
                // For each subcategory hit, the category cursor is walked to find its parent, and
                // for that parent the maincategory cursor is walked to find the grandparent,
                // giving "Main --> Category --> Sub". The item is added only when the category
                // table has at least one row, and it is added untitled if no parent matches.
                if (cursorCategory.moveToFirst())
                {
                    while(!cursorCategory.isAfterLast())
                    {

                        if (item.getParentID().equals(cursorCategory.getString(cursorCategory.getColumnIndex("ID"))))
                        {
                            String categoryTitle = cursorCategory.getString(cursorCategory.getColumnIndex("Title"));
                            if (cursor.moveToFirst())
                            {
                                while(!cursor.isAfterLast())
                                {

                                    if (cursorCategory.getString(cursorCategory.getColumnIndex("ParentID")).equals(cursor.getString(cursor.getColumnIndex("ID"))))
                                    {
                                        String maintitle = cursor.getString(cursor.getColumnIndex("Title"));
                                        item.setTitle(maintitle + " --> "+ categoryTitle + " --> "+ cursorSub.getString(cursorSub.getColumnIndex("Title")));
                                    }

                                    cursor.moveToNext();
                                }
                            }
                        }
                        cursorCategory.moveToNext();
                    }
                    item.setTableName("subcategory");
                    list.add(item);
                }
                cursorSub.moveToNext();
            }
        }
        // The three cursors are closed only here, after the nested scans, because each stage
        // reuses the cursors of the earlier ones.
        cursor.close();
        cursorCategory.close();
        cursorSub.close();
        return list;
    }
}
