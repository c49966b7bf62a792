/*
 * Stand-in for the Places SDK's AutocompleteActivity (Google's Places server can't be had here): a
 * plain screen with a text field and a button. The typed name comes back RESULT_OK as the place;
 * an empty field comes back RESULT_ERROR with a status saying that no place was entered.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.libraries.places.api.model.TypeFilter;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText query = new EditText(this);
        // The filter only changes the hint, and any text is accepted. In the SDK, CITIES limits
        // the suggestions to cities.
        boolean cities = getIntent().getSerializableExtra(Autocomplete.EXTRA_TYPE_FILTER) == TypeFilter.CITIES;
        query.setHint(cities ? "City" : "Place");
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = query.getText().toString().trim();
                if (name.isEmpty()) {
                    setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, "No place was entered."));
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE_NAME, name));
                }
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(query);
        layout.addView(select);
        setContentView(layout);
    }
}
