/*
 * Builds one check box per weekday in code and checks the days listed in the incoming extra. On OK
 * it returns the checked days in Monday-first order as a comma-joined string.
 */
package com.syvolin.player.setting.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses the days an alarm repeats on: one check box a day, Monday (1) to Sunday (7). Takes and
 * gives back the days as "CustomizeAlertDateIndex", the day numbers joined by commas.
 */
public class CameraAlarmDateChooseActivity extends Activity {
    public static final String EXTRA_DAYS = "CustomizeAlertDateIndex";

    private final CheckBox[] dayBoxes = new CheckBox[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        String days = getIntent().getStringExtra(EXTRA_DAYS);
        // A null or empty extra checks no day. Entries must be plain digits, since " 2" with a
        // space would not match.
        List<String> chosen = Arrays.asList(TextUtils.isEmpty(days) ? new String[0] : days.split(","));
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        for (int day = 1; day <= 7; day++) {
            CheckBox box = new CheckBox(this);
            // getWeekdays runs from Sunday (1) to Saturday (7), so day % 7 + 1 maps day 1 to
            // Monday (2) and day 7 to Sunday (1).
            box.setText(weekdays[day % 7 + 1]);
            box.setChecked(chosen.contains(String.valueOf(day)));
            dayBoxes[day - 1] = box;
            root.addView(box);
        }
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(v -> {
            StringBuilder result = new StringBuilder();
            for (int day = 1; day <= 7; day++) {
                if (dayBoxes[day - 1].isChecked()) {
                    // A comma goes only between days, so Monday and Wednesday give "1,3", and no
                    // checked day gives an empty string.
                    result.append(result.length() > 0 ? "," : "").append(day);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DAYS, result.toString()));
            finish();
        });
        root.addView(save);
        setContentView(root);
    }
}
