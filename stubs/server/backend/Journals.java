/*
 * Stand-in for the app's REST backend: journals (publish, feeds, search, nearby, delete), likes,
 * favourites, comments and replies, and share links with their HTML pages.
 */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Server.ApiError;
import backend.Server.Req;
import backend.Store.Answer;
import backend.Store.Comment;
import backend.Store.Journal;
import backend.Store.Question;
import backend.Store.User;

import static backend.Server.m;

class Journals {
    static void routes(Server s) {
        s.on("GET log/", Journals::list);
        s.on("POST log/", r -> {
            r.msg = "发布成功";
            return r.store.journalBean(create(r), r.me);
        });
        s.on("POST log/dels/", Journals::delete);
        s.on("POST log/liked/", Journals::like);
        s.on("POST collection/", Journals::collect);
        s.on("GET log_comment/", Journals::comments);
        s.on("POST log_comment/", Journals::comment);
        s.on("POST log_comment/liked/", r -> likeComment(r, r.store.comments.get(r.i("lbc_id")), "评论"));
        s.on("GET log_comment_two/", Journals::replies);
        s.on("POST log_comment_two/", Journals::reply);
        s.on("POST log_comment_two/liked/", r -> likeComment(r, r.store.replies.get(r.i("lbt_id")), "回复"));
        s.on("POST share/", Journals::share);
        s.pub("GET share/{}", Journals::sharePage);
    }

    /** A journal from the body {log_text, log_release_position, log_auth, visible_user, material, longitude, latitude}. */
    static Journal create(Req r) {
        Store st = r.store;
        Journal j = new Journal();
        j.text = r.s("log_text");
        j.position = r.s("log_release_position");
        j.auth = r.i("log_auth");
        j.material = st.materialIds(r.list("material"), r.me);
        if (j.text.isEmpty() && j.material.isEmpty()) {
            throw new ApiError(400, "请输入日志内容");
        }
        if (j.auth < 0 || j.auth > 2) {
            throw new ApiError(400, "可见范围错误");
        }
        j.visible = new ArrayList<>();
        for (String uuid : r.list("visible_user")) {
            if (st.users.containsKey(uuid)) {
                j.visible.add(uuid);
            }
        }
        j.lon = r.d("longitude");
        j.lat = r.d("latitude");
        j.id = st.id();
        j.user = r.me.uuid;
        j.time = System.currentTimeMillis();
        st.journals.put(j.id, j);
        return j;
    }

