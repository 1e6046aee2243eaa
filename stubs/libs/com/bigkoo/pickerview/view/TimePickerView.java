/* Stand-in for Android-PickerView (com.bigkoo.pickerview), not served: a date/time picker with a
   column for each field setType enables, starting at the current time. */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    // Year, month (1-12), day, hour, minute, second; fields without a column keep the start value.
    private final int[] values = new int[6];
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar now = Calendar.getInstance();
        values[0] = now.get(Calendar.YEAR);
        values[1] = now.get(Calendar.MONTH) + 1;
        values[2] = now.get(Calendar.DAY_OF_MONTH);
        values[3] = now.get(Calendar.HOUR_OF_DAY);
        values[4] = now.get(Calendar.MINUTE);
        values[5] = now.get(Calendar.SECOND);
        for (int k = 0; k < 6; k++) {
            if (!options.type[k]) {
                continue;
            }
            final int field = k;
            wheels[k] = addColumn(options.labels[k]);
            wheels[k].setOnValueChangedListener((picker, oldVal, newVal) -> {
                values[field] = min(field) + newVal;
                // The day column follows the chosen year and month.
                if (field < 2) {
                    values[2] = Math.min(values[2], max(2));
                    fill(2);
                }
            });
            fill(k);
        }
    }

    private void fill(int field) {
        if (wheels[field] == null) {
            return;
        }
        String label = options.isCenterLabel || options.labels[field] == null ? "" : options.labels[field];
        String[] texts = new String[max(field) - min(field) + 1];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = (min(field) + i) + label;
        }
        setValues(wheels[field], texts, values[field] - min(field));
    }

    private int min(int field) {
        return field == 0 ? START_YEAR : field <= 2 ? 1 : 0;
    }

    private int max(int field) {
        switch (field) {
            case 0:
                return END_YEAR;
            case 1:
                return 12;
            case 2:
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(values[0], values[1] - 1, 1);
                return month.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    @Override
    protected void returnData(View clickView) {
        if (options.timeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
            options.timeSelectListener.onTimeSelect(calendar.getTime(), clickView);
        }
    }
}
