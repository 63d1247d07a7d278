/*
 * Loads one business's page with a single GetCompanyDetails call and builds the screen from the
 * reply: the action bar title, a slider of images whose gallery id is 1, and a list of fixed
 * entries, each paired with the Intent it opens. titles and targets are parallel lists indexed by
 * the same position. pageEntries marks where the fixed entries end, so search results are appended
 * after them and replaced by the next search. The search entry opens FilterActivity with request
 * code 1, and its result starts Search.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ir.caldedex.appbuilder.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The business's public page: its name, a slider of its gallery-1 images and a list of entries
 * that open its profile, products, galleries, managers, pages, contact form and search. Opened
 * with the extras "id" and "rn", or without them for the business of R.string.companyID.
 */
public class ListActivity extends AppCompatActivity {
    /**
     * The page as GetCompanyDetails answers it.
     */
    static class CompanyPage {
        /**
         * The field names match the JSON keys Gson reads by default, so renaming a field stops it
         * from being filled.
         */
        CompanyDetails Company;
        ArrayList<ProductsList> Products;
        ArrayList<GalleryItem> Images;
        ArrayList<ManagersList> Managers;
    }

    Context context;
    ProgressDialog progressDialog = null;
    /**
     * id and rn are always sent together; rn is 0 when the extra is absent.
     */
    int id;
    int rn;
    CompanyPage page;
    ViewPager slider;
    ArrayAdapter<String> adapter;
    /**
     * Both lists grow and shrink together, and position i of titles labels the Intent at position
     * i of targets.
     */
    final ArrayList<String> titles = new ArrayList<>();
    final ArrayList<Intent> targets = new ArrayList<>();
    /**
     * The number of fixed entries; any row at or beyond this position is a search result.
     */
    int pageEntries;
    final Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;
        // Forces a right-to-left layout for the whole window.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // Without an "id" extra, the business from R.string.companyID is shown, so that resource
        // must hold a whole number.
        id = getIntent().getIntExtra("id", Integer.parseInt(getString(R.string.companyID)));
        rn = getIntent().getIntExtra("rn", 0);

