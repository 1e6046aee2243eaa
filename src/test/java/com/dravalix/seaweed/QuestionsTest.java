/*
 * Robolectric tests of the Q&A tab, question search with its history tags, the question detail
 * with its answer layouts and image preview, and the topic picker, plus static helpers that other
 * Q&A test classes reuse. The helpers seed data directly with OkHttp requests to the test server,
 * each authorised with the global token at the time of the call. Whoever was signed in last
 * therefore owns the questions and answers that are posted. Tests then build activities, force
 * layouts so rows can be tapped, and wait with waitUntil for asynchronous loads before asserting.
 * Titles carry a System.nanoTime tag so searches on the shared server find only this test's data.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravalix.common.bean.RoutingBean;
import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.bean.questions.QuestionsClassifyListBean;
import com.dravalix.common.config.Constant;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.widget.imagepreview.ImagePreviewActivity;
import com.dravalix.common.widget.imagepreview.PicPreviewModel;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.module.questions.AnswerDetailActivity;
import com.dravalix.seaweed.module.questions.QuestionListActivity;
import com.dravalix.seaweed.module.questions.QuestionsDetailActivity;
import com.dravalix.seaweed.module.questions.QuestionsReleaseActivity;
import com.dravalix.seaweed.module.questions.QuestionsSearchActivity;
import com.dravalix.seaweed.module.questions.adapter.AnswerDetailImageAdapter;
import com.dravalix.seaweed.module.questions.adapter.TopicConversationAdapter;
import com.dravalix.seaweed.module.questions.fragment.HomeQuestionsFragment;
import com.flyco.tablayout.CommonTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Questions and answers: the Q&A tab, search, question detail, the topic picker. */
@Config(qualifiers = "w360dp-h640dp")
public class QuestionsTest extends AppTest {

    // ---- helpers shared by the Q&A test classes

