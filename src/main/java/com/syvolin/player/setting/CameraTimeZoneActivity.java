/*
 * Lists time zones as "offset,name" rows built from three string arrays read in step. Tapping a
 * row returns its ID, offset and name as extras with RESULT_OK.
 */
package com.syvolin.player.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.player.R;

/**
 * Picks a time zone from the app's list (R.array.timezone_id, with its offsets and names). The
 * choice goes back as "TimeZoneID", "TimeZoneOffset" and "TimeZoneName".
 */
public class CameraTimeZoneActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_time_zone);
        setTitle(R.string.timezone_title);
        // All three arrays are read at the same index, so offsets and names need at least as many
        // entries as ids.
        final String[] ids = getResources().getStringArray(R.array.timezone_id);
        final String[] offsets = getResources().getStringArray(R.array.timezone_utc_offset);
        final String[] names = getResources().getStringArray(R.array.timezone_name);
        String[] rows = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = offsets[i] + "," + names[i];
        }
        ListView lvTimeZone = findView(R.id.lvTimeZone);
        lvTimeZone.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // position indexes rows, which were built in ids order, so it picks the matching entry in
        // each of the three arrays.
        lvTimeZone.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("TimeZoneID", ids[position]);
            data.putExtra("TimeZoneOffset", offsets[position]);
            data.putExtra("TimeZoneName", names[position]);
            setResult(Activity.RESULT_OK, data);
            finish();
        });
    }
}
