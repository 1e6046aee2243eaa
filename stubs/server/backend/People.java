/*
 * Stand-in for the app's REST backend: user profiles, VIP, user search, follows, messages,
 * material uploads and the uploaded files.
 */
package backend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Server.ApiError;
import backend.Server.Part;
import backend.Server.Raw;
import backend.Server.Req;
import backend.Store.Follow;
import backend.Store.Material;
import backend.Store.Message;
import backend.Store.User;

import static backend.Server.m;

class People {
    static final String[] FIELDS = {"nickname", "first_name", "autograph", "id_card_no", "your_school",
            "your_company", "mail_address", "gender", "birthday", "your_city"};

    static void routes(Server s) {
        s.on("GET users/{}", r -> r.store.userBean(r.store.user(r.arg), r.me));
        s.on("PUT users/{}/", People::edit);
        s.on("GET users/others/", r -> r.store.userBean(r.store.user(r.q("user_id")), r.me));
        s.on("GET users/search_user/", People::search);
        s.on("POST users/auth_vip/", People::authVip);
        s.on("GET users/c_yu/", r -> m("cyu_h5_url", r.server.baseUrl() + "h5/c_yu/"));
        s.pub("GET h5/c_yu/", People::cyuPage);
        s.on("POST follow/", People::follow);
        s.on("POST follow/cancel/", People::unfollow);
        s.on("GET follow/", People::follows);
        s.on("GET my_msg/", People::messages);
        s.on("PUT my_msg/{}/", People::read);
        s.on("POST material/", People::upload);
        s.pub("GET media/{}", People::file);
    }

    /** One field from JSON, or the multipart avatar. */
    static Object edit(Req r) throws Exception {
        User me = r.me;
        if (!me.uuid.equals(r.arg)) {
            throw new ApiError(403, "只能修改自己的资料");
        }
        r.msg = "修改成功";
        Part avatar = r.file("avatar");
        if (avatar != null) {
            me.avatar = r.store.saveFile(avatar.data, avatar.filename);
            return r.store.userBean(me, me);
        }
        for (String k : FIELDS) {
            if (!r.body.has(k)) {
                continue;
            }
            String v = r.s(k);
            switch (k) {
                case "nickname":
                    if (v.isEmpty()) {
                        throw new ApiError(400, "昵称不能为空");
                    }
                    me.nickname = v;
                    break;
                case "first_name": me.firstName = v; break;
                case "autograph": me.autograph = v; break;
                case "id_card_no": me.idCardNo = v; break;
                case "your_school": me.school = v; break;
                case "your_company": me.company = v; break;
                case "mail_address": me.mail = v; break;
                case "gender": me.gender = r.i(k); break;
                case "birthday": me.birthday = v; break;
                default: me.city = v;
            }
            return r.store.userBean(me, me);
        }
        throw new ApiError(400, "没有可修改的资料");
    }

    /** {result:[...]}; a request with an empty question_id (the friend picker) gets the plain list. */
    static Object search(Req r) {
        String text = r.q("nickname").toLowerCase();
        int question = r.qi("question_id");
        Store.Question q = r.store.questions.get(question);
        List<Object> result = new ArrayList<>();
        for (User u : r.store.users.values()) {
            if (u != r.me && u.nickname.toLowerCase().contains(text)) {
                Map<String, Object> bean = r.store.friendBean(u, r.me);
                bean.put("status", q != null && q.invited.contains(u.uuid));
                result.add(bean);
            }
        }
        return m("result", result);
    }

    static Object authVip(Req r) {
        String name = r.s("name"), card = r.s("id_card_no");
        if (name.isEmpty() || card.isEmpty()) {
            throw new ApiError(400, "请填写姓名和身份证号");
        }
        if (!card.matches("\\d{17}[\\dXx]")) {
            throw new ApiError(400, "身份证号格式不正确");
        }
        r.me.realName = name;
        r.me.idCardNo = card;
        r.me.grade = 1;
        r.msg = "开通成功";
        return r.store.userBean(r.me, r.me);
    }

    static Object cyuPage(Req r) {
        User me = r.store.userByToken(r.token);
        return Server.html(200, "健康咨询", "<h2>健康咨询</h2>"
                + (me == null ? "" : "<p>" + Server.esc(me.nickname) + "，你好。</p>")
                + "<p>远航在外，请留意作息、饮食与情绪。如需帮助，可在问答中向其他船员提问。</p>");
    }

    static Object follow(Req r) {
        User other = r.store.user(r.s("follow_user"));
        if (other == r.me) {
            throw new ApiError(400, "不能关注自己");
        }
        if (!r.store.follows(r.me, other)) {
            Follow f = new Follow();
            f.from = r.me.uuid;
            f.to = other.uuid;
            r.store.follows.add(f);
        }
        r.msg = "关注成功";
        return r.store.friendBean(other, r.me);
    }

    static Object unfollow(Req r) {
        User other = r.store.user(r.s("user_id"));
        r.store.follows.removeIf(f -> f.from.equals(r.me.uuid) && f.to.equals(other.uuid));
        r.msg = "取消关注成功";
        return r.store.friendBean(other, r.me);
    }

    /** Whom I follow, or with fans=true who follows me; newest first. */
    static Object follows(Req r) {
        boolean fans = r.q("fans").equalsIgnoreCase("true");
        List<User> list = new ArrayList<>();
        for (Follow f : Store.newestFirst(r.store.follows)) {
            if ((fans ? f.to : f.from).equals(r.me.uuid)) {
                list.add(r.store.users.get(fans ? f.from : f.to));
            }
        }
        return Server.page(r, list, u -> r.store.friendBean(u, r.me));
    }

    static Object messages(Req r) {
        List<Message> list = new ArrayList<>();
        for (Message msg : Store.newestFirst(r.store.messages.values())) {
            if (msg.to.equals(r.me.uuid)) {
                list.add(msg);
            }
        }
        return Server.page(r, list, r.store::messageBean);
    }

    static Object read(Req r) {
        Message msg = r.store.messages.get(Server.toInt(r.arg));
        if (msg == null || !msg.to.equals(r.me.uuid)) {
            throw new ApiError(404, "消息不存在");
        }
        msg.read = true;
        return r.store.messageBean(msg);
    }

    /** Multipart image_url = image file or videos_content = video file; answers UploadFileBean. */
    static Object upload(Req r) throws Exception {
        Part image = r.file("image_url"), video = r.file("videos_content");
        if (image == null && video == null) {
            throw new ApiError(400, "请选择要上传的文件");
        }
        Material mat = new Material();
        mat.id = r.store.id();
        mat.owner = r.me.uuid;
        mat.time = System.currentTimeMillis();
        if (image != null) {
            mat.image = r.store.saveFile(image.data, image.filename);
        } else {
            mat.video = r.store.saveFile(video.data, video.filename);
        }
        r.store.materials.put(mat.id, mat);
        r.msg = "上传成功";
        String time = Store.fmt(mat.time);
        return m("id", mat.id, "log", "", "question", "", "image_url", mat.image, "videos_content", mat.video,
                "create_time", time, "update_time", time);
    }

    static Object file(Req r) throws Exception {
        Path p = r.store.media.resolve(r.arg).normalize();
        if (!p.startsWith(r.store.media) || !Files.isRegularFile(p)) {
            throw new ApiError(404, 404, "文件不存在");
        }
        return new Raw(200, type(r.arg), Files.readAllBytes(p));
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".webp")) {
            return "image/webp";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }
}
