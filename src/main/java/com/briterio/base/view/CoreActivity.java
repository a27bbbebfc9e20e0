package com.briterio.base.view;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class CoreActivity extends AppCompatActivity
{
}
