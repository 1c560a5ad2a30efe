/*
 * Base activity that calls Highlighter.apply on itself every time it resumes.
 */
package by.elmera.apps.wnails.ui;

import android.support.v7.app.AppCompatActivity;

import by.elmera.apps.wnails.util.Highlighter;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();

        Highlighter.apply(this);
    }
}