    /** A request to the server as the signed-in user (method GET, POST or PUT); answers the body as JSON. */
    static JsonObject send(String method, String path, String json) {
        // A null json gives a bodiless request, which OkHttp accepts for GET; POST and PUT need a
        // non-null json, because OkHttp refuses those methods without a body.
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json))
                .header("Authorization", "JWT " + GlobalData.TOKEN);
        // GlobalData.TOKEN is read when the builder is made, so the request acts as whoever is
        // current at that moment.
        return call(request);
    }

    /** Uploads bytes as material (field image_url or videos_content); answers the material id. */
    static int upload(String field, byte[] bytes, String name) {
        // One form part whose field name tells the server which kind of material the bytes are.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(field, name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build();
        // The new material's id is read from data.id of the response; it is passed later as a
        // material id to ask or answer.
        return call(new Request.Builder().url(server.baseUrl() + "material/").post(body)
                .header("Authorization", "JWT " + GlobalData.TOKEN)).getAsJsonObject("data").get("id").getAsInt();
    }

    private static JsonObject call(Request.Builder request) {
        // try-with-resources closes the response; the body is parsed as a JSON object whatever the
        // status code, and a body that is not JSON makes parsing throw.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            // Turns I/O failure into a test failure, so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    /** Posts a question as the signed-in user; answers its id. */
    static int ask(String title, int classify, Integer... material) {
        // The JSON is built by concatenation, so a title must not contain quotes or backslashes.
        // Arrays.toString renders the ids as a JSON array: ask("x", 3, 5, 7) sends "material":[5,
        // 7], and with no ids it sends [].
        return send("POST", "question/", "{\"question_title\":\"" + title + "\",\"describe\":\"说明" + title
                + "\",\"classify_id\":" + classify + ",\"material\":" + Arrays.toString(material) + "}")
                .getAsJsonObject("data").get("id").getAsInt();
    }

    static int answer(int question, String content, Integer... material) {
        // Built like ask's body; answers the new answer's id from data.id.
        return send("POST", "answer/", "{\"question_id\":" + question + ",\"content\":\"" + content
                + "\",\"material\":" + Arrays.toString(material) + "}").getAsJsonObject("data").get("id").getAsInt();
    }

    /** A new signed-in user with this nickname. */
    static UserInfoBean user(String nickname) {
        // signIn makes the new user current first, so the PUT that sets the nickname carries that
        // user's token.
        UserInfoBean u = signIn(newMobile());
        send("PUT", "users/" + u.uuid + "/", "{\"nickname\":\"" + nickname + "\"}");
        return u;
    }

    static void as(UserInfoBean u) {
        // Switches GlobalData's current user to u without a new sign-in.
        GlobalData.setUserInfoBean(u);
    }

    /** A small real PNG. */
    static byte[] png() {
        try {
            // An 8 by 6 RGB image encoded by ImageIO, so the server receives a decodable PNG.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs every task pending on the main looper, such as the work posted by clicks and
        // fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static View find(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Lays the list out so that its view holders exist; answers the row at position. */
    static View row(RecyclerView list, int position) {
        // A 20000-pixel-tall layout gives holders to many rows; a row whose holder is not bound
        // still answers null and makes itemView throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    static void toast(String text) {
        // Toasts arrive after network replies, so this polls until the latest toast has exactly
        // this text.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static View findText(View view, String text) {
        // Depth-first search that answers the first TextView with exactly this text, in child
        // order, or null.
        if (view instanceof TextView && text.equals(text(view))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T ofType(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = ofType(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Q&A tab of the home screen, picked as the user taps it, with its category tabs loaded. */
    static HomeQuestionsFragment qaTab() {
        // Set before the home screen is built, as in the other home-screen tests.
        Hawk.put(Constant.KEY_FIRST_INTO, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Selects tab 3 on the bottom tab bar, found by type in the window's view tree.
        ofType(home.getWindow().getDecorView(), CommonTabLayout.class).setCurrentTab(3);
        idle();
        HomeQuestionsFragment qa = (HomeQuestionsFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeQuestionsFragment).findFirst().get();
        // The category tabs come from the server; six of them mean the pager pages exist.
        waitUntil(() -> ((TabLayout) find(qa, R.id.tab_layout)).getTabCount() == 6);
        return qa;
    }

    /** The list page of the Q&A tab for one category (0 = 推荐). */
    static Fragment page(HomeQuestionsFragment qa, int classify) {
        return qa.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("classify_id") == classify && f.getView() != null).findFirst().get();
    }

    /** The question detail as the user opens it: search the title, tap the row. */
    static QuestionsDetailActivity openQuestion(String title) {
        QuestionsSearchActivity s = Robolectric.buildActivity(QuestionsSearchActivity.class).setup().get();
        RecyclerView list = s.findViewById(R.id.recycler_view);
        // The title must match exactly one question, which the nanoTime tags ensure.
        search(s, title);
        waitUntil(() -> count(list) == 1);
        row(list, 0).performClick();
        // Builds the detail from the very intent the row click started, as the app would.
        return Robolectric.buildActivity(QuestionsDetailActivity.class,
                shadowOf(s.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Runs the steps with the network away, then gives it back. */
    static void offline(Runnable steps) {
        // Clearing the active network info makes the app see no connection; the saved info is put
        // back after the steps run.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        steps.run();
        shadowOf(cm).setActiveNetworkInfo(net);
    }

    static void search(Activity a, String text) {
        type(a, R.id.et_search, text);
        ((TextView) a.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    // ---- F1, F2, F3, F8, F9

    @Test
    public void qaTabShowsCategoryTabsAndPagesACategoryList() {
        signIn(newMobile());
        // Titles carry this unique tag so that only this test's questions are counted.
        String tag = "F1" + System.nanoTime();
        for (int i = 0; i < 12; i++) {
            // Twelve questions in category 3, one more than the first page plus header shows.
            ask(tag + "问题" + i, 3);
        }
        HomeQuestionsFragment qa = qaTab();
        TabLayout tabs = (TabLayout) find(qa, R.id.tab_layout);
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals("轮机管理", tabs.getTabAt(3).getText().toString());

        ((ViewPager) find(qa, R.id.view_page)).setCurrentItem(3);
        idle();
        Fragment page = page(qa, 3);
        RecyclerView list = (RecyclerView) find(page, R.id.recycler_view);
        // 11 rows mean a header row plus a first page of 10; the newest question, number 11, comes
        // first after the header.
        waitUntil(() -> count(list) == 11);
        View header = row(list, 0);
        // the seed's hot categories (热门): 船员考证, 航海技术, 船员生活, 求职招聘, 院校报考
        assertEquals("船员\n考证", text(header.findViewById(R.id.tv_center_left_tag)));
        assertEquals("航海技术", text(header.findViewById(R.id.tv_top_left_tag)));
        assertEquals("求职\n招聘", text(header.findViewById(R.id.tv_center_tag)));
        assertEquals(tag + "问题11", text(row(list, 1).findViewById(R.id.tv_title)));

        ((SmartRefreshLayout) find(page, R.id.refresh_layout)).autoLoadMore();
        // Loading more appends the remaining questions after the first page.
        waitUntil(() -> count(list) >= 13);
        // Posted after the list was loaded; a refresh must reset it to 11 rows with this newest
        // question at row 1.
        int newest = ask(tag + "新问题", 3);
        ((SmartRefreshLayout) find(page, R.id.refresh_layout)).autoRefresh();
        waitUntil(() -> count(list) == 11);
        row(list, 1).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(QuestionsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getIntExtra("questionsId", 0));
        find(qa, R.id.tv_search).performClick();
        assertEquals(QuestionsSearchActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        find(qa, R.id.tv_release).performClick();
        assertEquals(QuestionsReleaseActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFindsQuestionsAndKeepsHistoryTags() {
        signIn(newMobile());
        String tag = "F2" + System.nanoTime();
        for (int i = 0; i < 12; i++) {
            ask(tag + "航线" + i, 1);
        }
        // Starts from an empty history so the tag counts below are exact.
        Hawk.delete(Constant.KEY_QUESTION_SEARCH_HISTORY);
        QuestionsSearchActivity s = Robolectric.buildActivity(QuestionsSearchActivity.class).setup().get();
        RecyclerView list = s.findViewById(R.id.recycler_view);
        ViewGroup tags = s.findViewById(R.id.tag_flow_layout);
        search(s, tag);
        // The first page holds 10 of the 12 matches.
        waitUntil(() -> count(list) == 10);
        assertEquals(View.GONE, s.findViewById(R.id.tv_empty).getVisibility());
        SmartRefreshLayout more = s.findViewById(R.id.refresh_layout);
        // An offline load-more must not stop paging: the next call still returns true and fetches
        // the last 2, giving 12.
        offline(more::autoLoadMore);
        assertTrue(more.autoLoadMore());
        waitUntil(() -> count(list) == 12);

        String none = "无此问题" + tag;
        search(s, none);
        waitUntil(() -> count(list) == 0);
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_empty).getVisibility());
        // Two searches leave two history tags, the newest first.
        assertEquals(2, tags.getChildCount());

        // Tag 1 is the first search term; tapping it searches again and moves it to the front, so
        // the stored order becomes [tag, none].
        tags.getChildAt(1).performClick();
        waitUntil(() -> count(list) == 10);
        assertEquals(tag, text(s, R.id.et_search));
        assertEquals(Arrays.asList(tag, none), Hawk.get(Constant.KEY_QUESTION_SEARCH_HISTORY));
        click(s, R.id.tv_cancel);
        assertTrue(s.isFinishing());

        QuestionsSearchActivity again = Robolectric.buildActivity(QuestionsSearchActivity.class).setup().get();
        ViewGroup tags2 = again.findViewById(R.id.tag_flow_layout);
        assertEquals(tag, text(tags2.getChildAt(0).findViewById(R.id.tv_tag_name)));
        // The delete button empties both the tag views and the stored list.
        click(again, R.id.ib_delete);
        assertEquals(0, tags2.getChildCount());
        assertEquals(0, ((List<?>) Hawk.get(Constant.KEY_QUESTION_SEARCH_HISTORY)).size());
    }

    @Test
    public void searchHistoryKeepsTheTenNewestWithoutRepeats() {
        signIn(newMobile());
        Hawk.delete(Constant.KEY_QUESTION_SEARCH_HISTORY);
        QuestionsSearchActivity s = Robolectric.buildActivity(QuestionsSearchActivity.class).setup().get();
        for (int i = 0; i < 11; i++) {
            search(s, "词" + i);
        }
        search(s, "词5");
        List<String> history = Hawk.get(Constant.KEY_QUESTION_SEARCH_HISTORY);
        // Trace: the searches 词0 to 词10 keep the ten newest, which drops 词0; searching 词5 again
        // moves it to the front instead of adding a second copy.
        assertEquals(Arrays.asList("词5", "词10", "词9", "词8", "词7", "词6", "词4", "词3", "词2", "词1"), history);
        assertEquals(10, ((ViewGroup) s.findViewById(R.id.tag_flow_layout)).getChildCount());
    }

    @Test
    public void questionDetailShowsAnswersInFourLayoutsPagesAndOpensItsButtons() {
        UserInfoBean asker = signIn(newMobile());
        String title = "F3问题" + System.nanoTime();
        // The question carries one uploaded image, which the detail header must show.
        int q = ask(title, 2, upload("image_url", png(), "q.png"));
        // A second user posts the answers, so the asker is someone else.
        signIn(newMobile());
        for (int i = 0; i < 10; i++) {
            answer(q, "文字回答" + i);
        }
        answer(q, "单图回答", upload("image_url", png(), "a.png"));
        answer(q, "多图回答", upload("image_url", png(), "1.png"), upload("image_url", png(), "2.png"),
                upload("image_url", png(), "3.png"), upload("image_url", png(), "4.png"));
        int video = answer(q, "视频回答", upload("videos_content", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, "v.mp4"));
        as(asker);
        QuestionsDetailActivity d = openQuestion(title);
        RecyclerView list = d.findViewById(R.id.recycler_view);
        // 13 answers are posted and the first page holds 10.
        waitUntil(() -> count(list) == 10);
        assertEquals("航海技术", text(d, R.id.tv_classify_name));
        assertTrue(text(d, R.id.tv_questions).startsWith("F3问题"));
        assertEquals("1个回答", text(d, R.id.tv_answer_count));
        assertTrue(((ViewGroup) d.findViewById(R.id.image_layout)).getChildCount() > 0);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Newest first, the first four rows are the video, multi-image, single-image and last text
        // answers, each with its own view type.
        assertEquals(Arrays.asList(104, 103, 102, 101), Arrays.asList(adapter.getItemViewType(0),
                adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3)));
        // The multi-image answer's inner list holds 3 items although 4 images were attached.
        assertEquals(3, count(row(list, 1).findViewById(R.id.recycler_view)));
        SmartRefreshLayout refresh = d.findViewById(R.id.refresh_layout);
        // Offline, a refresh ends without staying in the refreshing state, and a load-more is
        // attempted and fails.
        offline(() -> {
            refresh.autoRefresh();
            idle();
            assertFalse(refresh.isRefreshing());
            refresh.autoLoadMore();
        });
        // Back online, load-more starts again and brings the remaining 3, giving 13.
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> count(list) == 13);

        row(list, 0).performClick();
        // Row 0 is the video answer, so tapping it starts the answer detail with the video
        // answer's id.
        assertEquals(video, shadowOf(app()).getNextStartedActivity().getIntExtra("answerId", 0));
        click(d, R.id.ib_more);
        com.dravalix.common.bean.ShareModel share = (com.dravalix.common.bean.ShareModel)
                shadowOf(app()).getNextStartedActivity().getSerializableExtra("ShareModel");
        assertEquals(q, share.item_id);
        // The share model names this question with item type 2.
        assertEquals(2, share.item_type);
        click(d, R.id.tv_invitation_questions);
        assertEquals(q, shadowOf(app()).getNextStartedActivity().getIntExtra("question_id", 0));
        click(d, R.id.tv_answer);
        Intent write = shadowOf(app()).getNextStartedActivity();
        // The class name is compared after stripping its package, because that class is not
        // imported here.
        assertEquals("AnswerReleaseActivity", write.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(q, write.getIntExtra("question_id", 0));
    }

    /** The image preview just started: where it opens, after checking it holds the two images. */
    int previewStart() {
        // Takes the next started intent, expected to be an ImagePreviewActivity, and checks the
        // two image URLs it carries.
        PicPreviewModel p = (PicPreviewModel) nextStarted(ImagePreviewActivity.class)
                .getSerializableExtra(ImagePreviewActivity.KEY_PICPREVIEWMODEL);
        assertEquals(2, p.imgUrls.size());
        return p.position;
    }

    @Test
    public void imagePreviewOpensAtTheTappedImageWhenAVideoComesFirst() {
        signIn(newMobile());
        String title = "预览" + System.nanoTime();
        answer(ask(title, 2), "视频和图", upload("videos_content", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, "v.mp4"),
                upload("image_url", png(), "1.png"), upload("image_url", png(), "2.png"));
        QuestionsDetailActivity d = openQuestion(title);
        RecyclerView list = d.findViewById(R.id.recycler_view);
        waitUntil(() -> count(list) == 1);
        // Position 2 of the inner list is the second image; the preview starts at index 1 because
        // its URL list holds only the two images, not the video.
        row(row(list, 0).findViewById(R.id.recycler_view), 2).performClick();
        assertEquals(1, previewStart());

        row(list, 0).performClick();
        AnswerDetailActivity a = next(AnswerDetailActivity.class);
        waitUntil(() -> find(a.findViewById(R.id.image_layout), RecyclerView.class) != null);
        // The answer detail's image list must map its position 2 the same way, to preview index 1.
        row(find(a.findViewById(R.id.image_layout), RecyclerView.class), 2).performClick();
        assertEquals(1, previewStart());

        // The adapter is fed a video first and then two images directly, to check the same
        // position mapping without the server.
        RecyclerView grid = new RecyclerView(a);
        grid.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(a));
        grid.setAdapter(new AnswerDetailImageAdapter(a, Arrays.asList(new QuestionMaterialBean("", "v.mp4"),
                new QuestionMaterialBean("1.png", ""), new QuestionMaterialBean("2.png", ""))));
        row(grid, 2).performClick();
        assertEquals(1, previewStart());
    }

    @Test
    public void topicPickerFromTheListHeaderSavesTopicsAndRebuildsTheTab() {
        signIn(newMobile());
        String tag = "F8" + System.nanoTime();
        // A question in category 8, the topic picked below, whose id is expected at the top of the
        // rebuilt list.
        int mine = ask(tag + "心理", 8);
        ask(tag + "考证", 1);
        HomeQuestionsFragment qa = qaTab();
        Fragment before = page(qa, 0);
        RecyclerView list = (RecyclerView) find(before, R.id.recycler_view);
        waitUntil(() -> count(list) > 2);
        row(list, 0).findViewById(R.id.tv_more).performClick();
        com.dravalix.seaweed.module.questions.TopicConversationActivity t = next();
        ViewGroup tags = t.findViewById(R.id.tag_flow_layout);
        // The picker shows 10 topics once they have loaded.
        waitUntil(() -> tags.getChildCount() == 10);
        // An adapter with one empty bean still builds one tag view.
        TagFlowLayout other = new TagFlowLayout(t, null);
        other.setAdapter(new TopicConversationAdapter(Arrays.asList(new QuestionsClassifyListBean())));
        assertEquals(1, other.getChildCount());
        click(t, R.id.tv_submit);
        // Submitting with nothing selected only shows a toast.
        assertEquals("请选择感兴趣的话题", ShadowToast.getTextOfLatestToast());
        // Tapping tag 9 twice toggles it off again, so only tag 7 stays selected.
        tags.getChildAt(7).performClick();
        tags.getChildAt(9).performClick();
        tags.getChildAt(9).performClick();
        click(t, R.id.tv_submit);
        toast("选择成功");
        assertTrue(t.isFinishing());

        // "my_like" rebuilt the tabs; 推荐 now puts the chosen topic (健康心理) first
        waitUntil(() -> qa.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f != before && f.getView() != null && f.getArguments().getInt("classify_id") == 0));
        // After submit the tab is rebuilt, so the new recommended page is a different fragment
        // instance with a live view.
        Fragment after = qa.getChildFragmentManager().getFragments().stream()
                .filter(f -> f != before && f.getView() != null && f.getArguments().getInt("classify_id") == 0).findFirst().get();
        RecyclerView list2 = (RecyclerView) find(after, R.id.recycler_view);
        waitUntil(() -> count(list2) > 2);
        // Row 1 of the rebuilt list must now be the question in the chosen topic.
        row(list2, 1).performClick();
        assertEquals(mine, shadowOf(app()).getNextStartedActivity().getIntExtra("questionsId", 0));
    }

    @Test
    public void questionListOpensWithTheTitleOfItsRoutingBean() {
        // A RoutingBean built by hand; only its type and title are set.
        RoutingBean bean = new RoutingBean();
        bean.type = "question";
        bean.title = "轮机问答";
        QuestionListActivity a = Robolectric.buildActivity(QuestionListActivity.class,
                new Intent(app(), QuestionListActivity.class).putExtra("RoutingBean", bean)).setup().get();
        // The title layout must contain a TextView showing exactly the bean's title.
        assertTrue(findText(a.findViewById(R.id.title_layout), "轮机问答") != null);
    }
}
