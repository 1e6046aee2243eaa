package com.dravalix.seaweed;

import static com.dravalix.seaweed.MeTest.as;
import static com.dravalix.seaweed.MeTest.call;
import static com.dravalix.seaweed.MeTest.newJournal;
import static com.dravalix.seaweed.MeTest.newQuestion;
import static com.dravalix.seaweed.MeTest.text;
import static com.dravalix.seaweed.MyContentTest.count;
import static com.dravalix.seaweed.MyContentTest.loadMore;
import static com.dravalix.seaweed.MyContentTest.row;
import static com.dravalix.seaweed.MyContentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.seaweed.module.journal.JournalDetailActivity;
import com.dravalix.seaweed.module.message.MessageDetailActivity;
import com.dravalix.seaweed.module.message.MessageListActivity;
import com.dravalix.seaweed.module.questions.AnswerDetailActivity;
import com.dravalix.seaweed.module.questions.QuestionsDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** G6 my messages. */
@Config(qualifiers = "w360dp-h640dp")
public class MessageTest extends AppTest {

    private int journal, question, answer;

    /** Me, with a welcome notice and 11 messages from others: likes and a comment on my journal, an invitation, and an agree and a comment on my answer. */
    private UserInfoBean meWithMessages() {
        UserInfoBean me = signIn(newMobile());
        journal = newJournal("今天到港");
        question = newQuestion("我的问题");
        answer = call("POST", "answer/", "{\"question_id\":" + question + ",\"content\":\"我的回答\"}").get("id").getAsInt();
        UserInfoBean other = null;
        for (int i = 0; i < 7; i++) {
            other = signIn(newMobile());
            post("log/liked/", "{\"log_id\":" + journal + "}");
        }
        post("log_comment/", "{\"log_id\":" + journal + ",\"lbc_text\":\"一路顺风\"}");
        int theirs = newQuestion("谁懂轮机");
        post("invite/", "{\"question_id\":" + theirs + ",\"user_id\":\"" + me.uuid + "\"}");
        post("answer/approval/", "{\"answer_id\":" + answer + ",\"yes_no\":\"yes\"}");
        post("answer_comment/", "{\"answer_id\":" + answer + ",\"content\":\"说得好\"}");
        as(me);
        return me;
    }

    private static JsonArray messages() {
        return call("GET", "my_msg/?page_size=100", null).getAsJsonArray("results");
    }

    private static boolean read(int pushId) {
        for (int i = 0; i < messages().size(); i++) {
            JsonObject m = messages().get(i).getAsJsonObject();
            if (m.get("push_id").getAsInt() == pushId) {
                return m.get("is_read").getAsBoolean();
            }
        }
        throw new AssertionError("no message " + pushId);
    }

    @Test
    public void messagesPageAndANoticeOpensItsDetailAndIsMarkedRead() {
        meWithMessages();
        JsonObject notice = messages().get(11).getAsJsonObject();
        assertEquals(0, notice.get("msg_type").getAsInt());
        View root = Robolectric.buildActivity(MessageListActivity.class).setup().get().getWindow().getDecorView();
        waitUntil(() -> count(root) == 10);
        loadMore(root);
        waitUntil(() -> count(root) == 12);
        assertEquals(notice.get("push_text").getAsString(), text(row(root, 11), R.id.tv_message_desc));
        assertFalse(row(root, 11).findViewById(R.id.tv_message_count).getBackground() instanceof ColorDrawable);

        row(root, 11).performClick();
        MessageDetailActivity detail = next();
        assertEquals("欢迎加入", text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(notice.get("push_text").getAsString(), text(detail.getWindow().getDecorView(), R.id.tv_content));
        waitUntil(() -> row(root, 11).findViewById(R.id.tv_message_count).getBackground() instanceof ColorDrawable);
        assertTrue(read(notice.get("push_id").getAsInt()));
        assertFalse(read(messages().get(0).getAsJsonObject().get("push_id").getAsInt()));
    }

    @Test
    public void aTapOpensTheJournalQuestionOrAnswerTheMessageIsAbout() {
        meWithMessages();
        View root = Robolectric.buildActivity(MessageListActivity.class).setup().get().getWindow().getDecorView();
        waitUntil(() -> count(root) == 10);
        JsonArray all = messages();
        int kinds = 0;
        for (int i = 0; i < 10; i++) {
            JsonObject m = all.get(i).getAsJsonObject();
            int type = m.get("msg_type").getAsInt(), details = m.get("details_type").getAsInt();
            Intent open = tap(row(root, i));
            String screen = open.getComponent().getClassName();
            if (type == 1) {
                assertEquals(JournalDetailActivity.class.getName(), screen);
                assertEquals(journal, open.getIntExtra("log_id", 0));
            } else if (details == 1) {
                assertEquals(QuestionsDetailActivity.class.getName(), screen);
                assertEquals(m.get("details_id").getAsInt(), open.getIntExtra("questionsId", 0));
                kinds |= 1;
            } else {
                assertEquals(AnswerDetailActivity.class.getName(), screen);
                assertEquals(answer, open.getIntExtra("answerId", 0));
                kinds |= details == 4 ? 2 : 4;
            }
            int pushId = m.get("push_id").getAsInt();
            waitUntil(() -> read(pushId));
        }
        assertEquals(7, kinds);
    }
}
