package com.dravalix.seaweed;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.dravalix.common.bean.UserInfoBean;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.map.MapUtils;
import com.dravalix.common.network.Api;
import com.dravalix.common.utils.db.DBManager;
import com.lzy.okgo.OkGo;
import com.dravalix.common.utils.gson.GsonUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Server;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import backend.TestServer;

/**
 * Base of the tests: the app runs under Robolectric against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected static final Server server = TestServer.get();

    /**
     * Each test gets a new Application, but the app's singletons are static: they are let go here
     * so that the next test's start sets them up again, as a new process would.
     */
    @After
    public void resetAppState() throws Exception {
        // Nothing of this test may call back into the next one: requests, timers, countdowns
        OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
        Schedulers.shutdown();
        Schedulers.start();
        for (Object[] field : new Object[][]{{Api.class, "api"}, {DBManager.class, "singleton"},
                {MapUtils.class, "singleton"}, {EventBus.class, "defaultInstance"}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps the folders of the first app it served; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        GlobalData.deleteAllUserInfo();
        GlobalData.USER_ADDRESS = "";
        GlobalData.USER_CITY_CODE = "";
        GlobalData.USER_LATITUDE = 0;
        GlobalData.USER_LONGITUDE = 0;
        Glide.tearDown();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static int mobiles = (int) (System.nanoTime() % 10_000_000);

    /** A mobile number no test has used yet. */
    protected static synchronized String newMobile() {
        return "139" + String.format("%08d", ++mobiles);
    }

    /** Registers a user on the server and saves it in the app as its log-in would. */
    protected static UserInfoBean signIn(String mobile) {
        post("verify_code/", "{\"mobile\":\"" + mobile + "\",\"obtain_type\":\"register\"}");
        post("user_register/", "{\"username\":\"" + mobile + "\",\"password\":\"secret1\",\"code\":\""
                + server.smsCode(mobile) + "\"}");
        UserInfoBean bean = GsonUtils.fromJsonResult(post("user_login/", "{\"username\":\"" + mobile
                + "\",\"password\":\"secret1\"}"), UserInfoBean.class).data;
        GlobalData.setUserInfoBean(bean);
        return bean;
    }

    /** A JSON request to the server as the signed-in user; answers the body. */
    protected static String post(String path, String json) {
        return send(new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    /** A GET from the server (path or full address) as the signed-in user; answers the body. */
    protected static String get(String path) {
        return send(new Request.Builder().url(path.startsWith("http") ? path : server.baseUrl() + path));
    }

    private static String send(Request.Builder request) {
        if (GlobalData.TOKEN != null && !GlobalData.TOKEN.isEmpty()) {
            request.header("Authorization", "JWT " + GlobalData.TOKEN);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Android's geocoder knowing the address of one place (Robolectric's knows none). */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        static final String ADDRESS = "上海市黄浦区中山东一路";

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, ADDRESS);
            a.setLocality("上海市");
            a.setPostalCode("200002");
            return Collections.singletonList(a);
        }
    }

    /** Runs the main looper, letting time pass, until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, opened as the system would open it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next started activity of that class, opened; the ones started before it are passed over. */
    protected <T extends Activity> T next(Class<T> cls) {
        return Robolectric.buildActivity(cls, nextStarted(cls)).setup().get();
    }

    /** The next started activity of that class; the ones started before it are passed over. */
    protected Intent nextStarted(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The first view of that class in the tree, depth first. */
    protected static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
