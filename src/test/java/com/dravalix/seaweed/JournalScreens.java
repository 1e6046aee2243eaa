package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.bean.journal.JournalListBean;
import com.dravalix.common.bean.journal.JournalListWrapperBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.gson.GsonUtils;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseSelectAuthorityActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseSelectFriendActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseSelectMaterialActivity;
import com.dravalix.seaweed.utils.RouteUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helpers of the journal publishing tests: screens opened here are destroyed after each test, so
 * they stop hearing later tests' events.
 */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class JournalScreens extends AppTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void grantCameraAndStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The native graphics look up their Java classes (NIO buffers) on first use; done here on
        // the main thread, not first on a decoding thread, where the lookup has aborted the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    @After
    public void closeScreens() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).destroy();
        }
    }

    /** Opens the screen with a copy of the intent, as the system hands it over (extras parcelled). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            screens.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity the app just started, opened. */
    protected <T extends Activity> T open() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        return open(intent);
    }

    /** The release screen, opened as the journal tab's publish button opens it. */
    protected JournalReleaseActivity openRelease() {
        RouteUtils.openJournalReleaseActivity(open(new Intent(app(), Activity.class)));
        return open();
    }

    /** The home screen (its first-run topic picker left unopened), on the tab of this fragment. */
    protected <F extends Fragment> F openHomeTab(int position, Class<F> tab) {
        HomeActivity home = open(new Intent(app(), HomeActivity.class));
        while (shadowOf(app()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The bottom bar: the last view of the screen's root (fragments have their own tab_layout).
        ViewGroup root = (ViewGroup) home.findViewById(R.id.fl_container).getParent();
        ViewGroup bar = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        tap(((ViewGroup) bar.getChildAt(0)).getChildAt(position));
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return tab.cast(f);
            }
        }
        throw new AssertionError("no " + tab);
    }

    protected static RecyclerView.ViewHolder item(Activity activity, int listId, int pos) {
        return item((RecyclerView) activity.findViewById(listId), pos);
    }

    protected static RecyclerView.ViewHolder item(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tapItem(Activity activity, int listId, int pos) {
        tap(item(activity, listId, pos).itemView);
    }

    /** Types into et_search and presses the keyboard's search key. */
    protected static void search(Activity activity, String text) {
        EditText et = activity.findViewById(R.id.et_search);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The right text of a TitleLayout2. */
    protected static void tapTitleRight(Activity activity) {
        ViewGroup title = activity.findViewById(R.id.fl_title);
        tap(title.getChildAt(title.getChildCount() - 1));
    }

    protected static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Taps the release grid's add tile, picks the file in the album and hands it back. */
    protected void pickFromAlbum(JournalReleaseActivity release, File file) {
        tapItem(release, R.id.recycler_view, count(release, R.id.recycler_view) - 1);
        JournalReleaseSelectMaterialActivity picker = open();
        click(picker, R.id.ll_album);
        answer(picker, Intent.ACTION_PICK, picked(file));
        click(picker, R.id.ib_release);
    }

    /** What a gallery answers for a picked file: a content address. */
    protected Intent picked(File file) {
        return new Intent().setData(FileProvider.getUriForFile(app(), app().getPackageName() + ".provider.GenericFileProvider", file));
    }

    /** Visibility "friends": taps these rows of my follow list (of listed rows) and comes back. */
    protected void chooseFriends(JournalReleaseActivity release, int listed, int... rows) {
        tap(release.findViewById(R.id.fl_journal_jurisdiction));
        JournalReleaseSelectAuthorityActivity authority = open();
        click(authority, R.id.tv_add_friend);
        JournalReleaseSelectFriendActivity pick = open();
        waitUntil(() -> count(pick, R.id.recycler_view) == listed);
        for (int row : rows) {
            tapItem(pick, R.id.recycler_view, row);
        }
        tapTitleRight(pick);
        click(authority, R.id.cl_2);
    }

    /** Answers the activity the screen started for a result, as the system app would. */
    protected static void answer(Activity activity, String action, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the camera app: writes a photo (or a video) where the screen asked for it. */
    protected static void capture(Activity activity, boolean video) throws IOException {
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        try (OutputStream out = activity.getContentResolver().openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            write(out, video ? ".mp4" : ".png");
        }
        answer(activity, video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE, new Intent());
    }

    protected File file(String name) throws IOException {
        File file = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (OutputStream out = new FileOutputStream(file)) {
            write(out, name);
        }
        return file;
    }

    /** A real PNG, the start of an MP4 (its ftyp box), or else some text. */
    protected static void write(OutputStream out, String name) throws IOException {
        if (name.endsWith(".png")) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        } else if (name.endsWith(".mp4")) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        } else {
            out.write("not a picture".getBytes());
        }
    }

    /** The signed-in user follows these users. */
    protected static void follow(UserInfoBean... users) {
        for (UserInfoBean u : users) {
            post("follow/", "{\"follow_user\":\"" + u.uuid + "\"}");
        }
    }

    protected static String get(String path, String token) {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path)
                .header("Authorization", "JWT " + token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The signed-in user's journals, newest first, as the server holds them. */
    protected static List<JournalListBean> myJournals() {
        return GsonUtils.fromJsonResult(get("log/?keyword=my", GlobalData.TOKEN), JournalListWrapperBean.class).data.results;
    }
}
