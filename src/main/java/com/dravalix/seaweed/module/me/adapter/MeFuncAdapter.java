/*
 * Grid or list adapter for the "me" screen's function entries: each FuncModel row shows its name
 * with its icon drawn above the text.
 */
package com.dravalix.seaweed.module.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravalix.common.base.BasicAdapter;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.me.model.FuncModel;

import java.util.List;

public class MeFuncAdapter extends BasicAdapter<FuncModel> {
    public MeFuncAdapter(Context context, List<FuncModel> dataList) {
        super(context, dataList);
    }


    @Override
    protected void onInitView(View convertView, int position) {
        FuncModel data = mDataList.get(position);
        TextView tvItemName = (TextView) get(convertView, R.id.tv_item_name);
        tvItemName.setText(data.name);
        // The drawable goes in the top slot at its intrinsic size, so iconId must be a valid
        // drawable resource id.
        tvItemName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, data.iconId), null, null);
    }

    @Override
    protected int getContentView() {
        return R.layout.me_func_item;
    }
}
