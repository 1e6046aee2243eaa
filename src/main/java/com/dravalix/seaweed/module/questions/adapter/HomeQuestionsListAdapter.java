/*
 * Drives a RecyclerView list of questions in which any entry whose list_type is "header" is drawn
 * as a header of category tags, and every other entry is drawn as a question card. getItemViewType
 * marks header rows with type 100, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder sends header rows to setHeaderViewData and fills the card fields for all
 * others. The header text does not come from the row's own bean but from the QuestionsClassifyBean
 * stored by setHeaderData, so that call has to happen before the header is bound for any tags to
 * appear. Both layouts share one holder class.
 */
package com.dravalix.seaweed.module.questions.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.questions.QuestionsClassifyBean;
import com.dravalix.common.bean.questions.QuestionsClassifyListBean;
import com.dravalix.common.bean.questions.QuestionsListBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.TopicConversationActivity;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.List;

public class HomeQuestionsListAdapter extends BaseRecyclerViewAdapter<QuestionsListBean, HomeQuestionsListAdapter.HomeQuestionsListHolder> {

    /**
     * Category data drawn into the header. It stays null until setHeaderData is called, and while
     * it is null the header tag texts are left untouched.
     */
    private QuestionsClassifyBean hotClassify;

    public HomeQuestionsListAdapter(Context context, List<QuestionsListBean> dataList) {
        super(context, dataList);
    }

