/*
 * Activity base that reports itself destroyed, through isDestroyed, only after its own onDestroy
 * has run.
 */
package com.dramelor.ziktalk2.andre;

import androidx.appcompat.app.AppCompatActivity;

public class AndreActivity extends AppCompatActivity {
    private boolean destroyed = false;

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
