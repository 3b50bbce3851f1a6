package com.pririvio.iptv365tviptvbox.view.activity;

import android.support.v7.app.AppCompatActivity;

// A screen that the profile screen opens; its content is outside this project.
public class NewDashboardActivity extends AppCompatActivity {
}
