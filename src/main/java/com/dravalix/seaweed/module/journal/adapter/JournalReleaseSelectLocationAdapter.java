/*
 * Lists PoiItem results as rows showing a place title and a snippet. Choosing a row is left to the
 * owner: a tap reports the row position to the inherited onItemClickListener with an empty tag.
 * The owner then looks the POI up by that position.
 */
package com.dravalix.seaweed.module.journal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.seaweed.R;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class JournalReleaseSelectLocationAdapter extends BaseRecyclerViewAdapter<PoiItem,JournalReleaseSelectLocationAdapter.JournalReleaseSelectLocationViewHolder> {

    public JournalReleaseSelectLocationAdapter(Context context, List<PoiItem> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public JournalReleaseSelectLocationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new JournalReleaseSelectLocationViewHolder(mInflater.inflate(R.layout.journal_release_select_location_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull JournalReleaseSelectLocationViewHolder journalReleaseSelectLocationViewHolder, int pos) {
        PoiItem data = mDataList.get(pos);
        // getTitle fills the name view and getSnippet fills the address view. Nothing else on the
        // PoiItem is shown.
        journalReleaseSelectLocationViewHolder.tvCityName.setText(data.getTitle());
        journalReleaseSelectLocationViewHolder.tvCityAddress.setText(data.getSnippet());
    }

    class JournalReleaseSelectLocationViewHolder extends RecyclerView.ViewHolder{

        private TextView tvCityName;
        private TextView tvCityAddress;

        public JournalReleaseSelectLocationViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCityName = itemView.findViewById(R.id.tv_city_name);
            tvCityAddress =itemView.findViewById(R.id.tv_city_address);

            // Rows have a single action, so the tag is empty. With no listener set, taps are
            // ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null){
                        onItemClickListener.onItemClick(itemView,getLayoutPosition(),"");
                    }
                }
            });
        }
    }
}
