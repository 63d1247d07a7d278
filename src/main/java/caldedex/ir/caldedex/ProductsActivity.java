/*
 * Shows the whole product list from the parcelled "productlist" extra in a vertical grid. It uses
 * the same adapter as the detail screen's strip, but with a cell width of 0. The number of columns
 * follows the screen size bucket: small, normal and large screens get two, extra-large screens get
 * three, and an undefined size falls back to one.
 */
package caldedex.ir.caldedex;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

public class ProductsActivity extends AppCompatActivity {

    private ProductsListAdapter productsListAdapter;
    private RecyclerView recyclerView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ArrayList<ProductsList> arr = getIntent().getParcelableArrayListExtra("productlist");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

         recyclerView = (RecyclerView) findViewById(R.id.productListRecycle);
        recyclerView.setHasFixedSize(true);

        final String appType = getString(R.string.app_type);

        productsListAdapter = new ProductsListAdapter(this, arr, false, null, 0, appType);
        recyclerView.setAdapter(productsListAdapter);


            int screenSize = getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;

        // Stays 1 for SCREENLAYOUT_SIZE_UNDEFINED or any value not listed in the switch.
        int numberColumn = 1;
        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                numberColumn = 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                numberColumn = 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                numberColumn = 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                numberColumn = 3;
                break;
        }

            // The two-argument constructor gives a vertical grid with numberColumn cells per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numberColumn);
        recyclerView.setLayoutManager(gridLayoutManager);
    }
    @Override
    public boolean onSupportNavigateUp(){
        // Up navigation acts like back, so the user returns to the screen that opened the list.
        onBackPressed();
        return true;
    }
}
