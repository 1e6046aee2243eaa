/*
 * Stand-in for the app's REST backend: its in-memory model (everything built from the requests;
 * only the operator's content comes from seed.json) and the JSON beans the app reads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Server.m;

class Store {
    static class User {
        String uuid, mobile, password = "", nickname, firstName, avatar = "", birthday = "", autograph = "",
                idCardNo = "", school = "", company = "", mail = "", city = "", realName = "", unionid = "", openid = "";
        int gender, grade;
        List<Integer> loves = new ArrayList<>();
    }

    static class Material {
        int id;
        String owner, image = "", video = "";
        long time;
    }

    static class Journal {
        int id, auth;
        String user, text, position;
        List<String> visible;
        List<Integer> material;
        double lon, lat;
        long time;
        Set<String> likes = new LinkedHashSet<>(), collects = new LinkedHashSet<>();
    }

    /** A journal comment (parent = log id), a reply (parent = comment id) or an answer comment (parent = answer id). */
    static class Comment {
        int id, parent;
        String user, text;
        long time;
        Set<String> likes = new LinkedHashSet<>();
    }

    static class Question {
        int id, classify;
        String user, title, describe;
        List<Integer> material;
        long time;
        Set<String> invited = new LinkedHashSet<>();
    }

    static class Answer {
        int id, question;
        String user, content;
        List<Integer> material;
        long time;
        Set<String> approvals = new LinkedHashSet<>(), collects = new LinkedHashSet<>();
    }

    static class Follow {
        String from, to;
    }

    static class Message {
        int id, msgType, detailsType, detailsId;
        String to, from, title, text;
        long time;
        boolean read;
    }

    static class Clock {
        int id, mmsi, logId;
        String user, port, ship;
        double lat, lon;
        long time;
    }

    final JsonObject seed;
    final Path media;
    String base;
    final SecureRandom random = new SecureRandom();
    int nextId = 1;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<Integer, Material> materials = new HashMap<>();
    final Map<Integer, Journal> journals = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Comment> replies = new LinkedHashMap<>();
    final Map<Integer, Comment> answerComments = new LinkedHashMap<>();
    final Map<Integer, Question> questions = new LinkedHashMap<>();
    final Map<Integer, Answer> answers = new LinkedHashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final List<Clock> clocks = new ArrayList<>();
    final Map<String, int[]> shares = new HashMap<>();

    Store(JsonObject seed, Path media) {
        this.seed = seed;
        this.media = media;
    }

    int id() {
        return nextId++;
    }

    static String fmt(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Absolute address for a path relative to the server ("" stays ""). */
    String url(String rel) {
        return rel == null || rel.isEmpty() || rel.startsWith("http") ? (rel == null ? "" : rel) : base + rel;
    }

    /** Keeps bytes as a served file; answers its absolute address. */
    String saveFile(byte[] data, String filename) throws IOException {
        String ext = filename != null && filename.lastIndexOf('.') >= 0 ? filename.substring(filename.lastIndexOf('.')).toLowerCase() : "";
        String name = hex(8) + ext.replaceAll("[^.a-z0-9]", "");
        Files.write(media.resolve(name), data);
        return base + "media/" + name;
    }

    // ---- users, tokens, messages

    User userByToken(String token) {
        String uuid = token == null ? null : tokens.get(token);
        return uuid == null ? null : users.get(uuid);
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User user(String uuid) {
        User u = uuid == null ? null : users.get(uuid);
        if (u == null) {
            throw new Server.ApiError(404, "用户不存在");
        }
        return u;
    }

    User newUser(String mobile) {
        User u = new User();
        u.uuid = java.util.UUID.randomUUID().toString();
        u.mobile = mobile;
        u.nickname = "用户" + mobile.substring(mobile.length() - 4);
        u.firstName = u.nickname;
        users.put(u.uuid, u);
        notify(u.uuid, null, 0, 0, 0, "欢迎加入", "欢迎你，" + u.nickname + "！在这里记录航海日志、提问交流、打卡港口。");
        return u;
    }

    /** A new token for u; the old one stops working. */
    String login(User u) {
        tokens.values().removeIf(uuid -> uuid.equals(u.uuid));
        String token = hex(20);
        tokens.put(token, u.uuid);
        return token;
    }

    /** Checks and uses up the SMS code sent to mobile. */
    void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            throw new Server.ApiError(400, "验证码错误");
        }
        codes.remove(mobile);
    }

    void notify(String to, String from, int msgType, int detailsType, int detailsId, String title, String text) {
        if (to.equals(from)) {
            return;
        }
        Message msg = new Message();
        msg.id = id();
        msg.to = to;
        msg.from = from;
        msg.msgType = msgType;
        msg.detailsType = detailsType;
        msg.detailsId = detailsId;
        msg.title = title;
        msg.text = text;
        msg.time = System.currentTimeMillis();
        messages.put(msg.id, msg);
    }

    boolean follows(User from, User to) {
        for (Follow f : follows) {
            if (f.from.equals(from.uuid) && f.to.equals(to.uuid)) {
                return true;
            }
        }
        return false;
    }

    int count(String who, boolean fans) {
        int n = 0;
        for (Follow f : follows) {
            if ((fans ? f.to : f.from).equals(who)) {
                n++;
            }
        }
        return n;
    }

    // ---- visibility and lookups

    boolean visible(Journal j, User me) {
        return j.auth == 0 || j.user.equals(me.uuid) || (j.auth == 1 && j.visible.contains(me.uuid));
    }

    Journal journal(int id, User me) {
        Journal j = journals.get(id);
        if (j == null || !visible(j, me)) {
            throw new Server.ApiError(404, "日志不存在或不可见");
        }
        return j;
    }

    Question question(int id) {
        Question q = questions.get(id);
        if (q == null) {
            throw new Server.ApiError(404, "问题不存在");
        }
        return q;
    }

    Answer answer(int id) {
        Answer a = answers.get(id);
        if (a == null) {
            throw new Server.ApiError(404, "回答不存在");
        }
        return a;
    }

    /** The material ids of a body, each of them uploaded by me. */
    List<Integer> materialIds(List<String> ids, User me) {
        List<Integer> out = new ArrayList<>();
        for (String s : ids) {
            int id = Server.toInt(s);
            Material mat = materials.get(id);
            if (mat == null || !mat.owner.equals(me.uuid)) {
                throw new Server.ApiError(400, "素材不存在");
            }
            out.add(id);
        }
        return out;
    }

    JsonObject classify(int id) {
        for (JsonElement e : seed.getAsJsonArray("question_classify")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static <T> List<T> newestFirst(Iterable<T> items) {
        List<T> out = new ArrayList<>();
        items.forEach(out::add);
        Collections.reverse(out);
        return out;
    }

    // ---- beans (field names as the app's bean classes have them)

    Map<String, Object> userBean(User u, User me) {
        int release = 0;
        for (Journal j : journals.values()) {
            release += j.user.equals(u.uuid) ? 1 : 0;
        }
        for (Question q : questions.values()) {
            release += q.user.equals(u.uuid) ? 1 : 0;
        }
        int unread = 0;
        for (Message msg : messages.values()) {
            unread += msg.to.equals(u.uuid) && !msg.read ? 1 : 0;
        }
        return m("uuid", u.uuid, "username", u.mobile, "mobile", u.mobile, "nickname", u.nickname,
                "first_name", u.firstName, "avatar", u.avatar, "is_active", true, "gender", u.gender,
                "birthday", u.birthday, "autograph", u.autograph, "id_card_no", u.idCardNo,
                "your_school", u.school, "your_company", u.company, "mail_address", u.mail, "your_city", u.city,
                "wechat_id", u.unionid, "grade", u.grade, "fans_count", count(u.uuid, true),
                "follow_count", count(u.uuid, false), "release_count", release, "unread_msg_count", unread,
                "is_follow", follows(me, u));
    }

    /** Author fields shared by the item beans. */
    private Map<String, Object> by(String uuid, Map<String, Object> bean) {
        User u = users.get(uuid);
        bean.put("user", uuid);
        bean.put("nickname", u.nickname);
        bean.put("first_name", u.firstName);
        bean.put("avatar", u.avatar);
        return bean;
    }

    List<Object> materialBeans(List<Integer> ids) {
        List<Object> out = new ArrayList<>();
        for (int id : ids) {
            Material mat = materials.get(id);
            out.add(m("id", id, "image_url", mat.image, "videos_content", mat.video));
        }
        return out;
    }

    Map<String, Object> journalBean(Journal j, User me) {
        int n = 0;
        for (Comment c : comments.values()) {
            n += c.parent == j.id ? 1 : 0;
        }
        return by(j.user, m("id", j.id, "log_text", j.text, "log_release_position", j.position,
                "log_auth", j.auth, "longitude", j.lon, "latitude", j.lat, "create_time", fmt(j.time),
                "log_material", materialBeans(j.material), "log_liked_num", j.likes.size(),
                "log_collection_num", j.collects.size(), "log_comment_num", n,
                "is_liked", j.likes.contains(me.uuid), "is_collection", j.collects.contains(me.uuid),
                "is_follow", follows(me, users.get(j.user))));
    }

    Map<String, Object> commentBean(Comment c, User me) {
        List<Object> two = new ArrayList<>();
        for (Comment r : replies.values()) {
            if (r.parent == c.id) {
                two.add(replyBean(r, me));
            }
        }
        return by(c.user, m("id", c.id, "log_id", c.parent, "lbc_text", c.text, "create_time", fmt(c.time),
                "lbc_liked_num", c.likes.size(), "is_liked", c.likes.contains(me.uuid), "two_comment", two));
    }

    Map<String, Object> replyBean(Comment r, User me) {
        return by(r.user, m("id", r.id, "log_comment_id", r.parent, "lbt_text", r.text, "create_time", fmt(r.time),
                "lbt_liked_num", r.likes.size(), "is_liked", r.likes.contains(me.uuid)));
    }

    Map<String, Object> questionBean(Question q) {
        Set<String> who = new LinkedHashSet<>();
        for (Answer a : answers.values()) {
            if (a.question == q.id) {
                who.add(a.user);
            }
        }
        JsonObject c = classify(q.classify);
        return by(q.user, m("id", q.id, "question_title", q.title, "describe", q.describe,
                "classify_id", q.classify, "classify_name", c == null ? "" : c.get("name").getAsString(),
                "create_time", fmt(q.time), "question_material", materialBeans(q.material),
                "answer_user_count", who.size()));
    }

    Map<String, Object> answerBean(Answer a, User me) {
        int n = 0;
        for (Comment c : answerComments.values()) {
            n += c.parent == a.id ? 1 : 0;
        }
        return by(a.user, m("id", a.id, "question_id", a.question, "content", a.content,
                "create_time", fmt(a.time), "answer_material", materialBeans(a.material),
                "agree_with_num", a.approvals.size(), "disagree_num", 0,
                "is_approval", a.approvals.contains(me.uuid) ? "yes" : "no",
                "collection_num", a.collects.size(), "is_collection", a.collects.contains(me.uuid),
                "comment_num", n, "is_follow", follows(me, users.get(a.user))));
    }

    Map<String, Object> answerCommentBean(Comment c) {
        return by(c.user, m("id", c.id, "answer_id", c.parent, "content", c.text, "create_time", fmt(c.time)));
    }

    /** MyFollowFriendListBean of other as seen by me. */
    Map<String, Object> friendBean(User other, User me) {
        boolean follow = follows(me, other);
        return m("follow_user", other.uuid, "uuid", other.uuid, "nickname", other.nickname,
                "first_name", other.firstName, "avatar", other.avatar, "is_follow", follow,
                "is_mutual_follow", follow && follows(other, me), "status", false);
    }

    Map<String, Object> messageBean(Message msg) {
        User from = msg.from == null ? null : users.get(msg.from);
        return m("push_id", msg.id, "msg_type", msg.msgType, "details_type", msg.detailsType,
                "details_id", msg.detailsId, "push_title", msg.title, "push_text", msg.text,
                "avatar", from == null ? "" : from.avatar, "send_user", msg.from == null ? "" : msg.from,
                "uuid", msg.to, "user_id", msg.to, "is_read", msg.read,
                "create_time", fmt(msg.time), "update_time", fmt(msg.time));
    }

    Map<String, Object> clockBean(Clock c) {
        return m("id", c.id, "user", c.user, "port", c.port, "mmsi", c.mmsi, "ship_name", c.ship,
                "latitude", c.lat, "longitude", c.lon, "create_time", fmt(c.time), "update_time", fmt(c.time));
    }

    Map<String, Object> newsBean(JsonObject n) {
        return m("id", n.get("id").getAsInt(), "news_title", str(n, "news_title"), "nickname", str(n, "nickname"),
                "news_classify_id", n.get("news_classify_id").getAsInt(), "news_content", str(n, "news_content"),
                "news_images", url(str(n, "news_images")), "news_videos", url(str(n, "news_videos")),
                "news_type", 0, "create_time", str(n, "create_time"), "update_time", str(n, "create_time"));
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    JsonArray seedList(String k) {
        return seed.getAsJsonArray(k);
    }
}