        slider = findViewById(R.id.slider);
        ListView list = findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                Intent target = targets.get(position);
                // The search entry asks FilterActivity for a filter and searches with it.
                if (target.getComponent().getClassName().equals(FilterActivity.class.getName()))
                    startActivityForResult(target, 1);
                else
                    startActivity(target);
            }
        });
        GetCompanyDetails();
    }

    final void GetCompanyDetails() {
        showDialog();
        SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        // The stored login token is sent when present; if the preference is missing, null is sent.
        Call<String> call = ServiceGenerator.createService(APIService.class)
                .GetCompanyDetails(prefs.getString("LoginToken", null), id, rn);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                cancelDialog();
                if (response.isSuccessful() && response.body() != null) {
                    // The body comes back as a plain string and is parsed into CompanyPage here.
                    ShowPage(gson.fromJson(response.body(), CompanyPage.class));
                } else {
                    Novin.DisplyMessage(context, "خطا", getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog();
                } else {
                    Novin.DisplyMessage(context, "خطا", getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }
        });
    }

    final void ShowPage(CompanyPage companyPage) {
        page = companyPage;
        getSupportActionBar().setTitle(page.Company.getCompanyName());

        // Only images of gallery 1 go to the slider, while the two gallery entries receive the
        // full image list with galleryID "2" or "3".
        ArrayList<GalleryItem> slides = new ArrayList<>();
        for (GalleryItem item : page.Images) {
            if (item.getGalleryID() == 1) {
                slides.add(item);
            }
        }
        slider.setAdapter(new AndroidImageAdapter(this, slides, getString(R.string.app_type)));
        // The slider is hidden when no image belongs to gallery 1.
        slider.setVisibility(slides.isEmpty() ? View.GONE : View.VISIBLE);

        // Clearing first means that loading the page again replaces the entries instead of adding
        // a second copy.
        titles.clear();
        targets.clear();
        addEntry("مشخصات کسب و کار", new Intent(this, CompanyActivity.class).putExtra("contact", page.Company));
        addEntry("محصولات و خدمات", new Intent(this, ProductsActivity.class).putParcelableArrayListExtra("productlist", page.Products));
        addEntry("گالری تصاویر", new Intent(this, GalleryActivity.class).putParcelableArrayListExtra("imagelist", page.Images).putExtra("galleryID", "2"));
        addEntry("نمونه کارها", new Intent(this, GalleryActivity.class).putParcelableArrayListExtra("imagelist", page.Images).putExtra("galleryID", "3"));
        addEntry("مدیران", new Intent(this, ManagersActivity.class).putParcelableArrayListExtra("managerlist", page.Managers));
        addEntry(getString(R.string.website_aboutUs), new Intent(this, WebViewActivity.class).putExtra("pageName", "aboutus"));
        addEntry("باید ها و نباید ها", new Intent(this, WebViewActivity.class).putExtra("pageName", "appterms"));
        addEntry("تماس با ما", new Intent(this, ContactFormActivity.class));
        addEntry(getString(R.string.search), new Intent(this, FilterActivity.class).putExtra("target", "product"));
        // This is recorded after the fixed entries are added. With these nine entries it is 9, so
        // search results start at position 9.
        pageEntries = titles.size();
        adapter.notifyDataSetChanged();
    }

    private void addEntry(String title, Intent target) {
        titles.add(title);
        targets.add(target);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 carries a filter. Every filter value arrives as a string and is
        // parsed to an int here.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            Search(data.getStringExtra("target"),
                    Integer.parseInt(data.getStringExtra("maincategory")),
                    Integer.parseInt(data.getStringExtra("category")),
                    Integer.parseInt(data.getStringExtra("subcategory")),
                    Integer.parseInt(data.getStringExtra("provinceID")),
                    Integer.parseInt(data.getStringExtra("cityID")),
                    Integer.parseInt(data.getStringExtra("industryID")),
                    data.getStringExtra("searchText"));
        }
    }

    /**
     * Products open ProductsActivity; businesses and ads are listed by name below the page's
     * entries, replacing the results of an earlier search.
     */
    final void Search(final String target, int main, int category, int sub, int province, int city, int industry, String text) {
        showDialog();
        APIService service = ServiceGenerator.createService(APIService.class);
        // The target picks one of three endpoints that take the same arguments; any value other
        // than "company" or "ad" searches products. Every search asks for page 1.
        Call<List<Object>> call;
        if (target.equals("company"))
            call = service.SearchCompany(main, category, sub, province, city, industry, 1, text);
        else if (target.equals("ad"))
            call = service.SearchAd(main, category, sub, province, city, industry, 1, text);
        else
            call = service.SearchProduct(main, category, sub, province, city, industry, 1, text);
        call.enqueue(new Callback<List<Object>>() {
            @Override
            public void onResponse(Call<List<Object>> call, Response<List<Object>> response) {
                cancelDialog();
                if (!response.isSuccessful() || response.body() == null) {
                    Novin.DisplyMessage(context, "خطا", getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                    return;
                }
                // An empty result only shows a message, and the earlier results stay on screen.
                if (response.body().isEmpty()) {
                    Novin.DisplyMessage(context, "", getString(R.string.message_6), true);
                    return;
                }
                // Removing at pageEntries each time shifts the next old result into that slot.
                // Example: with 9 fixed rows and 4 old results, four removals bring the size back
                // to 9.
                while (titles.size() > pageEntries) {
                    titles.remove(pageEntries);
                    targets.remove(pageEntries);
                }
                // Gson first read the body as generic maps. Writing it back to JSON and parsing it
                // with a concrete list type turns it into typed objects.
                String json = gson.toJson(response.body());
                if (target.equals("company")) {
                    ArrayList<CompanyDetails> companies = gson.fromJson(json, listOf(CompanyDetails.class));
                    for (CompanyDetails company : companies)
                        addEntry(company.getCompanyName(), new Intent(context, CompanyActivity.class).putExtra("contact", company));
                } else if (target.equals("ad")) {
                    ArrayList<AdDetails> ads = gson.fromJson(json, listOf(AdDetails.class));
                    for (AdDetails ad : ads)
                        addEntry(ad.getTitle(), new Intent(context, AdDetailsActivity.class).putExtra("id", ad.getAdID()).putExtra("rn", ad.getRandomNumber()));
                } else {
                    // Product results open in their own screen. The old result rows were already
                    // removed above, so the list keeps only the fixed entries.
                    ArrayList<ProductsList> products = gson.fromJson(json, listOf(ProductsList.class));
                    startActivity(new Intent(context, ProductsActivity.class).putParcelableArrayListExtra("productlist", products));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<Object>> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog();
                } else {
                    Novin.DisplyMessage(context, "خطا", getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }
        });
    }

    /**
     * Builds the runtime type ArrayList<T> that Gson needs, because a class literal cannot carry
     * the element type.
     */
    private static Type listOf(Class<?> type) {
        return TypeToken.getParameterized(ArrayList.class, type).getType();
    }

    private void showDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    final void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * "Yes" loads the page again; "No" closes the screen.
     */
    public void NoConnectionAlertDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(R.string.title);
            alertDialog.setMessage(R.string.message);
            alertDialog.setIcon(R.mipmap.applogo);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    GetCompanyDetails();
                }
            });
            alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            alertDialog.show();
        }
    }
}
