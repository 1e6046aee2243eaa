/*
 * Test helpers for the journal screens. Static methods create uploads, avatars and public journals
 * on the test server with their own OkHttp client and the signed-in user's JWT, and unwrap the
 * reply's "data" object. Screen helpers open a journal's detail through RouteUtils, lay out lists
 * so their rows exist, and drive the comment dialog. settle() waits on OkGo's dispatcher and the
 * main looper, so calls made here never hold it up, while the app's own requests do.
 */
package com.dravalix.seaweed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.config.GlobalData;
import com.dravalix.seaweed.module.journal.JournalDetailActivity;
import com.dravalix.seaweed.utils.RouteUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Helpers of the journal tests: journals made on the server, and the screens' lists and dialogs. */
@Config(qualifiers = "w360dp-h640dp")
public abstract class JournalTestBase extends AppTest {

    /**
     * Takes the "data" member of a reply envelope, which every helper here reads its result from.
     */
    static JsonObject data(String body) {
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    static JsonObject jget(String path) {
        return data(call(new Request.Builder().url(server.baseUrl() + path)));
    }

    /** Uploads a file (a video when it ends in .mp4) as the signed-in user; answers its material id. */
    static int material(String filename) {
        return material(filename, new byte[]{1, 2, 3});
    }

    /**
     * The multipart part's name follows the extension: "clip.mp4" is sent as "videos_content",
     * "clip.png" or any other name as "image_url"; the default three bytes are only content to
     * upload, not a real image.
     */
    static int material(String filename, byte[] bytes) {
        RequestBody file = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(
                filename.endsWith(".mp4") ? "videos_content" : "image_url", filename, file).build();
        return data(call(new Request.Builder().url(server.baseUrl() + "material/").post(body))).get("id").getAsInt();
    }

    /** Gives the signed-in user an avatar; answers its address. */
    static String avatar() {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("avatar", "me.png",
                RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3})).build();
        return data(call(new Request.Builder().url(server.baseUrl() + "users/" + GlobalData.UUID + "/").put(body)))
                .get("avatar").getAsString();
    }

    /**
     * A fresh OkHttpClient, not OkGo's, so settle() neither counts nor waits for these setup
     * calls. An IOException becomes an AssertionError so the test fails without every helper
     * declaring a checked exception.
     */
    private static String call(Request.Builder request) {
        try (Response response = new OkHttpClient().newCall(request.header("Authorization", "JWT " + GlobalData.TOKEN)
                .build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Publishes a public journal as the signed-in user; answers its id. */
    static int journal(String text, String place, int... material) {
        // Places the journal at longitude 0 and latitude 0.
        return journal(text, place, 0, 0, material);
    }

    static int journal(String text, String place, double lon, double lat, int... material) {
        JsonObject body = new JsonObject();
        body.addProperty("log_text", text);
        body.addProperty("log_release_position", place);
        body.addProperty("log_auth", 0);
        body.addProperty("longitude", lon);
        body.addProperty("latitude", lat);
        // Material ids are sent in the order given; an empty varargs array sends an empty
        // "material" list.
        JsonArray ids = new JsonArray();
        for (int id : material) {
            ids.add(id);
        }
        body.add("material", ids);
        return data(post("log/", body.toString())).get("id").getAsInt();
    }

    /** Waits until the app's requests are answered and what they set off has run. */
    static void settle() {
        // Only OkGo's dispatcher is watched, so requests the app makes through other clients are
        // not waited for.
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        do {
            waitUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            // Idling the main looper runs the callbacks of answered calls, and those may start new
            // requests; the loop repeats until idling leaves none running or queued.
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0);
    }

    /** A screen of the app's to tap from: the detail opens as RouteUtils opens it. */
    JournalDetailActivity open(int id) {
        // A bare Activity built only to launch from, so the detail starts the way RouteUtils
        // starts it from the app.
        RouteUtils.openJournalDetailActivity(Robolectric.buildActivity(Activity.class).setup().get(), id);
        JournalDetailActivity detail = next();
        // Settles after taking the detail, so its first requests are answered and shown before the
        // caller reads it.
        settle();
        return detail;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A list laid out at 720 px wide, so its rows exist. */
    static RecyclerView list(RecyclerView rv) {
        // 8000 px tall is meant to bind every row a test looks at;
        // findViewHolderForAdapterPosition answers null for a row that was not laid out, and row()
        // would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 8000);
        return rv;
    }

    static View row(RecyclerView rv, int position) {
        return list(rv).findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(Activity activity, int listId, int position) {
        return row((RecyclerView) activity.findViewById(listId), position);
    }

    static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    static void loadMore(Activity activity) {
        ((SmartRefreshLayout) activity.findViewById(R.id.refresh_layout)).autoLoadMore();
        settle();
    }

    /** Writes text in the comment dialog the screen opened and sends it. */
    static void send(FragmentActivity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // The idle above runs the pending fragment transaction, so the dialog fragment found by
        // this tag has a view.
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment").getView();
        ((TextView) dialog.findViewById(R.id.et_comment)).setText(text);
        dialog.findViewById(R.id.tv_send).performClick();
        settle();
    }
}
