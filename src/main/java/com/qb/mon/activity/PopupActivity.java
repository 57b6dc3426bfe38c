package com.qb.mon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qb.mon.R;

/**
 * The screen the Wi-Fi result leads to, titled for its type: 3 the safety check (a fast network),
 * any other the speed-up. Its button closes it.
 */
public class PopupActivity extends Activity {
    private static final String EXTRA_TYPE = "type";

    public static void show(Activity activity, int type) {
        Intent intent = new Intent(activity, PopupActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qb_mon_activity_popup);
        boolean safe = getIntent().getIntExtra(EXTRA_TYPE, 0) == 3;
        ((TextView) findViewById(R.id.qb_mon_popup_title)).setText(safe ? R.string.qb_mon_popup_title_safe : R.string.qb_mon_popup_title_speed);
        findViewById(R.id.qb_mon_popup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