    /** keyword=follow|my|collection|others(+user_id), log_text, longitude+latitude (within 50 km). */
    static Object list(Req r) {
        Store st = r.store;
        User me = r.me;
        String kw = r.q("keyword"), text = r.q("log_text");
        List<Journal> list = new ArrayList<>();
        for (Journal j : Store.newestFirst(st.journals.values())) {
            boolean keep = st.visible(j, me) && j.text.contains(text);
            if (kw.equals("follow")) {
                keep &= st.follows(me, st.users.get(j.user));
            } else if (kw.equals("my")) {
                keep &= j.user.equals(me.uuid);
            } else if (kw.equals("collection")) {
                keep &= j.collects.contains(me.uuid);
            } else if (kw.equals("others")) {
                keep &= j.user.equals(r.q("user_id"));
            }
            if (keep) {
                list.add(j);
            }
        }
        if (!r.q("longitude").isEmpty() && !r.q("latitude").isEmpty()) {
            double lon = Double.parseDouble(r.q("longitude")), lat = Double.parseDouble(r.q("latitude"));
            list.removeIf(j -> (j.lat == 0 && j.lon == 0) || km(lat, lon, j.lat, j.lon) > 50);
            list.sort(Comparator.comparingDouble(j -> km(lat, lon, j.lat, j.lon)));
        }
        return Server.page(r, list, j -> st.journalBean(j, me));
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static Object delete(Req r) {
        Journal j = r.store.journals.get(r.i("log_id"));
        if (j == null || !j.user.equals(r.me.uuid)) {
            throw new ApiError(404, "日志不存在或无权删除");
        }
        r.store.journals.remove(j.id);
        r.store.comments.values().removeIf(c -> c.parent == j.id);
        r.store.replies.values().removeIf(x -> !r.store.comments.containsKey(x.parent));
        r.msg = "删除成功";
        return null;
    }

    static Object like(Req r) {
        Journal j = r.store.journal(r.i("log_id"), r.me);
        boolean liked = j.likes.add(r.me.uuid);
        if (liked) {
            r.store.notify(j.user, r.me.uuid, 1, 4, j.id, "收到新的点赞", r.me.nickname + " 赞了你的日志");
        } else {
            j.likes.remove(r.me.uuid);
        }
        r.msg = liked ? "点赞成功" : "取消点赞";
        return m("is_liked", liked, "log_liked_num", j.likes.size());
    }

    /** Toggles my favourite of {log_id} or {answer_id}. */
    static Object collect(Req r) {
        Set<String> set = r.body.has("answer_id") ? r.store.answer(r.i("answer_id")).collects
                : r.store.journal(r.i("log_id"), r.me).collects;
        boolean added = set.add(r.me.uuid);
        if (!added) {
            set.remove(r.me.uuid);
        }
        r.msg = added ? "收藏成功" : "取消成功";
        return m("is_collection", added, "collection_num", set.size());
    }

    static Object comments(Req r) {
        Journal j = r.store.journal(r.qi("log_id"), r.me);
        List<Comment> list = new ArrayList<>();
        for (Comment c : Store.newestFirst(r.store.comments.values())) {
            if (c.parent == j.id) {
                list.add(c);
            }
        }
        Map<String, Object> page = Server.page(r, list, c -> r.store.commentBean(c, r.me));
        page.put("log_result", r.store.journalBean(j, r.me));
        return page;
    }

    static Comment newComment(Req r, int parent, String text) {
        if (text.isEmpty()) {
            throw new ApiError(400, "请输入评论内容");
        }
        Comment c = new Comment();
        c.id = r.store.id();
        c.parent = parent;
        c.user = r.me.uuid;
        c.text = text;
        c.time = System.currentTimeMillis();
        r.msg = "评论成功";
        return c;
    }

    static Object comment(Req r) {
        Journal j = r.store.journal(r.i("log_id"), r.me);
        Comment c = newComment(r, j.id, r.s("lbc_text"));
        r.store.comments.put(c.id, c);
        r.store.notify(j.user, r.me.uuid, 1, 3, j.id, "收到新的评论", r.me.nickname + " 评论了你的日志：" + c.text);
        return r.store.commentBean(c, r.me);
    }

    /** The comment, checked to exist on a journal I can see. */
    static Comment parentComment(Req r, int id) {
        Comment c = r.store.comments.get(id);
        if (c == null) {
            throw new ApiError(404, "评论不存在");
        }
        r.store.journal(c.parent, r.me);
        return c;
    }

    static Object replies(Req r) {
        Comment c = parentComment(r, r.qi("log_comment_id"));
        List<Comment> list = new ArrayList<>();
        for (Comment x : r.store.replies.values()) {
            if (x.parent == c.id) {
                list.add(x);
            }
        }
        return Server.page(r, list, x -> r.store.replyBean(x, r.me));
    }

    static Object reply(Req r) {
        Comment c = parentComment(r, r.i("log_comment_id"));
        Comment x = newComment(r, c.id, r.s("lbt_text"));
        r.store.replies.put(x.id, x);
        r.store.notify(c.user, r.me.uuid, 1, 3, c.parent, "收到新的回复", r.me.nickname + " 回复了你的评论：" + x.text);
        return r.store.replyBean(x, r.me);
    }

    /** Toggles my like of a comment or reply; the message points at the journal. */
    static Object likeComment(Req r, Comment c, String what) {
        if (c == null) {
            throw new ApiError(404, what + "不存在");
        }
        int logId = r.store.comments.containsKey(c.id) ? c.parent : r.store.comments.get(c.parent).parent;
        r.store.journal(logId, r.me);
        boolean liked = c.likes.add(r.me.uuid);
        if (liked) {
            r.store.notify(c.user, r.me.uuid, 1, 4, logId, "收到新的点赞", r.me.nickname + " 赞了你的" + what);
        } else {
            c.likes.remove(r.me.uuid);
        }
        r.msg = liked ? "点赞成功" : "取消点赞";
        return m("is_liked", liked, "liked_num", c.likes.size());
    }

    /** {item_id, item_type (1 journal, 2 question), share_code, share_type}. */
    static Object share(Req r) {
        int type = r.i("item_type"), id = r.i("item_id");
        String code = r.s("share_code");
        if (type == 1) {
            r.store.journal(id, r.me);
        } else if (type == 2) {
            r.store.question(id);
        } else {
            throw new ApiError(400, "分享类型错误");
        }
        if (code.isEmpty() || code.contains("/")) {
            throw new ApiError(400, "分享码错误");
        }
        int[] old = r.store.shares.get(code);
        if (old != null && (old[0] != type || old[1] != id)) {
            throw new ApiError(400, "分享码已被使用");
        }
        r.store.shares.put(code, new int[]{type, id});
        r.msg = "分享成功";
        return m("share_url", r.server.baseUrl() + "share/" + code + "?format=html");
    }

    static Object sharePage(Req r) {
        Store st = r.store;
        int[] item = st.shares.get(r.arg);
        Journal j = item != null && item[0] == 1 ? st.journals.get(item[1]) : null;
        Question q = item != null && item[0] == 2 ? st.questions.get(item[1]) : null;
        if (j == null && q == null) {
            throw new ApiError(404, 404, "分享内容不存在");
        }
        StringBuilder b = new StringBuilder();
        if (j != null) {
            b.append("<h2>").append(Server.esc(st.users.get(j.user).nickname)).append(" 的航海日志</h2>")
                    .append("<p>").append(Store.fmt(j.time)).append(' ').append(Server.esc(j.position)).append("</p>")
                    .append("<p>").append(Server.esc(j.text)).append("</p>").append(media(st, j.material))
                    .append("<p>").append(j.likes.size()).append(" 赞</p>")
                    .append("<p><a href=\"seaweed://open?type=log&id=").append(j.id).append("\">在 App 中打开</a></p>");
        } else {
            b.append("<h2>").append(Server.esc(q.title)).append("</h2>")
                    .append("<p>").append(Server.esc(st.users.get(q.user).nickname)).append(" 提问于 ").append(Store.fmt(q.time)).append("</p>")
                    .append("<p>").append(Server.esc(q.describe)).append("</p>").append(media(st, q.material));
            for (Answer a : st.answers.values()) {
                if (a.question == q.id) {
                    b.append("<hr><p><b>").append(Server.esc(st.users.get(a.user).nickname)).append("</b>：")
                            .append(Server.esc(a.content)).append("</p>").append(media(st, a.material));
                }
            }
            b.append("<p><a href=\"seaweed://open?type=question&id=").append(q.id).append("\">在 App 中打开</a></p>");
        }
        return Server.html(200, j != null ? "航海日志" : q.title, b.toString());
    }

    static String media(Store st, List<Integer> ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            Store.Material mat = st.materials.get(id);
            b.append(mat.video.isEmpty() ? "<img style=\"max-width:100%\" src=\"" + mat.image + "\">"
                    : "<video controls style=\"max-width:100%\" src=\"" + mat.video + "\"></video>");
        }
        return b.toString();
    }
}
