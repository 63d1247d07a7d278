/*
 * Lets the user pick an item from a tree of up to three levels, either categories or a state,
 * county and industry location, and returns the chosen path to the caller as the extras "level1",
 * "level2" and "level3" with result code 1. onCreate builds the top list from the "type" extra,
 * using either the bundled XML or MyDatabase, and gives it to a CategoryListAdapter. The adapter
 * drills down in place and reports each click through onClick. onClick records the chosen item of
 * each level and the depth in level, and finishes when an item with id "-1" is chosen, when a
 * third-level item is chosen, or when the last level allowed by deep is reached. onBackPressed
 * uses the same fields to step back one level.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

/**
 * The adapter calls onClick with a state string equal to the clicked row's table name, so the
 * strings tested here must match the table names it checks.
 */
public class CategoryListActivity extends AppCompatActivity implements CategoryItemClick {
    EditText searchEditText;
    /**
     * The top-level list built in onCreate. An emptied search box and a back press to the first
     * level show it again.
     */
    ArrayList<CategoryList> categoryArray = null;
    RecyclerView recyclerView;
    /**
     * mainCat, _cat and subCat hold the chosen item of the first, second and third level; they
     * become the level1, level2 and level3 extras of the result.
     */
    CategoryList mainCat = null;
    CategoryList _cat = null, subCat = null;
    CategoryList CurrentCategory = null;
    String type;
    CategoryListAdapter categoryListAdapter;
    MyDatabase db;
    Context context;
    /**
     * level starts at 1, rises on each click and falls on each back press. deep is the number of
     * levels the caller wants, taken from the "deep" extra.
     */
    int provinceID, cityID, industryID, level = 1, deep = 3;
    String defulatText;

    /**
     * Set when the caller passes a "default" extra at all. The lists then get a leading entry with
     * id "-1" that ends the selection at that level.
     */
    boolean addDefaultText = false;


