/*
 * Stand-in for the app's REST backend: ship look-up (seed ships), port check-ins made with a
 * journal, my check-ins, the ranking by ports, port details and the gift (seed) with its page.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Server.ApiError;
import backend.Server.Req;
import backend.Store.Journal;
import backend.Store.User;

import static backend.Server.m;

class Clock {
    static void routes(Server s) {
        s.on("GET ship/check_kw/", r -> findShip(r, "ship_name", r.q("kw"), -2));
        s.on("GET ship/check_mmsi/", r -> findShip(r, "mmsi", r.q("mmsi"), -1));
        s.on("POST ship_log/", Clock::checkIn);
        s.on("GET clock/", Clock::mine);
        s.on("GET clock/rank/", Clock::rank);
        s.on("GET clock/port_details/", Clock::portDetails);
        s.on("GET clock/port_all_details/", r -> {
            List<Object> out = new ArrayList<>();
            for (Store.Clock c : firsts(r.store, r.q("port")).values()) {
                out.add(rankBean(r.store, c));
            }
            return out;
        });
        s.on("GET gift/", r -> {
            JsonObject g = r.store.seed.getAsJsonObject("gift");
            return m("id", 1, "title", Store.str(g, "title"), "h5_url", r.server.baseUrl() + "h5/gift/");
        });
        s.pub("GET h5/gift/", r -> {
            JsonObject g = r.store.seed.getAsJsonObject("gift");
            StringBuilder b = new StringBuilder("<h2>").append(Server.esc(Store.str(g, "title"))).append("</h2>");
            for (String para : Store.str(g, "content").split("\n")) {
                b.append("<p>").append(Server.esc(para)).append("</p>");
            }
            return Server.html(200, Store.str(g, "title"), b.toString());
        });
    }

    /** ClockShipBean of the seed ship whose field equals value (names: else contains it). */
    static Object findShip(Req r, String field, String value, int missing) {
        JsonObject found = null;
        for (JsonElement e : r.store.seedList("ships")) {
            JsonObject ship = e.getAsJsonObject();
            String v = Store.str(ship, field);
            if (!value.isEmpty() && (v.equalsIgnoreCase(value) || (found == null && field.equals("ship_name") && v.contains(value)))) {
                found = ship;
            }
        }
        if (found == null) {
            throw new ApiError(missing, "未找到该船舶");
        }
        return m("mmsi", found.get("mmsi").getAsInt(), "ship_name", Store.str(found, "ship_name"), "prot", Store.str(found, "port"));
    }

    /** The journal body plus port, mmsi, ship_name: the journal and a check-in at that port. */
    static Object checkIn(Req r) {
        String port = r.s("port");
        if (port.isEmpty()) {
            throw new ApiError(400, "请选择打卡港口");
        }
        Journal j = Journals.create(r);
        Store.Clock c = new Store.Clock();
        c.id = r.store.id();
        c.user = r.me.uuid;
        c.port = port;
        c.mmsi = r.i("mmsi");
        c.ship = r.s("ship_name");
        c.lat = j.lat;
        c.lon = j.lon;
        c.logId = j.id;
        c.time = j.time;
        r.store.clocks.add(c);
        r.msg = "打卡成功";
        return r.store.journalBean(j, r.me);
    }

    static Object mine(Req r) {
        List<Store.Clock> list = new ArrayList<>();
        for (Store.Clock c : Store.newestFirst(r.store.clocks)) {
            if (c.user.equals(r.me.uuid)) {
                list.add(c);
            }
        }
        return Server.page(r, list, r.store::clockBean);
    }

    static int ports(Store st, String uuid) {
        Set<String> ports = new HashSet<>();
        for (Store.Clock c : st.clocks) {
            if (c.user.equals(uuid)) {
                ports.add(c.port);
            }
        }
        return ports.size();
    }

    /** My place among all users by number of distinct ports, and my number. */
    static Object rank(Req r) {
        int mine = ports(r.store, r.me.uuid), rank = 1;
        for (User u : r.store.users.values()) {
            rank += ports(r.store, u.uuid) > mine ? 1 : 0;
        }
        return m("rank", rank, "clock_count", mine);
    }

    /** Each user's first check-in at port, earliest first. */
    static Map<String, Store.Clock> firsts(Store st, String port) {
        Map<String, Store.Clock> firsts = new LinkedHashMap<>();
        for (Store.Clock c : st.clocks) {
            if (c.port.equals(port)) {
                firsts.putIfAbsent(c.user, c);
            }
        }
        return firsts;
    }

    static Object rankBean(Store st, Store.Clock c) {
        Map<String, Object> bean = st.clockBean(c);
        bean.put("avatar", st.users.get(c.user).avatar);
        bean.put("nickname", st.users.get(c.user).nickname);
        return bean;
    }

    /** my_clock: my latest check-in there; clock: the first 3 users who checked in there. */
    static Object portDetails(Req r) {
        Store st = r.store;
        String port = r.q("port");
        Map<String, Store.Clock> firsts = firsts(st, port);
        List<Object> first3 = new ArrayList<>();
        for (Store.Clock c : firsts.values()) {
            if (first3.size() < 3) {
                first3.add(rankBean(st, c));
            }
        }
        Store.Clock latest = null;
        for (Store.Clock c : st.clocks) {
            if (c.port.equals(port) && c.user.equals(r.me.uuid)) {
                latest = c;
            }
        }
        Map<String, Object> my = null;
        if (latest != null) {
            Journal j = st.journals.get(latest.logId);
            my = m("nickname", r.me.nickname, "avatar", r.me.avatar, "create_time", Store.fmt(latest.time),
                    "rank", new ArrayList<>(firsts.keySet()).indexOf(r.me.uuid) + 1,
                    "material", j == null ? new ArrayList<>() : st.materialBeans(j.material));
        }
        return m("my_clock", my, "clock", first3);
    }
}
