// Stand-in for the hub's gateway server (the real one commands the home's other machines). A plain
// WebSocket server on 127.0.0.1 that answers every message the app's HubClient sends, in the shapes
// HubClient reads, computed from its own state: users, devices, scenes, alerts, alerteurs, hubs,
// pairing models and tutorials, discoverable hardware, loaded from a JSON file such as
// stubs/hub/sample-hub.json. What the app changes changes that state, and each change goes into the
// log that listLogs (91) answers with. Every answer echoes the request's "c", "type" and "idTransac"
// (but the discovery pushes, 444).
package hub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayStandIn {
    private static final String[] LISTS = {"users", "devices", "scenes", "alerts", "alerteurs", "hubs",
            "models", "tutorials", "discoverable", "logs"};

    private final JSONObject state;
    private final List<JSONObject> received = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    private final WebSocketServer server;
    private int lastId;

    public GatewayStandIn(File file) throws IOException, JSONException {
        this(Files.readAllBytes(file.toPath()));
    }

    public GatewayStandIn(InputStream in) throws IOException, JSONException {
        this(readAll(in));
    }

    private GatewayStandIn(byte[] json) throws JSONException {
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        state = new JSONObject(new String(json, StandardCharsets.UTF_8));
        for (String key : LISTS)
            if (!state.has(key))
                state.put(key, new JSONArray());

        // A device's "history" ([{"ago": minutes, "temperature" or "door": value}]) becomes the dated
        // samples that monitByDev (90) answers with.
        JSONObject samples = new JSONObject();
        long now = System.currentTimeMillis();
        for (JSONObject device : list("devices")) {
            lastId = Math.max(lastId, device.optInt("seq"));
            device.put("univers", 1);
            JSONArray history = (JSONArray) device.remove("history");
            JSONArray entries = new JSONArray();
            for (int i = 0; history != null && i < history.length(); i++) {
                JSONObject value = new JSONObject(history.getJSONObject(i).toString());
                value.put("date", iso.format(new Date(now - value.optLong("ago") * 60000L)));
                value.remove("ago");
                entries.put(new JSONObject().put("data", value));
            }
            samples.put(String.valueOf(device.optInt("seq")), entries);
        }
        state.put("samples", samples);
        for (JSONObject scene : list("scenes")) {
            lastId = Math.max(lastId, scene.optInt("seq"));
            scene.put("univers", 2);
        }

        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                handle(conn, message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null)
                    started.countDown();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.setDaemon(true);
    }

    /** Starts listening on a free port and returns once the server accepts connections. */
    public void start() throws InterruptedException {
        server.start();
        started.await(10, TimeUnit.SECONDS);
    }

    public void stop() throws InterruptedException {
        server.stop(1000);
    }

    public String getUrl() {
        return "ws://127.0.0.1:" + server.getPort();
    }

    /** The messages received so far, in order. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    /** A copy of the live state (with "samples" by device seq and, once configured, "wifi"). */
    public synchronized JSONObject state() {
        try {
            return new JSONObject(state.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void handle(WebSocket conn, String text) {
        JSONObject in;
        try {
            in = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        received.add(in);
        int c = in.optInt("c");
        List<JSONObject> out = new ArrayList<>();
        try {
            JSONObject data = in.optJSONObject("data") != null ? in.getJSONObject("data") : new JSONObject();
            JSONObject user = c == 100 || c == 101 ? null : find("users", "token", in.optString("token", null));
            if (c != 100 && c != 101 && user == null)
                out.add(ko(c, 403, "not signed in"));
            else
                answer(c, in, data, user, out);
            for (JSONObject answer : out) {
                // Discovery results (444) are pushed as the hub hears them, outside the transaction.
                if (answer.optInt("c") != 444)
                    answer.put("idTransac", in.opt("idTransac"));
                answer.put("type", in.opt("type"));
                conn.send(answer.toString());
            }
        } catch (JSONException e) {
            conn.send("{\"c\":" + c + ",\"result\":\"KO\",\"codeer\":400,\"idTransac\":" + in.optLong("idTransac") + "}");
        }
    }

    private void answer(int c, JSONObject in, JSONObject data, JSONObject user, List<JSONObject> out) throws JSONException {
        String now = iso.format(new Date());
        boolean admin = user != null && user.optBoolean("admin");
        switch (c) {
            case 100: // authenticate: username, password, idCustomer
            case 101: { // authenticatebytoken: username, idCustomer and the token it was given
                JSONObject u = find("users", "username", data.optString("username"));
                boolean good = u != null && state.optString("customerId").equals(data.optString("idCustomer"))
                        && (c == 100 ? u.optString("password").equals(data.optString("password"))
                                     : u.has("token") && u.optString("token").equals(in.optString("token")));
                if (!good) {
                    out.add(ko(c, 401, "bad credentials"));
                    return;
                }
                if (c == 100)
                    u.put("token", "tk-" + UUID.randomUUID());
                out.add(ok(c, new JSONObject().put("accesstoken", u.getString("token"))
                        .put("userid", u.optString("_id")).put("admin", u.optBoolean("admin"))));
                return;
            }
            case 998: { // dataUnivers: devices (univers 1) and scenes (univers 2)
                JSONArray all = new JSONArray();
                for (JSONObject device : list("devices"))
                    all.put(device);
                for (JSONObject scene : list("scenes"))
                    all.put(scene);
                out.add(ok(c, detail(all)));
                return;
            }
            case 4: // listDevicesType: the pairing models
                out.add(ok(c, detail(state.getJSONArray("models"))));
                return;
            case 7: { // GetTutoAppairage: marque, type, pairingTech; a tutorial without type is for every type
                JSONArray steps = new JSONArray();
                for (JSONObject tutorial : list("tutorials"))
                    if (same(tutorial, data, "marque") && same(tutorial, data, "pairingTech")
                            && (tutorial.optString("type").isEmpty() || same(tutorial, data, "type")))
                        steps = tutorial.getJSONArray("steps");
                out.add(ok(c, detail(steps)));
                return;
            }
            case 80: // getNewIdDevice: marque, objtype (a model's type or name), name, location
            case 800: { // the same with "data": the discovered identifier
                JSONObject model = null;
                for (JSONObject m : list("models"))
                    if (same(m, data, "marque") && (m.optString("type").equalsIgnoreCase(data.optString("objtype"))
                            || m.optString("name").equalsIgnoreCase(data.optString("objtype"))))
                        model = m;
                if (model == null) {
                    out.add(ko(c, 404, "unknown device type"));
                    return;
                }
                // Functions and kind come from a device of the same type, else a plain on/off actuator.
                JSONObject twin = find("devices", "type", model.optString("type"));
                JSONObject device = twin != null ? copy(twin) : new JSONObject().put("actionneur", true)
                        .put("fonctions", new JSONArray("[{\"name\":\"on\",\"label\":\"On\",\"valeur\":1},{\"name\":\"off\",\"label\":\"Off\",\"valeur\":0}]"));
                device.put("seq", ++lastId).put("univers", 1).put("type", model.optString("type"))
                        .put("marque", model.optString("marque"))
                        .put("name", data.optString("name")).put("emplacement", data.optString("location"))
                        .put("created_at", now).put("authorizedUser", new JSONArray())
                        .put("data", c == 800 ? new JSONObject().put("serial", data.optString("data")) : new JSONObject());
                state.getJSONArray("devices").put(device);
                state.getJSONObject("samples").put(String.valueOf(lastId), new JSONArray());
                log(user, now, "getNewIdDevice", device.optString("name"));
                out.add(ok(c, detail(device)));
                return;
            }
            case 85: // deviceAppairage: seq, pairingTech, step; answers the next step
            case 87: { // deviceAppairage with ipBoxHue
                JSONObject device = find("devices", "seq", data.optInt("seq"));
                if (device == null) {
                    out.add(ko(c, 404, "unknown device"));
                    return;
                }
                int next = data.optInt("step") + 1;
                out.add(ok(c, new JSONObject().put("seq", device.getInt("seq")).put("step", next).put("detail", next)));
                return;
            }
            case 88: // appairageHue
                out.add(ok(c, detail("ok")));
                return;
            case 200: { // trigAction: {seq, param, valeur} or {seq, <name>: value[, valeur]}
                JSONObject device = find("devices", "seq", data.optInt("seq"));
                String name = data.optString("param");
                Object value = data.opt("valeur");
                for (Iterator<String> keys = data.keys(); name.isEmpty() && keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("seq") && !key.equals("valeur") && !key.equals("lang")) {
                        name = key;
                        value = data.opt(key);
                    }
                }
                if (device == null)
                    out.add(ko(c, 404, "unknown device"));
                else if (!admin && authorized(device, user) == null)
                    out.add(ko(c, 401, "not allowed"));
                else if (!apply(device, name, String.valueOf(value)))
                    out.add(ko(c, 400, "unknown function " + name));
                else {
                    count(device, user);
                    log(user, now, "trigAction", device.optString("name") + ": " + name + " " + value);
                    out.add(ok(c, detail(device)));
                }
                return;
            }
            case 110: { // actionScene: seq; runs each action of the scene on its device
                JSONObject scene = find("scenes", "seq", data.optInt("seq"));
                if (scene == null || !admin && authorized(scene, user) == null) {
                    out.add(ko(c, scene == null ? 404 : 401, "unknown scene"));
                    return;
                }
                for (JSONObject action : list(scene.optJSONArray("devices"))) {
                    JSONObject device = find("devices", "seq", action.optInt("seq"));
                    if (device != null)
                        apply(device, action.optString("nameaction"), action.optString("valeuraction"));
                }
                count(scene, user);
                log(user, now, "actionScene", scene.optString("name"));
                out.add(ok(c, detail(scene.getInt("seq"))));
                return;
            }
            case 76: { // listUser (admin only): users without passwords or tokens
                if (!admin) {
                    out.add(ko(c, 401, "not allowed"));
                    return;
                }
                JSONArray users = new JSONArray();
                for (JSONObject u : list("users"))
                    users.put(publicUser(u));
                out.add(ok(c, detail(users)));
                return;
            }
            case 77: { // creatUser (admin only): username, password, email
                String name = data.optString("username");
                if (!admin || name.isEmpty() || data.optString("password").isEmpty() || find("users", "username", name) != null) {
                    out.add(ko(c, !admin ? 401 : name.isEmpty() || data.optString("password").isEmpty() ? 400 : 409, "cannot create user"));
                    return;
                }
                JSONObject u = new JSONObject().put("_id", "u" + ++lastId).put("username", name)
                        .put("password", data.optString("password")).put("email", data.optString("email")).put("admin", false);
                state.getJSONArray("users").put(u);
                log(user, now, "creatUser", name);
                out.add(ok(c, detail(publicUser(u))));
                return;
            }
            case 79: { // delUser (admin only): username; also drops the user's rights
                JSONObject u = find("users", "username", data.optString("username"));
                if (!admin || u == null) {
                    out.add(ko(c, admin ? 404 : 401, "cannot delete user"));
                    return;
                }
                remove("users", u);
                for (String key : new String[] {"devices", "scenes"})
                    for (JSONObject item : list(key))
                        removeFrom(item.optJSONArray("authorizedUser"), authorized(item, u));
                log(user, now, "delUser", u.optString("username"));
                out.add(ok(c, detail(u.optString("username"))));
                return;
            }
            case 40: // getConfiguredAlerteur
                out.add(ok(c, detail(state.getJSONArray("alerteurs"))));
                return;
            case 41: { // setAlerteur: Init, notification, type, niveau, content, label, param
                JSONObject alerteur = new JSONObject().put("_id", "w" + ++lastId).put("Init", data.optInt("Init"))
                        .put("Type", data.optString("type")).put("Label", data.optString("label"))
                        .put("Content", data.optString("content")).put("Niveau", data.optString("niveau"))
                        .put("Param", data.optString("param")).put("Notification", data.optString("notification"));
                state.getJSONArray("alerteurs").put(alerteur);
                log(user, now, "setAlerteur", alerteur.optString("Label"));
                out.add(ok(c, detail(alerteur)));
                return;
            }
            case 42: { // delAlerteur: id
                JSONObject alerteur = find("alerteurs", "_id", data.optString("id"));
                if (alerteur == null) {
                    out.add(ko(c, 404, "unknown alerteur"));
                    return;
                }
                remove("alerteurs", alerteur);
                log(user, now, "delAlerteur", alerteur.optString("Label"));
                out.add(ok(c, detail(alerteur.optString("_id"))));
                return;
            }
            case 68: // getAlerte new: the alerts still flagged "new", in "alerts"
            case 67: { // getAlerte old: all the others
                JSONArray alerts = new JSONArray();
                for (JSONObject alert : list("alerts"))
                    if (alert.optBoolean("new") == (c == 68))
                        alerts.put(alert);
                out.add(ok(c, null).put("alerts", alerts));
                return;
            }
            case 70: { // acqAlerte: IDAlerte, DateAcqUser; the alert is acknowledged and no longer new
                JSONObject alert = find("alerts", "IDAlerte", data.optString("IDAlerte"));
                if (alert == null) {
                    out.add(ko(c, 404, "unknown alert"));
                    return;
                }
                alert.put("UserAck", user.optString("username")).put("DateAck", now).put("new", false);
                log(user, now, "acqAlerte", alert.optString("Label"));
                out.add(ok(c, detail(alert)));
                return;
            }
            case 81: { // updateDevice: seq, name, location
                JSONObject device = find("devices", "seq", data.optInt("seq"));
                if (device == null) {
                    out.add(ko(c, 404, "unknown device"));
                    return;
                }
                device.put("name", data.optString("name")).put("emplacement", data.optString("location"));
                log(user, now, "updDevice", device.optString("name"));
                out.add(ok(c, detail(device)));
                return;
            }
            case 82: { // delDevice: seq
                JSONObject device = find("devices", "seq", data.optInt("seq"));
                if (device == null) {
                    out.add(ko(c, 404, "unknown device"));
                    return;
                }
                remove("devices", device);
                log(user, now, "delDevice", device.optString("name"));
                out.add(ok(c, detail(device.getInt("seq"))));
                return;
            }
            case 86: { // getDeviceState: devices (seqs)
                JSONArray states = new JSONArray();
                JSONArray seqs = data.optJSONArray("devices");
                for (int i = 0; seqs != null && i < seqs.length(); i++) {
                    JSONObject device = find("devices", "seq", seqs.optInt(i));
                    if (device != null)
                        states.put(new JSONObject().put("seq", device.getInt("seq")).put("data", device.optJSONObject("data")));
                }
                out.add(ok(c, detail(states)));
                return;
            }
            case 90: { // monitByDev: seq; the device's samples, then {seq}
                JSONArray samples = state.getJSONObject("samples").optJSONArray(String.valueOf(data.optInt("seq")));
                if (samples == null) {
                    out.add(ko(c, 404, "unknown device"));
                    return;
                }
                JSONArray answer = new JSONArray(samples.toString()).put(new JSONObject().put("seq", data.optInt("seq")));
                out.add(ok(c, detail(answer)));
                return;
            }
            case 91: { // listLogs (admin only): newest first, in "data"
                if (!admin) {
                    out.add(ko(c, 401, "not allowed"));
                    return;
                }
                JSONArray logs = new JSONArray();
                for (int i = state.getJSONArray("logs").length() - 1; i >= 0; i--)
                    logs.put(state.getJSONArray("logs").get(i));
                out.add(ok(c, logs));
                return;
            }
            case 900: { // gethubstate: hubmac (absent: every hub), in "data"
                JSONArray hubs = new JSONArray();
                for (JSONObject hub : list("hubs"))
                    if (!data.has("hubmac") || hub.optString("mac").equalsIgnoreCase(data.optString("hubmac")))
                        hubs.put(hub);
                out.add(ok(c, hubs));
                return;
            }
            case 801: { // configWifi: ssid, mdp
                state.put("wifi", new JSONObject().put("ssid", data.optString("ssid")).put("mdp", data.optString("mdp")));
                log(user, now, "configWifi", data.optString("ssid"));
                out.add(ok(c, detail(data.optString("ssid"))));
                return;
            }
            case 30: // changeUserRights: seq, type (device or scene), users [{right, username}]
            case 31: {
                JSONObject item = find(data.optString("type").equals("scene") ? "scenes" : "devices", "seq", data.optInt("seq"));
                if (item == null) {
                    out.add(ko(c, 404, "unknown " + data.optString("type")));
                    return;
                }
                if (item.optJSONArray("authorizedUser") == null)
                    item.put("authorizedUser", new JSONArray());
                for (JSONObject right : list(data.optJSONArray("users"))) {
                    JSONObject u = find("users", "username", right.optString("username"));
                    JSONObject entry = u == null ? null : authorized(item, u);
                    if (right.optInt("right") == 1 && u != null && entry == null)
                        item.getJSONArray("authorizedUser").put(new JSONObject().put("seq", u.optString("_id"))
                                .put("username", u.optString("username")).put("countAction", 0));
                    else if (right.optInt("right") == 0)
                        removeFrom(item.getJSONArray("authorizedUser"), entry);
                }
                log(user, now, "changeUserRights", item.optString("name"));
                out.add(ok(c, detail(item.getJSONArray("authorizedUser"))));
                return;
            }
            case 55: // createScene: the scene; answers the new scene itself in "data"
            case 56: { // updScene: the scene with its seq
                JSONObject old = c == 56 ? find("scenes", "seq", data.optInt("seq")) : null;
                if (c == 56 && old == null) {
                    out.add(ko(c, 404, "unknown scene"));
                    return;
                }
                JSONObject scene = copy(data);
                scene.remove("lang");
                scene.put("seq", old != null ? old.getInt("seq") : ++lastId).put("univers", 2)
                        .put("created_at", old != null ? old.optString("created_at") : now)
                        .put("authorizedUser", old != null ? old.optJSONArray("authorizedUser") : new JSONArray());
                if (old != null)
                    remove("scenes", old);
                state.getJSONArray("scenes").put(scene);
                log(user, now, c == 55 ? "createScene" : "updScene", scene.optString("name"));
                out.add(ok(c, c == 55 ? scene : detail(scene)));
                return;
            }
            case 57: { // delScene: seq
                JSONObject scene = find("scenes", "seq", data.optInt("seq"));
                if (scene == null) {
                    out.add(ko(c, 404, "unknown scene"));
                    return;
                }
                remove("scenes", scene);
                log(user, now, "delScene", scene.optString("name"));
                out.add(ok(c, detail(scene.getInt("seq"))));
                return;
            }
            case 83: { // appairageDecouverte: marque; one 444 per hardware not yet added, then 444 END
                int found = 0;
                for (JSONObject hardware : list("discoverable")) {
                    if (!same(hardware, data, "marque") || serialInUse(hardware.optString("identifier")))
                        continue;
                    out.add(ok(444, new JSONObject().put("type", hardware.optString("type"))
                            .put("identifier", hardware.optString("identifier"))));
                    found++;
                }
                out.add(new JSONObject().put("c", 444).put("result", "END").put("data", detail(found)));
                return;
            }
            case 84: // stopLearnDiscover
                out.add(ok(c, detail("stopped")));
                return;
            default:
                out.add(ko(c, 400, "unknown message"));
        }
    }

    /** Carries out a device function: the device's data follows what was asked. */
    private boolean apply(JSONObject device, String name, String value) throws JSONException {
        boolean target = name.equals("temp") || name.equals("setpointtemp");
        if (!hasFunction(device, target ? "setpointtemp" : name))
            return false;
        JSONObject data = device.optJSONObject("data");
        if (data == null)
            device.put("data", data = new JSONObject());
        if (target)
            data.put("tempSet", value);
        else if (name.equals("int") || name.equals("color"))
            data.put(name, value);
        else if (name.equals("setheatmode") || name.equals("setoffmode"))
            data.put("mode", name.equals("setheatmode") ? "heat" : "off");
        else
            data.put("etat", name);
        return true;
    }

    private boolean hasFunction(JSONObject device, String name) {
        for (JSONObject function : list(device.optJSONArray("fonctions")))
            if (function.optString("name").equals(name))
                return true;
        return false;
    }

    private boolean serialInUse(String identifier) {
        for (JSONObject device : list("devices"))
            if (device.optJSONObject("data") != null && identifier.equals(device.optJSONObject("data").optString("serial")))
                return true;
        return false;
    }

    /** The user's entry in a device's or scene's authorizedUser list, or null. */
    private JSONObject authorized(JSONObject item, JSONObject user) {
        for (JSONObject entry : list(item.optJSONArray("authorizedUser")))
            if (entry.optString("username").equals(user.optString("username")))
                return entry;
        return null;
    }

    /** One more use of a device or scene by this user (the app sorts on it, most used first). */
    private void count(JSONObject item, JSONObject user) throws JSONException {
        JSONObject entry = authorized(item, user);
        if (entry != null)
            entry.put("countAction", entry.optInt("countAction") + 1);
    }

    private void log(JSONObject user, String now, String type, String label) throws JSONException {
        state.getJSONArray("logs").put(new JSONObject().put("date", now).put("username", user.optString("username"))
                .put("action", new JSONObject().put("type", type).put("label", label)));
    }

    private JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject copy = copy(user);
        copy.remove("password");
        copy.remove("token");
        return copy;
    }

    private JSONObject find(String key, String field, Object value) {
        if (value == null)
            return null;
        for (JSONObject item : list(key))
            if (item.has(field) && String.valueOf(item.opt(field)).equals(String.valueOf(value)))
                return item;
        return null;
    }

    private void remove(String key, JSONObject item) {
        removeFrom(state.optJSONArray(key), item);
    }

    private static void removeFrom(JSONArray array, JSONObject item) {
        for (int i = 0; array != null && item != null && i < array.length(); i++)
            if (array.opt(i) == item)
                array.remove(i--);
    }

    private List<JSONObject> list(String key) {
        return list(state.optJSONArray(key));
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            if (array.optJSONObject(i) != null)
                items.add(array.optJSONObject(i));
        return items;
    }

    private static boolean same(JSONObject a, JSONObject b, String key) {
        return a.optString(key).equalsIgnoreCase(b.optString(key));
    }

    private static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    private static JSONObject detail(Object detail) throws JSONException {
        return new JSONObject().put("detail", detail);
    }

    private static JSONObject ok(int c, Object data) throws JSONException {
        return new JSONObject().put("c", c).put("result", "OK").put("data", data);
    }

    private static JSONObject ko(int c, int code, String why) throws JSONException {
        return new JSONObject().put("c", c).put("result", "KO").put("codeer", code).put("data", detail(why));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
