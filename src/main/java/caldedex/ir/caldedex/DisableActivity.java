/*
 * Shows a screen with a toolbar and one tappable text that opens WebViewActivity.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import ir.caldedex.appbuilder.R;

public class DisableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar becomes the action bar; unlike the contact form, no up button is enabled
        // here.
        setContentView(R.layout.activity_disable);    Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView aboutApp=findViewById(R.id.contact);
        aboutApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DisableActivity.this,WebViewActivity.class);
                // Passes the page key aboutapp as the pageName extra.
                intent.putExtra("pageName","aboutapp");
                startActivity(intent);
            }
        });

    }


}
