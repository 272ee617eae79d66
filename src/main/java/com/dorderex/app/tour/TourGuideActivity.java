package com.dorderex.app.tour;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

public class TourGuideActivity extends AppCompatActivity {

    /**
     * Both fields are set by view injection in TourGuideActivity_, not in this class.
     */
    RecyclerView recyclerView;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
