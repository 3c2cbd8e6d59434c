// Stand-in for Google Play services' OssLicensesMenuActivity: no generated licence resources. A
// plain activity that lists the app's open-source libraries with their licences, built in code.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OssLicensesMenuActivity extends Activity {
    /** Library and licence, one pair per row. */
    private static final String[][] LIBRARIES = {
            {"AndroidX AppCompat, Fragment, Lifecycle, RecyclerView, Room, Paging", "Apache License 2.0"},
            {"Material Components for Android", "Apache License 2.0"},
            {"Volley", "Apache License 2.0"},
            {"Gson", "Apache License 2.0"},
            {"Glide", "BSD, part MIT and Apache License 2.0"},
            {"Guava", "Apache License 2.0"},
            {"ZXing Android Embedded", "Apache License 2.0"},
            {"Kotlin standard library", "Apache License 2.0"},
            {"kotlinx.coroutines", "Apache License 2.0"},
            {"Play In-App Review", "Play Core Software Development Kit Terms of Service"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open source licenses");

        String[] rows = new String[LIBRARIES.length];
        for (int i = 0; i < LIBRARIES.length; i++) {
            rows[i] = LIBRARIES[i][0] + "\n" + LIBRARIES[i][1];
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
