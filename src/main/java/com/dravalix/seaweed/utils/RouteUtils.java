/*
 * Static helpers that build an explicit Intent for each screen, put in the extra keys that screen
 * reads, and start it through start(). start() adds a right-in/left-out slide only when the
 * context is an Activity. The key strings are the contract with the target screens, so renaming
 * one here breaks that screen's lookup. messageOpen maps a message list entry onto one of these
 * screens from its type fields.
 */
package com.dravalix.seaweed.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravalix.common.VideoActivity;
import com.dravalix.common.bean.RoutingBean;
import com.dravalix.common.bean.ShareModel;
import com.dravalix.common.bean.WebViewBean;
import com.dravalix.common.bean.message.MessageListBean;
import com.dravalix.common.webview.WebViewActivity;
import com.dravalix.common.widget.imagepreview.ImagePreviewActivity;
import com.dravalix.common.widget.imagepreview.PicPreviewModel;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.ShareActivity;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.module.journal.JournalDetailActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseActivity;
import com.dravalix.seaweed.module.message.MessageDetailActivity;
import com.dravalix.seaweed.module.otheruserinfo.OtherUserHomeActivity;
import com.dravalix.seaweed.module.questions.AnswerDetailActivity;
import com.dravalix.seaweed.module.questions.AnswerReleaseActivity;
import com.dravalix.seaweed.module.questions.QuestionsDetailActivity;

/**
 * Opens the app's screens with the extras each one reads.
 */
public class RouteUtils {

    public static void openHomeActivity(Context context) {
        start(context, new Intent(context, HomeActivity.class));
    }

    /**
     * putExtra accepts the bean only because RoutingBean is Serializable or Parcelable; the home
     * screen reads it back under "RoutingBean".
     */
    public static void openHomeActivity(Context context, RoutingBean routingBean) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("RoutingBean", routingBean);
        start(context, intent);
    }

    public static void openJournalDetailActivity(Context context, int logId) {
        Intent intent = new Intent(context, JournalDetailActivity.class);
        intent.putExtra("log_id", logId);
        start(context, intent);
    }

    public static void openQuestionsDetailActivity(Context context, int questionsId) {
        Intent intent = new Intent(context, QuestionsDetailActivity.class);
        intent.putExtra("questionsId", questionsId);
        start(context, intent);
    }

    public static void openAnswerDetailActivity(Context context, int answerId) {
        Intent intent = new Intent(context, AnswerDetailActivity.class);
        intent.putExtra("answerId", answerId);
        start(context, intent);
    }

    public static void openAnswerReleaseActivity(Context context, int questionId) {
        Intent intent = new Intent(context, AnswerReleaseActivity.class);
        intent.putExtra("question_id", questionId);
        start(context, intent);
    }

    /**
     * The user id is a String here, unlike the int ids passed to the other detail screens.
     */
    public static void openOtherUserHomeActivity(Context context, String userId) {
        Intent intent = new Intent(context, OtherUserHomeActivity.class);
        intent.putExtra("userId", userId);
        start(context, intent);
    }

    public static void openJournalReleaseActivity(Context context) {
        start(context, new Intent(context, JournalReleaseActivity.class));
    }

    //重新编辑草稿
    public static void openJournalReleaseActivity(Context context, Long draftsId) {
        // longValue() unboxes, so a null draftsId throws NullPointerException. The extra key is
        // "JournalModel" although it carries a long draft id, and the release screen must read it
        // as a long.
        Intent intent = new Intent(context, JournalReleaseActivity.class);
        intent.putExtra("JournalModel", draftsId.longValue());
        start(context, intent);
    }

    public static void openShareActivity(Context context, ShareModel shareModel) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("ShareModel", shareModel);
        start(context, intent);
    }

    /**
     * Fills a ShareModel field by field and delegates to the one-argument overload, so both paths
     * put the same "ShareModel" extra.
     */
    public static void openShareActivity(Context context, int itemId, int itemType, String title,
                                         String content, String image, String uuid) {
        ShareModel shareModel = new ShareModel();
        shareModel.item_id = itemId;
        shareModel.item_type = itemType;
        shareModel.share_title = title;
        shareModel.share_content = content;
        shareModel.share_image = image;
        shareModel.uuid = uuid;
        openShareActivity(context, shareModel);
    }

    public static void openWebViewActivity(Context context, String url) {
        // The url is wrapped in a WebViewBean rather than put on its own, so the web screen finds
        // it in the "WebViewBean" extra.
        WebViewBean webViewBean = new WebViewBean();
        webViewBean.url = url;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WebViewBean", webViewBean);
        start(context, intent);
    }

    public static void openImagePreviewActivity(Context context, PicPreviewModel picPreviewModel) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(ImagePreviewActivity.KEY_PICPREVIEWMODEL, picPreviewModel);
        start(context, intent);
    }

    public static void openVideoActivity(Context context, String url) {
        Intent intent = new Intent(context, VideoActivity.class);
        // The video url goes under the key "QuestionMaterialBean" as a plain String, so it can
        // only be read back with getStringExtra.
        intent.putExtra("QuestionMaterialBean", url);
        start(context, intent);
    }

    /**
     * A system notice (msg_type 0) opens as text; a journal message (1) opens the journal; a question
     * message (2) opens the question for an invitation (details_type 1), else the answer.
     */
    public static void messageOpen(Context context, MessageListBean bean) {
        // msg_type is tested first, and details_type only for values other than 0 and 1. For
        // example, msg_type 2 with details_type 1 opens the question, msg_type 2 with details_type
        // 3 opens the answer, and msg_type 0 ignores details_id entirely.
        if (bean.msg_type == 0) {
            Intent intent = new Intent(context, MessageDetailActivity.class);
            intent.putExtra("message_title", bean.push_title);
            intent.putExtra("message_content", bean.push_text);
            start(context, intent);
        } else if (bean.msg_type == 1) {
            openJournalDetailActivity(context, bean.details_id);
        } else if (bean.details_type == 1) {
            openQuestionsDetailActivity(context, bean.details_id);
        } else {
            openAnswerDetailActivity(context, bean.details_id);
        }
    }

    /**
     * overridePendingTransition affects the start just requested, so it must follow startActivity.
     * A context that is not an Activity gets the default animation.
     */
    private static void start(Context context, Intent intent) {
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
