package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened from the forum account screen with ARG_MODULE_ID; what it shows is not part of this app.
 */
public class ForumProfileActivity extends AppCompatActivity {
}