    /**
     * The adapter calls this before it swaps in the next level's list, so level has already
     * counted the level the click leads to.
     */
    @Override
    public void onClick(CategoryList category, String state) {
        CurrentCategory = category;
        level++;
        if (state.equals("maincategory") || state.equals("tbstate")) {
            //User click on first level
            mainCat = category;
        } else if (state.equals("category") || state.equals("tbcounty")) {
            //click on second level
            _cat = category;
            if (mainCat == null || (!_cat.getID().equals("-1") && !_cat.getParentID().equals(mainCat.getID()))) {
                // A second-level item reached without a first-level click, or from a search under
                // another first-level item, gets a placeholder parent whose id is taken from the
                // item's ParentID.
                mainCat = new CategoryList("", "maincategory", "-1", _cat.getParentID());
            }
            // With deep 2 the second level is the last one, so the pick is returned here with only
            // the first two levels.
            if (deep == 2) {
                Intent intent = new Intent();
                intent.putExtra("level1", mainCat);
                intent.putExtra("level2", _cat);
                // When this activity is hosted inside a parent activity, the result goes to that
                // parent; otherwise it is set on this activity.
                if (getParent() == null) {
                    setResult(1, intent);
                } else {
                    getParent().setResult(1, intent);
                }
                finish();
            }
        } else if (state.equals("subcategory") || state.equals("industry")) {
            //click on third level
            subCat = category;
            // When the third level was reached without the earlier clicks, or from a search under
            // other parents, both parents are looked up from the database.
            if (mainCat == null || (!subCat.getID().equals("-1") && (_cat == null || !subCat.getParentID().equals(_cat.getID())))) {
                //When Category searched

                //Now we have 1st level Id
                if (state.equals("subcategory")) {
                    _cat = db.getItemByID(subCat.getParentID(), "category");
                } else {
                    _cat = db.getItemByID(subCat.getParentID(), "tbcounty");
                }
                // The first level is read as the parent of the looked-up second-level item. For
                // example, a subcategory with parent 12 loads category 12, and that category's
                // ParentID 5 loads maincategory 5.
                mainCat = db.getItemByID(_cat.getParentID(), "maincategory");
            }
            // _cat can only still be null here when the third-level item has id "-1" and the first
            // level is already set; its parent is then looked up in the category table.
            if (_cat == null) {
                _cat = db.getItemByID(subCat.getParentID(), "category");
            }
            Intent intent = new Intent();
            intent.putExtra("level1", mainCat);
            intent.putExtra("level2", _cat);
            intent.putExtra("level3", subCat);
            if (getParent() == null) {
                setResult(1, intent);
            } else {
                getParent().setResult(1, intent);
            }
            finish();
        }
        // An id of "-1" marks the leading default entry. Choosing it at any level ends the
        // selection with the levels set so far, and deeper levels go out as they stand, possibly
        // null.
        if (category.getID().equals("-1")) {
            Intent intent = new Intent();
            intent.putExtra("level1", mainCat);
            intent.putExtra("level2", _cat);
            intent.putExtra("level3", subCat);
            if (getParent() == null) {
                setResult(1, intent);
            } else {
                getParent().setResult(1, intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        context = this;
        // These resource strings must parse as integers or parseInt throws. A value of -1 means
        // that level is not configured.
        provinceID = Integer.parseInt(getResources().getString(R.string.provinceID));
        cityID = Integer.parseInt(getResources().getString(R.string.cityID));
        industryID = Integer.parseInt(getResources().getString(R.string.industrialID));
        db = new MyDatabase(this);

        Intent _data = getIntent();
        if (_data.hasExtra("default")) {
            addDefaultText = true;
        }
        type = _data.getStringExtra("type");
        // deep is 3 when the caller sends none.
        deep = _data.getIntExtra("deep", 3);
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        // Hidden unless the category branch below turns it on.
        searchEditText.setVisibility(View.GONE);
        // The "type" extra picks the source. "category" reads the bundled XML, "position" starts
        // at a level chosen by the configured ids, and "product" lists subcategories under the
        // "id" extra.
        switch (type) {
            case "category":
                categoryArray = GetWebsiteCategory(getResources().getXml(R.xml.maincategory));
                // The search box and the leading default entry appear only when the
                // display_all_cat resource reads "true", in any letter case.
                if (getResources().getString(R.string.display_all_cat).equalsIgnoreCase("true")) {
                    if (addDefaultText) {
                        CategoryList category = new CategoryList();
                        category.setID("-1");
                        category.setParentID("-1");
                        category.setTableName("maincategory");
                        category.setTitle("همه گروه بندی ها");
                        categoryArray.add(0, category);
                    }
                    searchEditText.setVisibility(View.VISIBLE);
                }
                break;
            case "position":
                if (provinceID == -1) {
                    //User select whole state
                    if (addDefaultText) {
                        defulatText = "همه ایران";
                    }
                    // With no province configured, all states are listed. defulatText is set only
                    // when addDefaultText is true.
                    categoryArray = db.getmaincategory("tbstate", defulatText);
                } else if (provinceID != -1 && cityID == -1) {
                    //Go to counties of this state
                    mainCat = db.getItemByID(String.valueOf(provinceID), "tbstate");
                    if (addDefaultText) {
                        defulatText = "همه استان " + mainCat.getTitle();
                    }
                    // With only a province configured, mainCat is fixed in advance, so a later
                    // click on a county already has its first level.
                    categoryArray = db.getlist(String.valueOf(provinceID), "tbcounty", defulatText);
                } else if (cityID != -1 && industryID == -1) {
                    //Go to industries city
                    mainCat = db.getItemByID(String.valueOf(provinceID), "tbstate");
                    _cat = db.getItemByID(String.valueOf(cityID), "tbcounty");

                    if (addDefaultText) {
                        defulatText = "همه شهرستان " + _cat.getTitle();
                    }
                    // With a city configured, both upper levels are fixed in advance. The list
                    // starts at that city's industries, and one click returns all three levels.
                    categoryArray = db.getlist(String.valueOf(cityID), "industry", defulatText);
                } else {
                    //City and industrial zone are both configured
                    CategoryList item = db.getItemByID(String.valueOf(industryID), "industry");
                    // With all three ids configured, the list holds just that one industry item.
                    if (categoryArray == null) {
                        categoryArray = new ArrayList<>();
                    }
                    categoryArray.add(item);
                }
                break;
            case "product":
                // Without an "id" extra, categoryArray stays null.
                if (_data.hasExtra("id")) {
                    categoryArray = db.getlist(_data.getStringExtra("id"), "subcategory", "");
                }
                break;
        }
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        // The adapter gets this activity as its callback, along with the same deep and
        // addDefaultText, which decide its arrows and its drill-down.
        categoryListAdapter = new CategoryListAdapter(CategoryListActivity.this, categoryArray, this, deep, addDefaultText);
        recyclerView.setAdapter(categoryListAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {
                // A search starts at three characters, and one or two characters leave the current
                // list in place. Both this case and an emptied box build a fresh adapter, which
                // drops any level the old adapter had drilled into.
                if (s.length() > 2) {
                    ArrayList<CategoryList> result = db.SearchCategory(s.toString());
                    categoryListAdapter = new CategoryListAdapter(context, result, CategoryListActivity.this, deep, addDefaultText);
                    recyclerView.setAdapter(categoryListAdapter);
                    LinearLayoutManager llm = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(llm);
                } else if (TextUtils.isEmpty(s)) {
                    // search box is empty
                    categoryListAdapter = new CategoryListAdapter(context, categoryArray, CategoryListActivity.this, deep, addDefaultText);
                    recyclerView.setAdapter(categoryListAdapter);
                    LinearLayoutManager llm = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(llm);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // At the first level the activity returns result code 1 with no data and closes.
        if (level == 1) {
            if (getParent() == null) {
                setResult(1, null);
            } else {
                getParent().setResult(1, null);
            }
            super.onBackPressed();
        } else if (level == 2) {
            // Going back from the second level shows the top list again.
            categoryListAdapter = new CategoryListAdapter(CategoryListActivity.this, categoryArray, this, deep, addDefaultText);
            recyclerView.setAdapter(categoryListAdapter);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(llm);
        } else if (level == 3) {
            // Going back from the third level lists the items that share _cat's parent. It uses
            // the category table for "category" and the county table otherwise, and adds a default
            // entry named after mainCat when defaults are on.
            ArrayList<CategoryList> array;
            if (type.equals("category")) {
                array = db.getlist(_cat.getParentID(), "category", "");
                if (addDefaultText) {
                    CategoryList Category = new CategoryList();
                    Category.setID("-1");
                    Category.setTitle("همه گروه بندی " + mainCat.getTitle());
                    Category.setParentID(mainCat.getID());
                    Category.setTableName("category");
                    array.add(0, Category);
                }
            } else {
                array = db.getlist(_cat.getParentID(), "tbcounty", "");
                if (addDefaultText) {
                    CategoryList Category = new CategoryList();
                    Category.setID("-1");
                    Category.setTitle("همه استان " + mainCat.getTitle());
                    Category.setParentID(mainCat.getID());
                    Category.setTableName("tbcounty");
                    array.add(0, Category);
                }

            }
            categoryListAdapter = new CategoryListAdapter(CategoryListActivity.this, array, this, deep, addDefaultText);
            recyclerView.setAdapter(categoryListAdapter);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(llm);

        }
        // Runs after every branch, including the first level, where the activity is already
        // closing.
        level--;
    }


    /**
     * Walks the XML with a pull parser and turns each item element, with its child tags mi, wn, ci
     * and si, into one CategoryList. Where the item sits in the tree depends on which of ci and si
     * equal "-1". Any exception makes it return null, and close only runs when parsing succeeds.
     */
    public static ArrayList<CategoryList> GetWebsiteCategory(XmlResourceParser xmlParser) {
        CategoryList item;
        try {
            int event;
            event = xmlParser.getEventType();
            WebsiteCategory cat = null;

            ArrayList<CategoryList> list = new ArrayList<>();
            // nextText reads a child element's text and leaves the parser on that element's end
            // tag, which the following next() moves past.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        if (tag.equalsIgnoreCase("item")) {
                            // A WebsiteCategory collects the children of the current item, and it
                            // is set back to null at the item's end tag so each item starts empty.
                            if (cat == null) {
                                cat = new WebsiteCategory();
                            }

                        } else if (tag.equalsIgnoreCase("mi")) {
                            //Main Category
                            cat.setMainCategroy(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("wn")) {
                            //Website Title
                            cat.setTitle(xmlParser.nextText());

                        } else if (tag.equalsIgnoreCase("ci")) {
                            //Subject Categroy
                            cat.setCategory(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("si")) {
                            //Website Sub Category
                            cat.setSubCategroy(xmlParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = xmlParser.getName();
                        if (tag.equalsIgnoreCase("item")) {
                            item = new CategoryList();
                            // For example, mi=5, ci=12 and si=-1 give a "category" item with id 12
                            // and parent 5, while mi=5, ci=12 and si=30 give a "subcategory" item
                            // with id 30 and parent 12. Any other mix still adds an item whose
                            // fields stay at their defaults.
                            if (cat.getCategory().equals("-1") && cat.getSubCategroy().equals("-1")) {
                                //It's a maincategory
                                item.setID(cat.getMainCategroy());
                                item.setParentID("-1");
                                item.setTableName("maincategory");
                                item.setTitle(cat.getTitle());
                            } else if (!cat.getCategory().equals("-1") && cat.getSubCategroy().equals("-1")) {
                                //It's a sub category
                                item.setID(cat.getCategory());
                                item.setParentID(cat.getMainCategroy());
                                item.setTableName("category");
                                item.setTitle(cat.getTitle());
                            } else if (!cat.getCategory().equals("-1") && !cat.getSubCategroy().equals("-1")) {
                                //It's a website category
                                item.setID(cat.getSubCategroy());
                                item.setParentID(cat.getCategory());
                                item.setTableName("subcategory");
                                item.setTitle(cat.getTitle());
                            }
                            list.add(item);
                            cat = null;
                        }
                        break;
                }
                event = xmlParser.next();
            }
            xmlParser.close();
            return list;
        } catch (Exception e) {
            return null;
        }
    }


}
