/*
 * A screen of buttons that each start another activity: SplashActivity for login, MainActivity,
 * and the test, Bluetooth and page-test screens. Only the login button also calls finishAffinity,
 * so that path closes this screen and the activities below it in the task. The other buttons stack
 * the new screen on top of this one, and Back returns here.
 */
package com.dalletia.spiritconnect.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalletia.spiritconnect.R;

public class TempEntryActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate, so the anonymous click listeners can build intents with
     * it.
     */
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_temp_entry);

        mContext = this;


        Button btn_goto_login = findViewById(R.id.btn_goto_login);
        btn_goto_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, SplashActivity.class);
                startActivity(intent);
                // Finishes this activity and the ones below it in the task, so Back from the
                // splash screen does not come back here.
                finishAffinity();
            }
        });

        Button btn_goto_main = findViewById(R.id.btn_goto_main);
        btn_goto_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
            }
        });

        Button btn_goto_test = findViewById(R.id.btn_goto_test);
        btn_goto_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, TestActivity.class);
                startActivity(intent);
            }
        });


        Button btn_goto_bluetooth = findViewById(R.id.btn_goto_bluetooth);
        btn_goto_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, BluetoothTestActivity.class);
                startActivity(intent);
            }
        });

        Button btn_goto_page_test = findViewById(R.id.btn_goto_page_test);
        btn_goto_page_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, PageTestActivity.class);
                startActivity(intent);
            }
        });

    }


}
