/* Stand-in for Android-PickerView (com.bigkoo.pickerview), not served: one to three linked option
   columns; the second lists options2Items.get(first), the third options3Items.get(first).get(second). */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = addColumn(null);
        wheel2 = addColumn(null);
        wheel3 = addColumn(null);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> fillSecond());
        wheel2.setOnValueChangedListener((picker, oldVal, newVal) -> fillThird());
        setPicker(null, null, null);
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        wheel2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        setValues(wheel1, texts(items1), 0);
        fillSecond();
    }

    private void fillSecond() {
        int first = wheel1.getValue();
        setValues(wheel2, texts(items2 != null && first < items2.size() ? items2.get(first) : null), 0);
        fillThird();
    }

    private void fillThird() {
        int first = wheel1.getValue();
        int second = wheel2.getValue();
        List<T> list = null;
        if (items3 != null && first < items3.size() && second < items3.get(first).size()) {
            list = items3.get(first).get(second);
        }
        setValues(wheel3, texts(list), 0);
    }

    // An empty or missing level shows one blank row.
    private static String[] texts(List<?> list) {
        if (list == null || list.isEmpty()) {
            return new String[]{""};
        }
        String[] values = new String[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(list.get(i));
        }
        return values;
    }

    @Override
    protected void returnData(View clickView) {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), clickView);
        }
    }
}
