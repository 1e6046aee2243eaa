/*
 * Binds feature entries to a grid: each item view shows an entry's name and icon, and a tap
 * reports the item's position to the click listener held by the base adapter. Binding reads the
 * list given to the constructor, so positions reported to callers index their own list.
 */
package com.dravalix.seaweed.module.privilege;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.me.model.FuncModel;

import java.util.List;

public class HomePrivilegeFucModuleAdapter extends BaseRecyclerViewAdapter<FuncModel, HomePrivilegeFucModuleAdapter.HomePrivilegeFucModule> {

    public HomePrivilegeFucModuleAdapter(Context context, List<FuncModel> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public HomePrivilegeFucModuleAdapter.HomePrivilegeFucModule onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HomePrivilegeFucModuleAdapter.HomePrivilegeFucModule(
                mInflater.inflate(R.layout.home_privilege_func_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HomePrivilegeFucModuleAdapter.HomePrivilegeFucModule holder, int position) {
        // The position indexes the list passed to the constructor; changes to that list show up
        // only after a rebind.
        FuncModel data = mDataList.get(position);
        holder.tvItemName.setText(data.name);
        holder.ivItemIcon.setImageResource(data.iconId);

    }

    class HomePrivilegeFucModule extends RecyclerView.ViewHolder {

        private ImageView ivItemIcon;
        private TextView tvItemName;

        public HomePrivilegeFucModule(@NonNull View itemView) {
            super(itemView);
            ivItemIcon = itemView.findViewById(R.id.iv_item_icon);
            tvItemName = itemView.findViewById(R.id.tv_item_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getLayoutPosition gives the item's position as currently laid out. The
                        // third argument carries no address from here, so listeners must find any
                        // address through the position.
                        onItemClickListener.onItemClick(itemView, getLayoutPosition(), "");
                    }
                }
            });

        }
    }


}