    /**
     * TextUtils.equals compares by text, so a null list_type simply counts as a normal row. The
     * number 100 is only a marker that onCreateViewHolder and onBindViewHolder match again, so
     * changing it means changing all three places.
     */
    @Override
    public int getItemViewType(int position) {
        if (TextUtils.equals(mDataList.get(position).list_type, "header"))
            return 100;
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public HomeQuestionsListHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 100)
            return new HomeQuestionsListHolder(mInflater.inflate(R.layout.privilege_recommend_header, viewGroup, false));
        else
            return new HomeQuestionsListHolder(mInflater.inflate(R.layout.home_questions_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HomeQuestionsListHolder holder, int position) {
        // The view type is derived again from the row itself, so the header branch runs exactly
        // when that row's list_type is "header".
        int viewType = getItemViewType(position);
        QuestionsListBean data = mDataList.get(position);
        if (viewType == 100) setHeaderViewData(holder);
        else {
            holder.tvAuthor.setText(data.getFirstName());
            holder.tvAnswerCount.setText(data.getAnswer_user_count());
            // The cover is set to GONE rather than left alone, so a recycled card does not keep
            // the previous question's image.
            if (data.isShowCoverImage()) {
                ImageLoadUtils.loadRoundImage(mContext, holder.ivCover, data.getCoverImage(), GlobalData.corner10dp);
                holder.ivCover.setVisibility(View.VISIBLE);
            } else
                holder.ivCover.setVisibility(View.GONE);
            holder.tvTitle.setText(data.question_title);
            holder.tvDesc.setText(data.describe);
            // A new listener replaces the recycled one on each bind, so a tap always opens the
            // detail of the question currently bound, looked up by its id.
            holder.itemView.setOnClickListener(v -> RouteUtils.openQuestionsDetailActivity(mContext, data.id));
        }
    }

    /**
     * Puts up to the first seven category names into seven fixed slots, filled in this order:
     * center-left, top-left, bottom-left, center, top-right, center-right, bottom-right. Every
     * slot beyond the result count gets empty text, so a recycled header never shows stale names.
     * When there are more than seven results, the rest are not shown.
     */
    private void setHeaderViewData(HomeQuestionsListHolder holder) {
        // When hotClassify is null or its results are empty, no tag text changes at all, but the
        // more button below is still wired.
        if (hotClassify != null && !ListUtil.isEmpty(hotClassify.results)) {
            // With one result, only the center-left slot gets text.
            if (hotClassify.results.size() == 1) {
                QuestionsClassifyListBean data = hotClassify.results.get(0);
                // Names longer than three characters are broken after the second character. For
                // example, the five-character name "ABCDE" becomes "AB" over "CDE", while a
                // three-character name stays on one line. Calling length() means the name must not
                // be null.
                if (data.name.length() > 3) {
                    String firstLine = data.name.substring(0, 2);
                    String secondLine = data.name.substring(2);
                    holder.tvCenterLeftTag.setText(firstLine + "\n" + secondLine);
                }else holder.tvCenterLeftTag.setText(data.name);

                holder.tvTopLeftTag.setText("");
                holder.tvBottomLeftTag.setText("");
                holder.tvCenterTag.setText("");
                holder.tvBottomRightTag.setText("");
                holder.tvCenterRightTag.setText("");
                holder.tvTopRightTag.setText("");
            } else if (hotClassify.results.size() == 2) {
                QuestionsClassifyListBean data = hotClassify.results.get(0);
                QuestionsClassifyListBean data1 = hotClassify.results.get(1);
                if (data.name.length() > 3) {
                    String firstLine = data.name.substring(0, 2);
                    String secondLine = data.name.substring(2);
                    holder.tvCenterLeftTag.setText(firstLine + "\n" + secondLine);
                }else holder.tvCenterLeftTag.setText(data.name);
                holder.tvTopLeftTag.setText(data1.name);
                holder.tvBottomLeftTag.setText("");
                holder.tvCenterTag.setText("");
                holder.tvTopRightTag.setText("");
                holder.tvBottomRightTag.setText("");
                holder.tvCenterRightTag.setText("");
            } else if (hotClassify.results.size() == 3) {
                QuestionsClassifyListBean data = hotClassify.results.get(0);
                QuestionsClassifyListBean data1 = hotClassify.results.get(1);
                QuestionsClassifyListBean data2 = hotClassify.results.get(2);
                if (data.name.length() > 3) {
                    String firstLine = data.name.substring(0, 2);
                    String secondLine = data.name.substring(2);
                    holder.tvCenterLeftTag.setText(firstLine + "\n" + secondLine);
                }else holder.tvCenterLeftTag.setText(data.name);
                holder.tvTopLeftTag.setText(data1.name);
                holder.tvBottomLeftTag.setText(data2.name);
                holder.tvCenterTag.setText("");
                holder.tvTopRightTag.setText("");
                holder.tvBottomRightTag.setText("");
                holder.tvCenterRightTag.setText("");
            } else if (hotClassify.results.size() == 4) {
                QuestionsClassifyListBean data = hotClassify.results.get(0);
                QuestionsClassifyListBean data1 = hotClassify.results.get(1);
                QuestionsClassifyListBean data2 = hotClassify.results.get(2);
                QuestionsClassifyListBean data3 = hotClassify.results.get(3);
                if (data.name.length() > 3) {
                    String firstLine = data.name.substring(0, 2);
                    String secondLine = data.name.substring(2);
                    holder.tvCenterLeftTag.setText(firstLine + "\n" + secondLine);
                }else holder.tvCenterLeftTag.setText(data.name);
                holder.tvTopLeftTag.setText(data1.name);
                holder.tvBottomLeftTag.setText(data2.name);
                if (data3.name.length() > 3) {
                    String firstLine = data3.name.substring(0, 2);
                    String secondLine = data3.name.substring(2);
                    holder.tvCenterTag.setText(firstLine + "\n" + secondLine);
                }else  holder.tvCenterTag.setText(data3.name);
                holder.tvTopRightTag.setText("");
                holder.tvBottomRightTag.setText("");
                holder.tvCenterRightTag.setText("");
            } else if (hotClassify.results.size() == 5) {
                QuestionsClassifyListBean data = hotClassify.results.get(0);
                QuestionsClassifyListBean data1 = hotClassify.results.get(1);
                QuestionsClassifyListBean data2 = hotClassify.results.get(2);
                QuestionsClassifyListBean data3 = hotClassify.results.get(3);
                QuestionsClassifyListBean data4 = hotClassify.results.get(4);
                if (data.name.length() > 3) {
                    String firstLine = data.name.substring(0, 2);
                    String secondLine = data.name.substring(2);
                    holder.tvCenterLeftTag.setText(firstLine + "\n" + secondLine);
                }else holder.tvCenterLeftTag.setText(data.name);
                holder.tvTopLeftTag.setText(data1.name);
                holder.tvBottomLeftTag.setText(data2.name);
                if (data3.name.length() > 3) {
                    String firstLine = data3.name.substring(0, 2);
                    String secondLine = data3.name.substring(2);
                    holder.tvCenterTag.setText(firstLine + "\n" + secondLine);
                }else  holder.tvCenterTag.setText(data3.name);

                if (data4.name.length() > 3) {
                    String firstLine = data4.name.substring(0, 2);
                    String secondLine = data4.name.substring(2);
                    holder.tvTopRightTag.setText(firstLine + "\n" + secondLine);
                }else holder.tvTopRightTag.setText(data4.name);
                holder.tvBottomRightTag.setText("");
                holder.tvCenterRightTag.setText("");
            } else if (hotClassify.results.size() == 6) {
                QuestionsClassifyListBean data = hotClassify.results.get(0);
                QuestionsClassifyListBean data1 = hotClassify.results.get(1);
                QuestionsClassifyListBean data2 = hotClassify.results.get(2);
                QuestionsClassifyListBean data3 = hotClassify.results.get(3);
                QuestionsClassifyListBean data4 = hotClassify.results.get(4);
                QuestionsClassifyListBean data5 = hotClassify.results.get(5);
                if (data.name.length() > 3) {
                    String firstLine = data.name.substring(0, 2);
                    String secondLine = data.name.substring(2);
                    holder.tvCenterLeftTag.setText(firstLine + "\n" + secondLine);
                }else holder.tvCenterLeftTag.setText(data.name);

                holder.tvTopLeftTag.setText(data1.name);
                holder.tvBottomLeftTag.setText(data2.name);

                if (data3.name.length() > 3) {
                    String firstLine = data3.name.substring(0, 2);
                    String secondLine = data3.name.substring(2);
                    holder.tvCenterTag.setText(firstLine + "\n" + secondLine);
                }else  holder.tvCenterTag.setText(data3.name);
                if (data4.name.length() > 3) {
                    String firstLine = data4.name.substring(0, 2);
                    String secondLine = data4.name.substring(2);
                    holder.tvTopRightTag.setText(firstLine + "\n" + secondLine);
                }else holder.tvTopRightTag.setText(data4.name);
                holder.tvCenterRightTag.setText(data5.name);
                holder.tvBottomRightTag.setText("");
            } else if (hotClassify.results.size() > 6) {
                QuestionsClassifyListBean data = hotClassify.results.get(0);
                QuestionsClassifyListBean data1 = hotClassify.results.get(1);
                QuestionsClassifyListBean data2 = hotClassify.results.get(2);
                QuestionsClassifyListBean data3 = hotClassify.results.get(3);
                QuestionsClassifyListBean data4 = hotClassify.results.get(4);
                QuestionsClassifyListBean data5 = hotClassify.results.get(5);
                QuestionsClassifyListBean data6 = hotClassify.results.get(6);
                if (data.name.length() > 3) {
                    String firstLine = data.name.substring(0, 2);
                    String secondLine = data.name.substring(2);
                    holder.tvCenterLeftTag.setText(firstLine + "\n" + secondLine);
                }else holder.tvCenterLeftTag.setText(data.name);

                holder.tvTopLeftTag.setText(data1.name);
                holder.tvBottomLeftTag.setText(data2.name);

                if (data3.name.length() > 3) {
                    String firstLine = data3.name.substring(0, 2);
                    String secondLine = data3.name.substring(2);
                    holder.tvCenterTag.setText(firstLine + "\n" + secondLine);
                }else  holder.tvCenterTag.setText(data3.name);
                if (data4.name.length() > 3) {
                    String firstLine = data4.name.substring(0, 2);
                    String secondLine = data4.name.substring(2);
                    holder.tvTopRightTag.setText(firstLine + "\n" + secondLine);
                }else holder.tvTopRightTag.setText(data4.name);

                holder.tvCenterRightTag.setText(data5.name);
                holder.tvBottomRightTag.setText(data6.name);
            }

        }
        // This is set on every header bind, whatever the category data holds, and opens
        // TopicConversationActivity from the adapter's context.
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TopicConversationActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Only stores the reference and triggers no rebind. The header shows the new categories the
     * next time that row is bound.
     */
    public void setHeaderData(QuestionsClassifyBean hotClassify) {
        this.hotClassify = hotClassify;
    }


    /**
     * Holds the views of both the header layout and the card layout, each looked up once when the
     * holder is created.
     */
    class HomeQuestionsListHolder extends RecyclerView.ViewHolder {
        private ImageView ivState;
        private TextView tvTitle;
        private TextView tvDesc;
        private ImageView ivCover;
        private TextView tvAuthor;
        private TextView tvAnswerCount;
        /**
         * The seven tag fields are the header slots, named by their position. The order in which
         * they are filled is set in setHeaderViewData.
         */
        private TextView tvCenterTag;
        private TextView tvTopLeftTag;
        private TextView tvTopRightTag;
        private TextView tvCenterLeftTag;
        private TextView tvBottomLeftTag;
        private TextView tvBottomRightTag;
        private TextView tvCenterRightTag;
        private TextView tvMore;

        public HomeQuestionsListHolder(@NonNull View itemView) {
            super(itemView);
            ivState = itemView.findViewById(R.id.iv_state);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvAuthor = itemView.findViewById(R.id.tv_author);
            tvAnswerCount = itemView.findViewById(R.id.tv_answer_count);
            tvCenterTag = itemView.findViewById(R.id.tv_center_tag);
            tvTopLeftTag = itemView.findViewById(R.id.tv_top_left_tag);
            tvTopRightTag = itemView.findViewById(R.id.tv_top_right_tag);
            tvCenterLeftTag = itemView.findViewById(R.id.tv_center_left_tag);
            tvBottomLeftTag = itemView.findViewById(R.id.tv_bottom_left_tag);
            tvBottomRightTag = itemView.findViewById(R.id.tv_bottom_right_tag);
            tvCenterRightTag = itemView.findViewById(R.id.tv_center_right_tag);
            tvMore = itemView.findViewById(R.id.tv_more);
        }
    }

}
