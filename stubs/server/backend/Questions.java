/*
 * Stand-in for the app's REST backend: question categories and my topics, questions, answers,
 * agreeing, answer comments, invitations and the home feed (index/).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Server.ApiError;
import backend.Server.Req;
import backend.Store.Answer;
import backend.Store.Comment;
import backend.Store.Journal;
import backend.Store.Question;
import backend.Store.User;

import static backend.Server.m;

class Questions {
    static void routes(Server s) {
        s.on("GET classify/", Questions::classify);
        s.on("GET classify/tw_axq/", r -> all(r, null));
        s.on("POST classify/user_love/", Questions::love);
        s.on("GET question/", Questions::list);
        s.on("POST question/", Questions::ask);
        s.on("POST question/dels/", Questions::delete);
        s.on("GET answer/", Questions::answers);
        s.on("POST answer/", Questions::answer);
        s.on("GET answer/{}", Questions::answerDetail);
        s.on("POST answer/approval/", Questions::approve);
        s.on("GET answer_comment/", Questions::comments);
        s.on("POST answer_comment/", Questions::comment);
        s.on("POST invite/", Questions::invite);
        s.on("GET index/", Questions::index);
    }

    /** The seed categories as {id, name}, only those whose flag equals the filter's value when flag is given. */
    static List<Object> all(Req r, String flag) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : r.store.seedList("question_classify")) {
            JsonObject c = e.getAsJsonObject();
            if (flag == null || Store.str(c, flag).equals(r.q(flag))) {
                out.add(m("id", c.get("id").getAsInt(), "name", Store.str(c, "name")));
            }
        }
        return out;
    }

    /** is_popular=热门 or is_navigation_bar=是 (as the seed flags them), as a list envelope. */
    static Object classify(Req r) {
        String flag = r.query.containsKey("is_popular") ? "is_popular"
                : r.query.containsKey("is_navigation_bar") ? "is_navigation_bar" : null;
        return Server.page(r, all(r, flag), c -> c);
    }

    static Object love(Req r) {
        List<Integer> ids = new ArrayList<>();
        for (String s : r.list("classify_list")) {
            int id = Server.toInt(s);
            if (r.store.classify(id) == null) {
                throw new ApiError(400, "话题不存在");
            }
            ids.add(id);
        }
        r.me.loves = ids;
        r.msg = "保存成功";
        return m("classify_list", ids);
    }

    /**
     * answer=true (answered by me, or by user_id with others=true), collection=true (with an answer
     * I keep), my=true / others=true&user_id (asked by), else all (my topics first);
     * then classify_id, question_title, keyword filter.
     */
    static Object list(Req r) {
        Store st = r.store;
        boolean others = r.q("others").equalsIgnoreCase("true");
        String who = others ? r.q("user_id") : r.me.uuid;
        Map<Integer, Integer> answerIds = new LinkedHashMap<>();
        List<Question> list = new ArrayList<>();
        if (r.q("answer").equalsIgnoreCase("true") || r.q("collection").equalsIgnoreCase("true")) {
            boolean answered = r.q("answer").equalsIgnoreCase("true");
            for (Answer a : Store.newestFirst(st.answers.values())) {
                boolean keep = answered ? a.user.equals(who) : a.collects.contains(r.me.uuid);
                if (keep && !answerIds.containsKey(a.question)) {
                    answerIds.put(a.question, a.id);
                    list.add(st.questions.get(a.question));
                }
            }
        } else {
            boolean mine = others || r.q("my").equalsIgnoreCase("true");
            for (Question q : Store.newestFirst(st.questions.values())) {
                if (!mine || q.user.equals(who)) {
                    list.add(q);
                }
            }
            if (!mine) {
                // 推荐: questions of my topics first, newest first within each part.
                list.sort((a, b) -> Boolean.compare(r.me.loves.contains(b.classify), r.me.loves.contains(a.classify)));
            }
        }
        int classify = r.qi("classify_id");
        String title = r.q("question_title"), kw = r.q("keyword");
        list.removeIf(q -> (classify != 0 && q.classify != classify) || !q.title.contains(title)
                || !(q.title.contains(kw) || q.describe.contains(kw)));
        return Server.page(r, list, q -> {
            Map<String, Object> bean = st.questionBean(q);
            if (answerIds.containsKey(q.id)) {
                bean.put("answerId", answerIds.get(q.id));
            }
            return bean;
        });
    }

    /** {question_title, describe, classify_id, material}; recommend_user beside data. */
    static Object ask(Req r) {
        Store st = r.store;
        Question q = new Question();
        q.title = r.s("question_title");
        q.describe = r.s("describe");
        q.classify = r.i("classify_id");
        if (q.title.isEmpty()) {
            throw new ApiError(400, "请输入问题标题");
        }
        if (st.classify(q.classify) == null) {
            throw new ApiError(400, "请选择问题分类");
        }
        q.material = st.materialIds(r.list("material"), r.me);
        q.id = st.id();
        q.user = r.me.uuid;
        q.time = System.currentTimeMillis();
        st.questions.put(q.id, q);
        // Users who chose this topic first, then the others.
        List<User> users = new ArrayList<>(st.users.values());
        users.remove(r.me);
        users.sort((a, b) -> Boolean.compare(b.loves.contains(q.classify), a.loves.contains(q.classify)));
        List<Object> recommend = new ArrayList<>();
        for (User u : users.subList(0, Math.min(10, users.size()))) {
            recommend.add(st.friendBean(u, r.me));
        }
        r.extra.put("recommend_user", recommend);
        r.msg = "发布成功";
        return st.questionBean(q);
    }

    static Object delete(Req r) {
        Store st = r.store;
        Question q = st.questions.get(r.i("question_id"));
        if (q == null || !q.user.equals(r.me.uuid)) {
            throw new ApiError(404, "问题不存在或无权删除");
        }
        st.questions.remove(q.id);
        st.answers.values().removeIf(a -> a.question == q.id);
        st.answerComments.values().removeIf(c -> !st.answers.containsKey(c.parent));
        r.msg = "删除成功";
        return null;
    }

    static Object answers(Req r) {
        Question q = r.store.question(r.qi("question_id"));
        List<Answer> list = new ArrayList<>();
        for (Answer a : Store.newestFirst(r.store.answers.values())) {
            if (a.question == q.id) {
                list.add(a);
            }
        }
        Map<String, Object> page = Server.page(r, list, a -> r.store.answerBean(a, r.me));
        page.put("question_result", r.store.questionBean(q));
        return page;
    }

    static Object answer(Req r) {
        Store st = r.store;
        Answer a = new Answer();
        a.question = st.question(r.i("question_id")).id;
        a.content = r.s("content");
        a.material = st.materialIds(r.list("material"), r.me);
        if (a.content.isEmpty() && a.material.isEmpty()) {
            throw new ApiError(400, "请输入回答内容");
        }
        a.id = st.id();
        a.user = r.me.uuid;
        a.time = System.currentTimeMillis();
        st.answers.put(a.id, a);
        r.msg = "发布成功";
        return st.answerBean(a, r.me);
    }

    static Object answerDetail(Req r) {
        Answer a = r.store.answer(Server.toInt(r.arg));
        Map<String, Object> bean = r.store.answerBean(a, r.me);
        bean.put("question_results", r.store.questionBean(r.store.question(a.question)));
        return bean;
    }

    /** {answer_id, yes_no}: yes agrees, no takes it back. */
    static Object approve(Req r) {
        Answer a = r.store.answer(r.i("answer_id"));
        String yesNo = r.s("yes_no");
        if (yesNo.equals("yes")) {
            if (a.approvals.add(r.me.uuid)) {
                r.store.notify(a.user, r.me.uuid, 2, 4, a.id, "收到新的赞同", r.me.nickname + " 赞同了你的回答");
            }
            r.msg = "赞同成功";
        } else if (yesNo.equals("no")) {
            a.approvals.remove(r.me.uuid);
            r.msg = "取消赞同";
        } else {
            throw new ApiError(400, "参数错误");
        }
        return m("is_approval", yesNo, "agree_with_num", a.approvals.size());
    }

    static Object comments(Req r) {
        Answer a = r.store.answer(r.qi("answer_id"));
        List<Comment> list = new ArrayList<>();
        for (Comment c : Store.newestFirst(r.store.answerComments.values())) {
            if (c.parent == a.id) {
                list.add(c);
            }
        }
        return Server.page(r, list, r.store::answerCommentBean);
    }

    static Object comment(Req r) {
        Answer a = r.store.answer(r.i("answer_id"));
        Comment c = Journals.newComment(r, a.id, r.s("content"));
        r.store.answerComments.put(c.id, c);
        r.store.notify(a.user, r.me.uuid, 2, 3, a.id, "收到新的评论", r.me.nickname + " 评论了你的回答：" + c.text);
        return r.store.answerCommentBean(c);
    }

    static Object invite(Req r) {
        Question q = r.store.question(r.i("question_id"));
        User u = r.store.user(r.s("user_id"));
        if (u == r.me) {
            throw new ApiError(400, "不能邀请自己");
        }
        if (!q.invited.add(u.uuid)) {
            throw new ApiError(400, "已邀请过该用户");
        }
        r.store.notify(u.uuid, r.me.uuid, 2, 1, q.id, "邀请你回答问题", r.me.nickname + " 邀请你回答：" + q.title);
        r.msg = "邀请成功";
        return null;
    }

    /** HomeBean: the newest questions and the newest journals I can see. */
    static Object index(Req r) {
        List<Object> qs = new ArrayList<>(), logs = new ArrayList<>();
        for (Question q : Store.newestFirst(r.store.questions.values())) {
            if (qs.size() < 5) {
                qs.add(r.store.questionBean(q));
            }
        }
        for (Journal j : Store.newestFirst(r.store.journals.values())) {
            if (logs.size() < 5 && r.store.visible(j, r.me)) {
                logs.add(r.store.journalBean(j, r.me));
            }
        }
        return m("question", qs, "log", logs);
    }
}
