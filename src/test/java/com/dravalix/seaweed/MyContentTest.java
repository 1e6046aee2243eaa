package com.dravalix.seaweed;

import static com.dravalix.seaweed.MeTest.as;
import static com.dravalix.seaweed.MeTest.call;
import static com.dravalix.seaweed.MeTest.newJournal;
import static com.dravalix.seaweed.MeTest.newQuestion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.seaweed.module.journal.JournalDetailActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseActivity;
import com.dravalix.seaweed.module.me.MeJournalActivity;
import com.dravalix.seaweed.module.me.collection.MeCollectionActivity;
import com.dravalix.seaweed.module.me.mecreation.MyCreationActivity;
import com.dravalix.seaweed.module.questions.QuestionsDetailActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** G3 my journals, my favourites and my creations. */
@Config(qualifiers = "w360dp-h640dp")
public class MyContentTest extends AppTest {

    static RecyclerView list(View root) {
        RecyclerView rv = root.findViewById(R.id.recycler_view);
        return rv != null ? rv : root.findViewById(R.id.recycler_journal);
    }

    static int count(View root) {
        return list(root).getAdapter().getItemCount();
    }

    /** Pulls the list down, as a finger would. */
    static void refresh(View root) {
        assertTrue(((SmartRefreshLayout) root.findViewById(R.id.refresh_layout)).autoRefresh());
    }

    static void loadMore(View root) {
        assertTrue(((SmartRefreshLayout) root.findViewById(R.id.refresh_layout)).autoLoadMore());
    }

    /** The row at pos, laid out on the screen. */
    static View row(View root, int pos) {
        RecyclerView rv = list(root);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String title(View root, int pos) {
        return ((TextView) row(root, pos).findViewById(R.id.tv_title)).getText().toString();
    }

    /** The activity a tap started. */
    static Intent tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The pages of a tab screen, in tab order. */
    static List<View> pages(FragmentActivity activity) {
        List<View> out = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            out.add(f.getView());
        }
        return out;
    }

    static void tab(Activity activity, int i) {
        SlidingTabLayout tabs = activity.findViewById(R.id.sliding_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
        assertEquals(i, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_page)).getCurrentItem());
    }

    static String tabTitle(Activity activity, int i) {
        return ((SlidingTabLayout) activity.findViewById(R.id.sliding_tab_layout)).getTitleView(i).getText().toString();
    }

    @Test
    public void myJournalsPageRefreshAndTheHeaderOpensPublishing() {
        signIn(newMobile());
        for (int i = 1; i <= 11; i++) {
            newJournal("日志" + i);
        }
        View root = Robolectric.buildActivity(MeJournalActivity.class).setup().get().getWindow().getDecorView();
        waitUntil(() -> count(root) == 11);
        assertEquals("日志11", title(root, 1));
        loadMore(root);
        waitUntil(() -> count(root) == 12);
        assertEquals("日志1", title(root, 11));
        newJournal("日志12");
        refresh(root);
        waitUntil(() -> count(root) == 11 && title(root, 1).equals("日志12"));

        Intent detail = tap(row(root, 1));
        assertEquals(JournalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(call("GET", "log/?keyword=my", null).getAsJsonArray("results").get(0).getAsJsonObject()
                .get("id").getAsInt(), detail.getIntExtra("log_id", 0));
        assertEquals(JournalReleaseActivity.class.getName(), tap(row(root, 0)).getComponent().getClassName());
    }

    @Test
    public void favouritesListQuestionsAndJournalsWithPaging() {
        UserInfoBean me = signIn(newMobile());
        UserInfoBean other = signIn(newMobile());
        List<Integer> logs = new ArrayList<>(), answers = new ArrayList<>(), questions = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            logs.add(newJournal("航行" + i));
            questions.add(newQuestion("问题" + i));
            answers.add(call("POST", "answer/", "{\"question_id\":" + questions.get(i - 1) + ",\"content\":\"答\"}")
                    .get("id").getAsInt());
        }
        newJournal("没收藏的");
        as(me);
        for (int i = 0; i < 11; i++) {
            post("collection/", "{\"log_id\":" + logs.get(i) + "}");
            post("collection/", "{\"answer_id\":" + answers.get(i) + "}");
        }
        MeCollectionActivity screen = Robolectric.buildActivity(MeCollectionActivity.class).setup().get();
        assertEquals("问答", tabTitle(screen, 0));
        assertEquals("日志", tabTitle(screen, 1));
        View qa = pages(screen).get(0), journals = pages(screen).get(1);
        waitUntil(() -> count(qa) == 10 && count(journals) == 10);
        assertEquals("问题11", title(qa, 0));
        assertEquals("航行11", title(journals, 0));
        loadMore(qa);
        tab(screen, 1);
        loadMore(journals);
        waitUntil(() -> count(qa) == 11 && count(journals) == 11);
        assertEquals("航行1", title(journals, 10));

        Intent open = tap(row(qa, 10));
        assertEquals(QuestionsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals((int) questions.get(0), open.getIntExtra("questionsId", 0));
        post("collection/", "{\"log_id\":" + logs.get(10) + "}");
        refresh(journals);
        waitUntil(() -> count(journals) == 10 && title(journals, 0).equals("航行10"));
    }

    @Test
    public void creationsListMyAnswersAndQuestionsWithPaging() {
        signIn(newMobile());
        for (int i = 1; i <= 11; i++) {
            int q = newQuestion("我问" + i);
            call("POST", "answer/", "{\"question_id\":" + q + ",\"content\":\"我答\"}");
        }
        MyCreationActivity screen = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals("回答", tabTitle(screen, 0));
        assertEquals("提问", tabTitle(screen, 1));
        assertEquals("评论", tabTitle(screen, 2));
        List<View> pages = pages(screen);
        waitUntil(() -> count(pages.get(0)) == 10 && count(pages.get(1)) == 10 && count(pages.get(2)) == 10);
        for (int i = 0; i < 3; i++) {
            tab(screen, i);
            loadMore(pages.get(i));
        }
        waitUntil(() -> count(pages.get(0)) == 11 && count(pages.get(1)) == 11 && count(pages.get(2)) == 11);
        assertEquals("我问1", title(pages.get(1), 10));
        newQuestion("我问12");
        refresh(pages.get(1));
        waitUntil(() -> count(pages.get(1)) == 10 && title(pages.get(1), 0).equals("我问12"));
    }
}
