/*
 * Activity that only sets activity_page_test as its content view and holds no other logic.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalletia.spiritconnect.R;

public class PageTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_test);
    }
}
