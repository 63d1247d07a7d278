/*
 * Lets the user build a search filter and returns it to the calling activity as result extras. The
 * target spinner chooses products, companies or ads, which changes the type spinner's options, the
 * help text and how deep the category picker goes. Tapping the category or position field opens
 * CategoryListActivity, and its answer comes back through onActivityResult under request code 1000
 * or 2000. Those picks fill the shared fields mainCat, _cat, _subCat, province, city and industry,
 * which ValidateForm checks before the submit button packs them into the result. A single category
 * from the XML resource, or a preset industry ID from string resources, hides the matching field.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

public class FilterActivity extends AppCompatActivity {
    /**
     * Parsed from the maincategory XML resource; a size of exactly 1 means the category is fixed,
     * and the category field is hidden.
     */
    ArrayList<CategoryList> categoryArray = null;
    /**
     * Company-type labels for spinnerType. On submit, a position p above 1 sends ITEMS[p-1], so
     * the first entry is never sent and position 1 becomes "-1".
     */
    public static final String[] ITEMS = { "همه کسب و کارها",
            "وارد کننده", "تولید کننده", "خدمات بازرگانی", "نمایندگی",
            "فروشنده", "خدمات مهندسی" };
    /**
     * Ad-type labels, mapped to the result the same way as ITEMS, e.g. position 3 sends ITEMS2[2].
     */
    static final String[] ITEMS2 = {"همه آگهی ها", "تولید و فروش", "عمده فروشی", "خرده فروشی", "تعمیر و نگهداری",
            "نمایندگی", "واردات", "صادرات", "خدمات", "استخدام", "مزایده", "مناقصه", "خرید و فروش", "تولید" };
    /**
     * Labels for spinnerTarget; its listener treats positions 0, 1 and 2 as product, company and
     * ad.
     */
    private static final String[] ITEMS3 = { "محصولات و خدمات", "کسب و کارها", "آگهی ها"};

    RtlMaterialSpinner spinnerType;
    RtlMaterialSpinner spinnerTarget;
    EditText searchEditText,spinnerCategory;
    TextInputLayout til;
    EditText spinnerPosition;
    /**
     * The picked category levels; _subCat stays null when the category was preset from a
     * single-entry categoryArray.
     */
    CategoryList mainCat = null, _cat = null, _subCat = null;
    CategoryList province = null, city = null, industry = null;
    LinearLayout filterForm;
    TextView filterButton,help;
    /**
     * Read from string resources; -1 means that level is not preset and must come from the picker.
     */
    int provinceID, cityID, industryID;
    Context context;
    ArrayAdapter<String> adapter;
    private ArrayAdapter<String> adapter2;
    /**
     * Holds "product", "company" or "ad" once the listener runs; it drives the type spinner,
     * picker depth, validation and the "target" extra.
     */
    String target = "";
    ProgressDialog progressDialog = null;
    LinearLayout attributeLayout = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        help = findViewById(R.id.filter_form_help);
        categoryArray = Novin.GetWebsiteCategory(getResources().getXml(R.xml.maincategory));
        target = getIntent().getStringExtra("target");
        context = this;
        filterForm = findViewById(R.id.filter_form);
        spinnerType = findViewById(R.id.spinnerType);
        spinnerTarget = findViewById(R.id.spinnerTarget);
        adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ITEMS3);
        Novin.SelectValueSpinner(spinnerTarget,target);
        spinnerTarget.setAdapter(adapter2);
        spinnerTarget.setPaddingSafe(0, 0, 0, 0);
        searchEditText = findViewById(R.id.searchEditText);
        til = findViewById(R.id.spinnerCategorylayout);
        // The starting selection and help text follow the target passed in by the caller, so the
        // form matches before the user touches the spinner.
        if(target.equals("ad")){
            spinnerTarget.setSelection(3);
            help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  آگهی با عنوان مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");
        } else if(target.equals("company")){
            spinnerTarget.setSelection(2);
            help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  کسب و کار با نام مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");
        } else {
            spinnerTarget.setSelection(1);
            help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  محصول یا خدمتی با عنوان مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");
        }
        spinnerTarget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // A position of -1 hides the whole form until a target is chosen.
                if(position!=-1) {
                    filterForm.setVisibility(View.VISIBLE);
                    // Products have no type, so the type spinner is hidden; ValidateForm also
                    // skips the type check for "product".
                    if (position == 0) {
                        spinnerType.setVisibility(View.GONE);
                        til.setVisibility(View.VISIBLE);
                        target = "product";
                        help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  محصول یا خدمتی با عنوان مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");
                    } else if (position == 1) {
                        spinnerType.setHint(getString(R.string.company_type));
                        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, ITEMS);
                        spinnerType.setAdapter(adapter);
                        spinnerType.setPaddingSafe(0, 0, 0, 0);
                        spinnerType.setVisibility(View.VISIBLE);
                        // Preselects position 1, the first label, which submit sends as "type"
                        // "-1".
                        spinnerType.setSelection(1);
                        target = "company";
                        help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  کسب و کار با نام مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");
                        // Same rule as the single-category check further down: the category field
                        // only appears when there is more than one category to choose from.
                        if (categoryArray.size() > 1) til.setVisibility(View.VISIBLE);
                        else til.setVisibility(View.GONE);
                    } else if (position == 2) {
                        help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  آگهی با عنوان مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");
                        spinnerType.setHint(getString(R.string.ad_type));
                        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, ITEMS2);
                        spinnerType.setAdapter(adapter);
                        spinnerType.setPaddingSafe(0, 0, 0, 0);
                        spinnerType.setVisibility(View.VISIBLE);
                        spinnerType.setSelection(1);
                        target = "ad";
                        til.setVisibility(View.VISIBLE);
                    }
                } else {
                    filterForm.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerCategory = findViewById(R.id.spinnerCategory);
        attributeLayout = findViewById(R.id.AttributeLayout);
        filterButton = findViewById(R.id.FilterForm_submit);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ValidateForm returns true on error, so packing only runs once the category and
                // location are set and province, city and industry are known to be non-null.
                if (!ValidateForm()) {
                    Intent resultData = new Intent();
                    resultData.putExtra("maincategory", mainCat.getID());
                    resultData.putExtra("category", _cat.getID());
                    // The caller gets "-1" when no third category level exists, so "subcategory" is
                    // always present.
                    if (_subCat != null) {
                        if (_subCat.getID() != null) resultData.putExtra("subcategory", _subCat.getID());
                        else resultData.putExtra("subcategory", "-1");
                    } else
                        resultData.putExtra("subcategory", "-1");
                    resultData.putExtra("provinceID", province.getID());
                    resultData.putExtra("cityID", city.getID());
                    resultData.putExtra("industryID", industry.getID());
                    // A negative target position sends "-1" instead of the current target string.
                    if (spinnerTarget.getSelectedItemPosition() >= 0) resultData.putExtra("target", target);
                    else resultData.putExtra("target", "-1");
                    // Only company and ad targets send a real type. For example, company with
                    // position 3 sends ITEMS[2], while positions 0 and 1 send "-1".
                    if (spinnerType.getSelectedItemPosition() > 0) {
                        if (target.equals("company")) {
                            if (spinnerType.getSelectedItemPosition() > 1)
                                resultData.putExtra("type", ITEMS[spinnerType.getSelectedItemPosition() - 1]);
                            else resultData.putExtra("type", "-1");
                        } else if (target.equals("ad")) {
                            if (spinnerType.getSelectedItemPosition() > 1)
                                resultData.putExtra("type", ITEMS2[spinnerType.getSelectedItemPosition() - 1]);
                            else resultData.putExtra("type", "-1");
                        } else {
                            resultData.putExtra("type", "-1");
                        }
                    } else resultData.putExtra("type", "-1");
                    resultData.putExtra("searchText", searchEditText.getText().toString());
                    // Result code 1 is the same success code this activity expects back from
                    // CategoryListActivity.
                    setResult(1, resultData);
                    finish();
                }
            }
        });
        // With one category there is nothing to pick, so mainCat and _cat are built from that
        // entry's parent ID and ID, and validation passes without opening the picker.
        if(categoryArray.size()==1){
            til.setVisibility(View.GONE);
            mainCat = new CategoryList("", "", "", String.valueOf(categoryArray.get(0).getParentID()));
            _cat = new CategoryList("", "", String.valueOf(categoryArray.get(0).getParentID()), String.valueOf(categoryArray.get(0).getID()));

        }
        // Only attaches the category click listener; the depth is decided at click time, so a
        // later target change is still respected.
        loadCategory();
        provinceID = Integer.parseInt(getResources().getString(R.string.provinceID));
        cityID = Integer.parseInt(getResources().getString(R.string.cityID));
        industryID = Integer.parseInt(getResources().getString(R.string.industrialID));
        // Preset location entries are chained by parent ID: the city's parent is provinceID and
        // the industry's parent is cityID.
        if(provinceID != -1){
            province = new CategoryList("", "", "", String.valueOf(provinceID));
        }
        if(cityID != -1){
            city = new CategoryList("", "", String.valueOf(provinceID), String.valueOf(cityID));
        }
        if(industryID != -1){
            industry = new CategoryList("", "", String.valueOf(cityID), String.valueOf(industryID));
        }
        spinnerPosition = findViewById(R.id.spinnerPosition);
        // The position picker is offered only when no industry ID is preset; otherwise the field
        // is hidden.
        if(industryID == -1){
            spinnerPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FilterActivity.this, CategoryListActivity.class);
                    intent.putExtra("type", "position");
                    intent.putExtra("default", "add");
                    // Asks for three levels (province, city, industry), answered under request
                    // code 2000.
                    intent.putExtra("deep", 3);
                    startActivityForResult(intent, 2000);
                }
            });
        }
        else {
            spinnerPosition.setVisibility(View.GONE);
        }
    }
    // Returns true when the form has an error and must not be submitted
    final boolean ValidateForm(){
        // Checks run in order: category, then location, then type. Only the first failing check
        // sets its error and focus.
        boolean cancel = false;
        View focusView = null;
        ValidationHelper validationHelper = new ValidationHelper();
        if (mainCat == null || _cat == null) {
            focusView = spinnerCategory;
            cancel = true;
            spinnerCategory.setError("لطفا دسته بندی را انتخاب نمایید.");
        }
        else if (province == null || city == null || industry == null) {
            focusView = spinnerPosition;
            cancel = true;
            spinnerPosition.setError("لطفا موقعیت مکانی را انتخاب نمایید.");
        }
        else if (!validationHelper.isValidSpinner(spinnerType) && !target.equals("product")) {
            if(target.equals("ad")){
                spinnerType.setError("   لطفا نوع آگهی  را انتخاب نمایید. ");
            } else {
                spinnerType.setError("   لطفا نوع کسب و کار  را انتخاب نمایید. ");
            }

            focusView = spinnerType;
            cancel = true;
        }
        // focusView is set whenever cancel is true, so requestFocus always has a view here.
        if (cancel) {
            focusView.requestFocus();
            Novin.DisplyMessage(context, "", "تمامی فیلد ها را انتخاب  نمایید.", false);
        }
        return cancel;
    }
    public void loadCategory(){
        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FilterActivity.this, CategoryListActivity.class);
                intent.putExtra("type", "category");
                intent.putExtra("default", "add");
                // Company categories are picked to two levels and others to three, so for
                // companies level3 is normally absent and becomes the "-1" placeholder.
                if(target.equals("company")) intent.putExtra("deep", 2);
                else intent.putExtra("deep", 3);
                startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers report success with result code 1; the request code tells category (1000)
        // from position (2000).
        if(resultCode == 1 && requestCode == 1000) {
            if(data != null) {
                mainCat = data.getParcelableExtra("level1");
                // Any missing level is replaced by a placeholder with ID "-1", so the title logic
                // and the submitted IDs never see null.
                if(mainCat==null){
                    mainCat = new CategoryList("", "state", "-1", "-1");
                }
                _cat = data.getParcelableExtra("level2");
                if(_cat==null){
                    _cat = new CategoryList("", "county", "-1", "-1");
                }
                _subCat = data.getParcelableExtra("level3");
                if(_subCat==null){
                    _subCat = new CategoryList("", "industry", "-1", "-1");
                }
                String title="";
                // The title stops at the first "-1" level with an "all of" label; otherwise it
                // joins the titles with arrows. For example, titles A, B and C with real IDs give
                // "A --> B --> C".
                if(mainCat.getID().equals("-1")){
                    title="همه گروه بندی ها";
                } else {
                    // The arrow after the main title is added only when that title is non-empty,
                    // so a blank title does not leave a leading arrow.
                    if(!TextUtils.isEmpty(mainCat.getTitle())) title=mainCat.getTitle()+" --> ";
                    if(_cat.getID().equals("-1")){
                        title="همه گروه بندی  "+mainCat.getTitle();
                    } else {
                        if(!TextUtils.isEmpty(_cat.getTitle())) title+=_cat.getTitle();
                        if(_subCat.getID().equals("-1")){
                            // For companies a missing third level is expected, so the second-level
                            // title is shown alone instead of an "all of" label.
                            if(target.equals("company")) title = _cat.getTitle();
                            else title="همه گروه بندی "+_cat.getTitle();
                        } else {

                            // The arrow before the sub-category is added only when the
                            // second-level title is non-empty.
                            if(!TextUtils.isEmpty(_cat.getTitle())) title+=" --> ";
                            title+=_subCat.getTitle();
                        }
                    }
                }
                spinnerCategory.setText(title);

            }
        } else if(resultCode == 1 && requestCode == 2000){
            if(data != null) {
                province = data.getParcelableExtra("level1");
                if(province==null){
                    province = new CategoryList("", "state", "-1", "-1");
                }
                city = data.getParcelableExtra("level2");
                if(city==null){
                    city = new CategoryList("", "county", "-1", "-1");
                }
                industry = data.getParcelableExtra("level3");
                if(industry==null){
                    industry = new CategoryList("", "industry", "-1", "-1");
                }
                String title="";
                // Same pattern as the category title. For example, a province ID of "-1" gives the
                // whole-country label, and a real province with city "-1" gives "all of" that
                // province.
                if(province.getID().equals("-1")){
                    title="همه ایران";
                } else {
                    title = province.getTitle();
                    if(city.getID().equals("-1")){
                        title = "همه استان "+province.getTitle();
                    } else {
                        title+=(" --> "+city.getTitle());
                        if(industry.getID().equals("-1")){
                            // A real city with industry "-1" replaces the joined title with an
                            // "all of" label for that city.
                            title = "همه شهرستان "+city.getTitle();
                        } else {
                            title+=" --> "+industry.getTitle();
                        }
                    }
                }
                // Filling the field does not clear an error set by ValidateForm; the error changes
                // only on the next submit.
                spinnerPosition.setText(title);
            }
        }
    }
}
