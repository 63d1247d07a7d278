/*
 * Shows the managers passed in the "managerlist" parcelable extra in a two-column grid, using
 * ManagerListAdapter in read-only mode. The toolbar's up arrow behaves like the back button.
 */
package caldedex.ir.caldedex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

public class ManagersActivity extends AppCompatActivity {

    private ManagerListAdapter managerListAdapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managers);

        Toolbar actionBar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // getting the managers list from the intent
        ArrayList<ManagersList> managerList = getIntent().getParcelableArrayListExtra("managerlist");

        recyclerView = findViewById(R.id.managerListRecycle);
        // setHasFixedSize lets RecyclerView skip relayout of the whole view when items change,
        // since item changes do not alter its own size.
        recyclerView.setHasFixedSize(true);

        String app_type = getString(R.string.app_type);

        // With admin false, the adapter hides edit and delete and never reaches the null callback.
        // app_type comes from a string resource and decides between online and asset images.
        managerListAdapter = new ManagerListAdapter(ManagersActivity.this, managerList, false, null, app_type);
        recyclerView.setAdapter(managerListAdapter);
        // two-column grid
        GridLayoutManager managerListLayoutManger = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(managerListLayoutManger);
    }



    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is routed to back, so it returns to whichever screen started this one.
        onBackPressed();
        return true;
    }
}
