/*
 * Stand-in for the app's REST backend: news categories and articles (the operator's content, from
 * seed.json), the article HTML page and the operator's picture and video files (static/).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;


import backend.Server.ApiError;
import backend.Server.Raw;
import backend.Server.Req;
import backend.Store.User;

import static backend.Server.m;

class News {
    static void routes(Server s) {
        s.on("GET news_classify/", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : r.store.seedList("news_classify")) {
                list.add(m("id", e.getAsJsonObject().get("id").getAsInt(), "name", Store.str(e.getAsJsonObject(), "name")));
            }
            return Server.page(r, list, c -> c);
        });
        s.on("GET news/", News::list);
        s.on("GET news/{}", r -> r.store.newsBean(article(r, Server.toInt(r.arg))));
        s.pub("GET news_detail/", News::page);
        s.pub("GET static/{}", News::picture);
    }

    static JsonObject article(Req r, int id) {
        for (JsonElement e : r.store.seedList("news")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404, "资讯不存在");
    }

    /** ding_yue=1 (subscription feed), news_classify_id, news_title (contains); newest first. */
    static Object list(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : r.store.seedList("news")) {
            JsonObject n = e.getAsJsonObject();
            boolean keep = Store.str(n, "news_title").contains(r.q("news_title"));
            if (r.q("ding_yue").equals("1")) {
                keep &= n.has("ding_yue") && n.get("ding_yue").getAsBoolean();
            }
            if (r.qi("news_classify_id") != 0) {
                keep &= n.get("news_classify_id").getAsInt() == r.qi("news_classify_id");
            }
            if (keep) {
                list.add(n);
            }
        }
        list.sort((a, b) -> Store.str(b, "create_time").compareTo(Store.str(a, "create_time")));
        return Server.page(r, list, r.store::newsBean);
    }

    /** news_detail/?id=N[&isShare=1]: the article as a page; a signed-in reader is greeted. */
    static Object page(Req r) {
        JsonObject n;
        try {
            n = article(r, r.qi("id"));
        } catch (ApiError e) {
            return Server.html(404, "资讯不存在", "<p>资讯不存在</p>");
        }
        User me = r.store.userByToken(r.token);
        StringBuilder b = new StringBuilder("<h2>").append(Server.esc(Store.str(n, "news_title"))).append("</h2>")
                .append("<p>").append(Server.esc(Store.str(n, "nickname"))).append(' ')
                .append(Server.esc(Store.str(n, "create_time"))).append("</p>");
        if (!Store.str(n, "news_images").isEmpty()) {
            b.append("<img style=\"max-width:100%\" src=\"").append(r.store.url(Store.str(n, "news_images"))).append("\">");
        }
        if (!Store.str(n, "news_videos").isEmpty()) {
            b.append("<video controls style=\"max-width:100%\" src=\"").append(r.store.url(Store.str(n, "news_videos"))).append("\"></video>");
        }
        for (String para : Store.str(n, "news_content").split("\n")) {
            b.append("<p>").append(Server.esc(para)).append("</p>");
        }
        if (me != null) {
            b.append("<p>读者：").append(Server.esc(me.nickname)).append("</p>");
        }
        if (r.q("isShare").equals("1")) {
            b.append("<p>来自 App 的分享，下载 App 阅读更多资讯</p>");
        }
        return Server.html(200, Store.str(n, "news_title"), b.toString());
    }

    /** static/<name>: the operator's picture and video files, in static/ beside the seed. */
    static Object picture(Req r) throws Exception {
        Path dir = Server.SEED.toAbsolutePath().getParent().resolve("static");
        Path p = dir.resolve(r.arg).normalize();
        if (!p.startsWith(dir) || !Files.isRegularFile(p)) {
            throw new ApiError(404, 404, "文件不存在");
        }
        return new Raw(200, People.type(r.arg), Files.readAllBytes(p));
    }
}
