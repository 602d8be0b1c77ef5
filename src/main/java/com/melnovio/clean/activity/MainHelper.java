/*
 * onCreate starts MainCleanActivity and then finishes this activity, so it does nothing but
 * forward there.
 */
package com.melnovio.clean.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melnovio.clean.MainCleanActivity;
import com.melnovio.clean.base.BaseActivity;

public class MainHelper extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainCleanActivity.class));
        finish();
    }

    @Override
    public void initViews() {

    }
}
