/*
 * Joins two parallel string-array resources into rows such as "Kenya (+254)" and shows them in a
 * list. On a tap it returns the name and code at that position to the caller through setResult
 * with RESULT_OK, then closes. The arrays are matched only by index, so both must list the
 * countries in the same order.
 */
package com.jalvefen.Snapit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Country list; the tapped country's name and dialling code are returned as the result.
 */
public class CountrycodeActivity extends AppCompatActivity {
    /**
     * The caller reads the result extras under these keys, so changing a value changes what the
     * caller must look up.
     */
    public static String RESULT_CONTRYCODE = "countryCode";
    public static String RESULT_CONTRYNAME = "countryName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.countrycode_activity);
        final String[] names = getResources().getStringArray(R.array.country_list);
        final String[] codes = getResources().getStringArray(R.array.country_code);
        String[] rows = new String[names.length];
        // codes must have at least as many entries as names, or codes[i] throws
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < names.length; i++) {
            rows[i] = names[i] + " (" + codes[i] + ")";
        }
        ListView countrycode_listview = (ListView) findViewById(R.id.countrycode_listview);
        countrycode_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        countrycode_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The rows were built in the order of names, so the adapter position also indexes
                // names and codes.
                data.putExtra(RESULT_CONTRYCODE, codes[position]);
                data.putExtra(RESULT_CONTRYNAME, names[position]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
