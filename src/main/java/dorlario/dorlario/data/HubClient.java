/*
 * Keeps one WebSocket connection to a hub server, sends JSON command messages over it and turns
 * the server's answers into in-memory caches of devices, scenes, alerts, users, gateways and
 * pairing data. Outgoing requests go through send, which refuses or reports failure depending on
 * the connection state and otherwise lets prepareMessage stamp a transaction id, token, user
 * agent, timezone and language. Incoming text frames are moved to the main thread by onMessage,
 * filtered through handleResponse and routed by their numeric "c" code in dispatchMessage.
 * Registered state and progress listeners hear about state changes, errors and most processed
 * codes, and some results are also written to the key-value store for later reads.
 */
package dorlario.dorlario.data;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorlario.dorlario.LoginActivity;
import dorlario.dorlario.chacon.R;
import dorlario.dorlario.utils.DateUtils;

/**
 * Process-wide singleton obtained through getInstance. It is its own OkHttp WebSocketListener, so
 * socket callbacks arrive on OkHttp's threads and are re-posted to the main looper before they
 * change state or touch the shared maps and lists.
 */
public final class HubClient extends WebSocketListener {
    /**
     * Callbacks for connection state from setState, per-code errors through onDeviceState (fed by
     * handleError and send), user-visible messages with a status through onDataState (0 after
     * successes and 2 for failures in this class), and the flag changes made by setEnabled.
     */
    public interface StateListener {
        void onState(HubClient client, int state);
        void onDeviceState(HubClient client, int id, int status);
        void onDataState(HubClient client, String msg, int status);
        void onConnected(HubClient client, boolean enabled);
    }

    /**
     * Receives the "c" code of a processed server message: from dispatchMessage when a case breaks
     * rather than returns, directly for codes 41 and 42, and 0 on registration.
     */
    public interface ProgressListener {
        void onProgress(HubClient hubClient, int msg);
    }

    /**
     * Set by getInstance and read statically by Navigator, so Navigator needs getInstance to have
     * run first.
     */
    private static HubClient instance;
    /**
     * Static, but replaced by each constructor call; it holds the token, saved credentials, hub
     * URL and server results cached under their code strings.
     */
    private static KeyValueStore store;
    /**
     * Static so Navigator can reach it; when set, Navigator opens it instead of the login screen,
     * and a code 100 or 101 answer clears it.
     */
    private static Intent pendingIntent;

    private final String tag = getClass().getSimpleName();
    /**
     * Sent both as a top-level userAgent field and inside appInfos by prepareMessage.
     */
    private static final String userAgent = String.format("%sandroid.%s", "dio", "1.0.09141100");
    /**
     * Raw offset in seconds without daylight saving, computed once at class load; a device at
     * UTC+1 gives 3600000 / 1000 = 3600.
     */
    private static final int timezoneOffset = Calendar.getInstance().getTimeZone().getRawOffset() / 1000;
    /**
     * Consecutive failed connection attempts; onOpen resets it, and so does the fifth failure.
     */
    private int retryCount = 0;
    private Context context;
    /**
     * Last pairing step reported by a code 85 answer.
     */
    private int step;
    private OkHttpClient httpClient;
    private Request socketRequest;
    private WebSocket socket;
    private boolean enabled;
    /**
     * Transaction ids added by prepareMessage and removed as matching answers arrive. The ids are
     * millisecond timestamps, so two sends in one millisecond share a value, and each answer
     * removes one occurrence.
     */
    private List<Long> pendingTransactions;
    private Session session;
    /**
     * Starts at 0, in which send refuses to transmit; 2 and 3 are set around authentication, and 4
     * after repeated connection failures.
     */
    private int state;
    private List<Command> pairingModels;
    private Map<Integer, Device> devices;
    /**
     * Samples per device id from roughly the last day, rebuilt by each code 90 answer.
     */
    private Map<Integer, List<Sample>> monitorData;
    private Map<Integer, Scene> scenes;
    /**
     * Gateways keyed by getRef, filled from code 900 answers.
     */
    private Map<String, Gateway> networkDevices;
    /**
     * Filled by code 444 answers during discovery and emptied when discoverDevices starts a new
     * run.
     */
    private Map<String, DiscoveredDevice> discoveredDevices;
    private List<Alert> oldAlerts;
    private List<Alert> newAlerts;
    private List<User> users;
    private List<Action> alerteurs;
    private List<ProgressListener> progressListeners;
    private List<StateListener> stateListeners;
    /**
     * Last known network state; onNetworkChanged acts only when a new value differs from it.
     */
    private boolean networkConnected;
    /**
     * Created by getTutorial before its request goes out and filled by the code 7 answer, which
     * relies on it being non-null.
     */
    private PairingList tutorial;
    /**
     * String from the top-level data field of a code 125 answer; appairageHue sends it as userId.
     */
    private String data;
    /**
     * Device built from the last code 80 or 800 answer, returned by getSelectedDevice.
     */
    private Device device;

    /**
     * Protected so callers go through getInstance. Restores the saved session and picks the socket
     * URL, but opens no socket until connect is called.
     */
    protected HubClient(Context context) {
        this.context = context;
        store = new PreferenceStorage(this.context);
        session = loadSession();
        // State 0 makes send refuse until onOpen moves the client to 2 or 3.
        this.state = 0;
        this.enabled = true;
        pendingTransactions = new ArrayList<>();

        // OkHttp's own retry on connection failure is off; onFailure reconnects instead, and each
        // attempt gives up after 20 seconds.
        httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .build();

        // A stored hub_url entry overrides the built-in socket address; it is read only when the
        // client is built.
        socketRequest = new Request.Builder()
                .url(store.contains("hub_url") ? store.get("hub_url") : "wss://gateway.example")
                .build();

        pairingModels = new ArrayList<>();
        devices = new HashMap<>();
        monitorData = new HashMap<>();
        scenes = new HashMap<>();
        networkDevices = new HashMap<>();
        discoveredDevices = new HashMap<>();
        oldAlerts = new ArrayList<>();
        newAlerts = new ArrayList<>();
        users = new ArrayList<>();
        alerteurs = new ArrayList<>();
        progressListeners = new ArrayList<>();
        stateListeners = new ArrayList<>();
        networkConnected = false;
    }

    public Session getSession() {
        return session;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Maps a client state to a screen change for the given context: states 1 and 2 open the
     * pending intent or, with neither a pending intent nor a session, the login activity; state 3
     * asks a BaseActivity to build its views; other states do nothing.
     */
    public static class Navigator {
        public static void navigate(Context ctx, int state) {
            switch(state) {
                case 0:
                case 4:
                    break;
                case 1:
                case 2: {
                    Intent intent;
                    // A pending intent is opened even when a session exists.
                    if (pendingIntent != null) {
                        intent = pendingIntent;
                    } else {
                        // Already logged in: nothing to show
                        if (instance.getSession() != null)
                            break;
                        intent = new Intent(ctx, LoginActivity.class);
                    }
                    ctx.startActivity(intent);
                    break;
                }
                case 3:
                    // Contexts that are not a BaseActivity get no view rebuild for state 3.
                    if (ctx instanceof BaseActivity)
                        ((BaseActivity)ctx).initViews();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the credentials under the username as password/customerId/admin, for example
     * "pw/42/true", and records that username under lla so loadSession knows which entry to read.
     */
    private void saveSession() {
        store.put(session.getUsername(), session.getPassword() + "/" + session.getCustomerId() + "/" + session.isAdmin());
        store.put("lla", session.getUsername());
    }

    /**
     * Reverses saveSession: reads the last username from lla, then splits its entry on '/'. An
     * entry "pw/42" gives a session whose admin flag is not set here, while "pw/42/true" also
     * calls setAdmin(true). Returns null when lla is absent.
     */
    public Session loadSession() {
        Session session = null;

        if (store.contains("lla")) {
            String user = store.get("lla");
            String value = store.get(user);
            String[] tokens = value.split("/");

            session = new Session(user, tokens[0], tokens[1]);
            if (tokens.length == 3)
                session.setAdmin(Boolean.parseBoolean(tokens[2]));
        }

        return session;
    }

    /**
     * Lazily creates the single client; a context passed on later calls is ignored.
     */
    public static HubClient getInstance(Context ctx) {
        if (instance == null)
            instance = new HubClient(ctx);

        return instance;
    }

    /**
     * Opens a new WebSocket with this object as listener; the socket field is replaced without
     * closing the previous socket here.
     */
    public void connect() {
        socket = httpClient.newWebSocket(socketRequest, this);
    }

    /**
     * Replaces the session before sending so the code 100 answer can fill in its user id and admin
     * flag and save it. The token argument goes out in the password field, and stayConnected is
     * forwarded as a number.
     */
    public void authenticate(String username, String token, String customerId, int stayConnected) {
        try {
            session = new Session(username, token, customerId);
            JSONObject data = new JSONObject()
                    .put("username", username)
                    .put("password", token)
                    .put("idCustomer", customerId)
                    .put("stayconnected", stayConnected);
            Message message = new Message(100, "authenticate");
            message.setData(data);
            send(message);
        } catch (JSONException ignored) { }
    }

    /**
     * Needs a non-null session; onOpen calls it only in that case. The stored token reaches the
     * server through prepareMessage, not through this payload.
     */
    public void authenticateByToken() {
        try {
            JSONObject data = new JSONObject()
                    .put("username", session.getUsername())
                    .put("idCustomer", session.getCustomerId());
            Message message = new Message(101, "authenticatebytoken");
            message.setData(data);
            send(message);
        } catch (JSONException ignored) {}
    }

    /**
     * Code 68; its answer rebuilds newAlerts in dispatchMessage.
     */
    public void requestNewAlerts() {
        try {
            Message message = new Message(68, "getAlerte");
            message.setData(new JSONObject().put("type", "new"));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 67; its answer rebuilds oldAlerts in dispatchMessage.
     */
    public void requestOldAlerts() {
        try {
            Message message = new Message(67, "getAlerte");
            message.setData(new JSONObject().put("type", "old"));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 998 is one of the codes handleResponse dispatches even without a matching transaction;
     * its answer rebuilds the device and scene maps. Answers to writes such as 30, 57, 82, 200 and
     * 919 call this to refresh.
     */
    public void requestDataUniverses() {
        try {
            Message message = new Message(998, "dataUnivers");
            message.setData(new JSONObject()
                    .put("idu", 0));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The code 4 answer refills pairingModels; the try is there because building a Message can
     * throw JSONException.
     */
    public void requestDeviceTypes() {
        try {
            Message message = new Message(4, "listDevicesType");
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the PairingList before sending so the code 7 answer has a list to fill. Its title is
     * the pairing technique at index, or an empty string when the model lists none, in which case
     * index is not read.
     */
    public void getTutorial(Command pairingModel, int index) {
        tutorial = new PairingList(pairingModel.getPairingTechs().size() > 0 ? pairingModel.getPairingTechs().get(index) : "");
        try {
            Message message = new Message(7, "GetTutoAppairage");
            JSONObject data = new JSONObject()
                    .put("marque", org.apache.a.a.a_2.b(pairingModel.getBrand()))
                    .put("type", org.apache.a.a.a_2.b(pairingModel.getType()));

            // pairingTech is sent only when the model lists techniques, matching the non-empty
            // title chosen above.
            if (pairingModel.getPairingTechs().size() > 0)
                data.put("pairingTech", tutorial.getTitle());

            message.setData(data);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Device getSelectedDevice() {
        return device;
    }

    /**
     * Delegates with null data, so the request goes out as code 80.
     */
    public void requestNewDeviceId(String brand, String productName, String name, String location) {
        requestNewDeviceIdWithData(brand, productName, null, name, location);
    }

    public void requestNewDeviceIdWithData(String brand, String productName, String data, String name, String location) {
        try {
            JSONObject value = new JSONObject()
                    .put("marque", brand)
                    .put("objtype", productName)
                    .put("name", name)
                    .put("location", location);

            int type;
            // Non-empty data selects code 800; null or empty data selects 80. dispatchMessage
            // treats both answers the same way.
            if (data != null && data.length() > 0) {
                value.put("data", data);
                type = 800;
            } else {
                type = 80;
            }

            Message message = new Message(type, "getNewIdDevice");
            message.setData(value);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getStep() {
        return step;
    }

    /**
     * The code 85 answer stores the reported step, read back through getStep.
     */
    public void deviceAppairage(int deviceId, String pairingTech, int step) {
        try {
            JSONObject data = new JSONObject()
                    .put("seq", deviceId)
                    .put("pairingTech", pairingTech)
                    .put("step", step);
            Message message = new Message(85, "deviceAppairage");
            message.setData(data);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as deviceAppairage plus the bridge address, sent as code 87, whose answer falls
     * into the default branch of dispatchMessage.
     */
    public void deviceAppairageHue(int deviceId, String pairingTech, int step, String ipBoxHue) {
        try {
            JSONObject data = new JSONObject()
                    .put("seq", deviceId)
                    .put("pairingTech", pairingTech)
                    .put("step", step)
                    .put("ipBoxHue", ipBoxHue);
            Message message = new Message(87, "deviceAppairage");
            message.setData(data);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the token and session, closes the socket, reports state 2 and reconnects; with the
     * session null, onOpen then sets state 2 again instead of authenticating. The credentials
     * saved under the username and lla stay in the store.
     */
    public void logout() {
        store.remove("token");
        session = null;
        disconnect();
        setState(2);
        connect();
    }

    /**
     * Type 0 marks a device; authorized becomes the saveAsDefault flag of changeUserRights, so
     * true sends code 31.
     */
    public void changeDeviceRights(Device device, List<String> users, boolean authorized) {
        changeUserRights(device.getSeq(), 0, users, authorized);
    }

    /**
     * Type 1 marks a scene; as with devices, authorized selects code 31 when true.
     */
    public void changeSceneRights(Scene scene, List<String> users, boolean authorized) {
        changeUserRights(scene.getSeq(), 1, users, authorized);
    }

    /**
     * Sends param and valeur as strings under code 200; the code 200 answer triggers a full
     * requestDataUniverses refresh without a progress notification.
     */
    public void trigAction(int deviceId, String paramName, String value) {
        try {
            JSONObject data = new JSONObject()
                    .put("seq", deviceId)
                    .put("param", paramName)
                    .put("valeur", value);
            Message message = new Message(200, "trigAction");
            message.setData(data);
            send(message);
        } catch (JSONException e) { }
    }

    /**
     * Unlike trigAction, paramName is the JSON key holding paramValue, and valeur is an int.
     */
    public void trigActionWithValue(int deviceId, String paramName, String paramValue, int value) {
        try {
            JSONObject data = new JSONObject()
                    .put("seq", deviceId)
                    .put(paramName, paramValue)
                    .put("valeur", value);
            Message message = new Message(200, "trigAction");
            message.setData(data);
            send(message);
        } catch (JSONException e) { }
    }

    /**
     * Same as trigAction but valeur is sent as an integer.
     */
    public void trigActionInt(int deviceId, String paramName, int value) {
        try {
            JSONObject data = new JSONObject()
                    .put("seq", deviceId)
                    .put("param", paramName)
                    .put("valeur", value);
            Message message = new Message(200, "trigAction");
            message.setData(data);
            send(message);
        } catch (JSONException e) { }
    }

    /**
     * Sends seq and one custom key only, with no param or valeur fields.
     */
    public void trigActionStr(int deviceId, String paramName, String value) {
        try {
            JSONObject data = new JSONObject()
                    .put("seq", deviceId)
                    .put(paramName, value);
            Message message = new Message(200, "trigAction");
            message.setData(data);
            send(message);
        } catch (JSONException e) { }
    }

    /**
     * Parses dataHue as a JSON object and adds userId from the last code 125 answer; a malformed
     * dataHue throws JSONException, which is printed and nothing is sent. If no 125 answer has
     * arrived getData returns null, and org.json's put with a null value leaves userId out.
     */
    public void appairageHue(String dataHue) {
        try {
            JSONObject data = new JSONObject(dataHue);
            data.put("userId", getData());

            Message message = new Message(88, "appairageHue");
            message.setData(data);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the server's close handshake with the normal close code 1000, posted to the main
     * thread.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webSocket.close(1000, null);
            }
        });
    }

    /**
     * A fresh connection resets the failure count; with a saved session the client goes to state 3
     * and re-authenticates with the stored token, otherwise it waits in state 2 for a login.
     */
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        retryCount = 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    setState(3);
                    authenticateByToken();
                } else {
                    setState(2);
                }
            }
        });
    }

    /**
     * Binary frames are accepted but the posted runnable does nothing with them.
     */
    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Handles a text frame on the main thread. handleResponse runs first, then KO answers are
     * routed by code: 100 and 101 drop the session and return to state 2, 444 is renamed 4440 and
     * dispatched, and other errors go to handleError. A non-KO answer is dispatched, with an END
     * answer for 444 also renamed 4440. A JSONException raised while reading the answer is printed
     * and the frame is dropped.
     */
    @Override
    public void onMessage(final WebSocket webSocket, final String text) {
        synchronized(this) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Message response = handleResponse(new Message(text));
                        Log.i(tag, "RESULT: " + response.get("result"));

                        if (response.get("result").equals("KO")) {
                            switch (response.getInt("c")) {
                                case 100:
                                case 101:
                                    session = null;
                                    setState(2);
                                    break;
                                case 444:
                                    // 4440 has an empty case in dispatchMessage, so the devices
                                    // already gathered under 444 stay as they are and progress
                                    // listeners hear 4440.
                                    response.put("c", 4440);
                                    dispatchMessage(response);
                                    break;
                                default:
                                    handleError(response);
                                    break;
                            }
                        } else {
                            if (response.get("result").equals("END") && response.getInt("c") == 444)
                                response.put("c", 4440);

                            dispatchMessage(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Counts consecutive failures: failures one through four schedule another connect on the main
     * thread, and the fifth resets the count to 0 and moves to state 4, in which send reports the
     * service as unavailable.
     */
    @Override
    public void onFailure(final WebSocket webSocket, Throwable t, Response response) {
        retryCount++;

        if (retryCount < 5) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
        } else {
            retryCount = 0;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setState(4);
                }
            });
        }
    }

    /**
     * Stores the flag and tells state listeners through onConnected; send does not read it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (StateListener listener : stateListeners)
            listener.onConnected(this, enabled);
    }

    /**
     * Requests a normal close with code 1000; the field keeps the closed socket until the next
     * connect replaces it.
     */
    public void disconnect() {
        if (socket != null)
            socket.close(1000, "Goodbye!");
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Listeners are called synchronously on the caller's thread; socket callbacks post to the main
     * looper before calling this.
     */
    public void setState(int state) {
        this.state = state;
        notifyState(this.state);
    }

    public int getState() {
        return state;
    }

    public void setConnected(boolean connected) {
        networkConnected = connected;
    }

    /**
     * Acts only on a real change: regaining the network opens a new socket, while losing it closes
     * the socket and sets state 0 so send stops transmitting. setConnected seeds the previous
     * value without taking either path.
     */
    public void onNetworkChanged(boolean connected, NetworkInfo info) {
        if (networkConnected != connected) {
            if (connected)
                connect();
            else {
                disconnect();
                setState(0);
            }
            networkConnected = connected;
        }
    }

    public void notifyState(int state) {
        for (StateListener listener : stateListeners)
            listener.onState(this, state);
    }

    public void notifyDeviceState(int id, int state) {
        for (StateListener listener : stateListeners)
            listener.onDeviceState(this, id, state);
    }

    public void notifyDataState(String msg, int resId) {
        for (StateListener listener : stateListeners)
            listener.onDataState(this, msg, resId);
    }

    /**
     * Progress values are server message codes, plus 0 from addProgressListener.
     */
    public void notifyProgress(int msg) {
        for (ProgressListener listener : progressListeners)
            listener.onProgress(this, msg);
    }

    /**
     * Replays the current state to one newly added listener instead of all of them.
     */
    private void notifyStateListener(StateListener listener, int state) {
        listener.onState(this, state);
    }

    /**
     * Builds the payload shared by createScene (code 55) and updateScene (code 56). seq is left
     * out when it is 0, so a scene the server has not numbered yet is sent without one. Each
     * action becomes an object in the devices array, and the trigger is encoded by its kind; a
     * scene with no trigger sends an empty typeTriggeur.
     */
    private JSONObject sceneToJson(Scene scene) throws JSONException {
        JSONObject data = new JSONObject()
                .put("name", scene.getName())
                .put("icon", scene.getIcon());

        if (scene.getSeq() != 0)
            data.put("seq", scene.getSeq());

        JSONArray actions = new JSONArray();

        for (Scene.SceneAction action : scene.getActions().values()) {
            JSONObject devicetmp = new JSONObject();
            devicetmp.put("seq", action.seq);
            devicetmp.put("namedevice", action.deviceName);
            devicetmp.put("typedevice", action.deviceType);
            devicetmp.put("nameaction", action.actionName);
            devicetmp.put("valeuraction", action.actionValue);
            actions.put(devicetmp);
        }

        data.put("devices", actions);

        if (scene.hasTrigger()) {
            Trigger trigger = scene.getTrigger();
            // Kind 0 is a time window with weekdays and optional recurrence, 1 an event on a
            // device, 3 a temperature comparison and 1024 an explicit empty trigger type.
            switch (trigger.kind) {
                case 0: {
                    data.put("typeTriggeur", "time");
                    data.put("triggeur", trigger.start);
                    data.put("triggeurEnd", trigger.end);

                    JSONArray days = new JSONArray();

                    for (Integer day : trigger.days)
                        days.put(day.intValue());

                    data.put("activatOnDays", days);

                    JSONArray recurrence = new JSONArray();

                    // A recurrence of 0 or less sends an empty array; otherwise a single object,
                    // so recurrence 15 gives [{timeRec: 15, typeRec: recurrenceUnit}].
                    if(trigger.recurrence > 0) {
                        JSONObject occur = new JSONObject();
                        occur.put("timeRec", trigger.recurrence);
                        occur.put("typeRec", trigger.recurrenceUnit);
                        recurrence.put(occur);
                    }

                    data.put("recurrence", recurrence);
                    break;
                }
                case 1:
                    data.put("typeTriggeur", "evenement");
                    data.put("triggeurDevice", trigger.deviceId);
                    data.put("triggeur", trigger.eventName);
                    break;
                case 3:
                    data.put("typeTriggeur", "temperature");
                    data.put("triggeurDevice", trigger.deviceId);
                    data.put("triggeur", trigger.triggerName);

                    // Operators 0, 1 and 2 map to inf, egal and sup; another value leaves
                    // triggeurParam out.
                    switch (trigger.operator) {
                        case 0:
                            data.put("triggeurParam", "inf");
                            break;
                        case 1:
                            data.put("triggeurParam", "egal");
                            break;
                        case 2:
                            data.put("triggeurParam", "sup");
                            break;
                    }
                    break;
                case 1024:
                    data.put("typeTriggeur", "");
                    break;
                default:
                    // Other trigger kinds add no trigger fields
                    break;
            }
        } else {
            data.put("typeTriggeur", "");
        }

        return data;
    }

    /**
     * The code 55 answer grants the current user rights on the new scene.
     */
    public void createScene(Scene scene) {
        try {
            Message message = new Message(55, "createScene");
            message.setData(sceneToJson(scene));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes: in state 0 it reports error 1000 with status 2 through onDeviceState and
     * returns; in state 4 it sends nothing and reports the service-unavailable message; otherwise
     * it stamps and sends the message. An exception on the way, such as a null socket before
     * connect has run, falls through to the same unavailable message.
     */
    void send(Message message) {
        if (state == 0) {
            notifyDeviceState(1000, 2);
            return;
        }

        if (state != 4) {
            try {
                Message toSend = prepareMessage(message);
                socket.send(toSend.toString());
                return;
            } catch (Exception ignored) { }
        }

        notifyDataState("Service unavailable. Check your network and/or restart the app.", 2);
    }

    /**
     * Adds a transaction id recorded in pendingTransactions, the stored token when non-empty, the
     * user agent (top-level and inside appInfos), the timezone offset in seconds and the language,
     * which also goes into the data object, creating one when none was set. An exception stops the
     * stamping partway and the message is returned as far as it got, possibly with its id already
     * recorded.
     */
    private Message prepareMessage(Message message) {
        try {
            String token = store.get("token");
            long transactionId = System.currentTimeMillis();

            pendingTransactions.add(transactionId);
            message.put("idTransac", transactionId);

            if (token != null && token.length() > 0)
                message.put("token", token);

            message.put("userAgent", userAgent);
            message.put("timezone", timezoneOffset);
            message.put("lang", getLanguage());

            JSONObject appInfos = new JSONObject();
            appInfos.put("userAgent", userAgent);
            message.put("appInfos", appInfos);

            if (message.has("data"))
                message.getDataObject().put("lang", getLanguage());
            else
                message.setData(new JSONObject().put("lang", getLanguage()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * KO answers go to handleError and are returned undispatched. Other answers pass the dispatch
     * rule below, and in every case the message goes back to onMessage.
     */
    private Message handleResponse(Message message) {
        int code = message.optInt("c");

        if (message.optString("result").equals("KO")) {
            handleError(message);
            return message;
        }

        // A missing idTransac reads as 0, which matches no recorded timestamp. Long.valueOf makes
        // the call List.remove(Object), which removes the matching id and returns whether it was
        // pending.
        long id = message.optLong("idTransac");

        // Only answers to our own transactions, or the codes 100, 998 and 999, get dispatched
        boolean allow = pendingTransactions.remove(Long.valueOf(id))
                || code == 100
                || code == 998
                || code == 999;

        if (allow)
            dispatchMessage(message);

        return message;
    }

    /**
     * Reads the server error code from codeer: 403 sends the client back to state 2 for a new
     * login, and any other code, including a missing one read as 0, goes to listeners through
     * onDeviceState with status 2.
     */
    public void handleError(Message message) {
        int code = message.optInt("codeer");

        if (code != 403) {
            notifyDeviceState(code, 2);
            return;
        }

        setState(2);
    }

    /**
     * Routes an answer by its c code into the caches, follow-up requests and listener calls. Cases
     * that break end with notifyProgress carrying the code, while cases that return skip it. Codes
     * without a case store their data.detail string under the code as key for getStoredValue,
     * unless there is no data object.
     */
    private void dispatchMessage(Message message) {
        try {
            switch (message.getInt("c")) {
                // Code 30 answers a rights change sent with saveAsDefault false; it refreshes
                // devices and scenes and reports success.
                case 30:
                    requestDataUniverses();
                    notifyDataState(context.getString(R.string.acl_create_success), 0);
                    return;
                // 41 and 42 answer setAlerteur and deleteAlerteur; the list is re-requested and
                // progress is sent here because the case returns.
                case 41:
                case 42:
                    requestAlerteurs();
                    notifyProgress(message.getInt("c"));
                    notifyDataState(context.getString(R.string.watcher_create_success), 0);
                    return;
                // Replaces the alerteur list from data.detail; a missing array leaves it empty.
                case 40: {
                    alerteurs.clear();

                    JSONArray alerteursArray = message.getDataObject().optJSONArray("detail");
                    if (alerteursArray != null) {
                        for (int i = 0; i < alerteursArray.length(); i++) {
                            JSONObject json = alerteursArray.getJSONObject(i);

                            Action alerteur = new Action(json.toString());
                            alerteurs.add(alerteur);
                        }
                    }
                    break;
                }
                // Code 52 triggers a new-alerts refresh and no progress notification.
                case 52:
                    requestNewAlerts();
                    return;
                // Login answers store the token for prepareMessage and set state 3, then fill the
                // user id and admin flag on the session, which authenticate or loadSession must
                // have created, and save it. A pending intent is dropped.
                case 100:
                case 101: {
                    JSONObject data = message.getDataObject();
                    String token = data.optString("accesstoken");
                    store.put("token", token);

                    setState(3);
                    session.setUserId(data.optString("userid"));
                    session.setAdmin(data.optBoolean("admin"));
                    saveSession();
                    clearPendingIntent();
                    return;
                }
                // The new device gets rights for the current user; changeUserRights lists the
                // other known users with right 0.
                case 800:
                case 80: {
                    JSONObject value = message.getDataObject().optJSONObject("detail");
                    device = new Device(value.toString());
                    changeDeviceRights(device, new ArrayList<>(Arrays.asList(session.getUsername())), true);
                    break;
                }
                // Discovery results are keyed by id, so a repeated id replaces the earlier entry.
                case 444: {
                    DiscoveredDevice discoveredDevice = new DiscoveredDevice(message.getDataObject().toString());
                    discoveredDevices.put(discoveredDevice.id, discoveredDevice);
                    break;
                }
                case 110:
                    notifyDataState(context.getString(R.string.success_scenario), 0);
                    return;
                // Keeps the top-level data string for appairageHue.
                case 125:
                    data = message.optString("data");
                    break;
                // 4440, 801 and 838 produce a progress notification and nothing else.
                case 4440:
                    break;
                case 801:
                    break;
                case 838:
                    break;
                // Keeps a pairing model when its lowercased brand is a substring of the listed
                // brand names; "Philips" becomes "philips" and is kept.
                case 4: {
                    pairingModels.clear();

                    JSONArray arr = message.getDataObject().optJSONArray("detail");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json = arr.getJSONObject(i);
                            Command command = new Command(json.toString());
                            String brand = command.getBrand();

                            if ("edisio, dio 1.0, dio 2.0, nest, philips".contains(brand.toLowerCase()))
                                pairingModels.add(command);
                        }
                    }

                    break;
                }
                // Requires the list created by getTutorial; steps are appended in server order
                // after clearing it.
                case 7: {
                    tutorial.clear();

                    JSONArray steps = message.getDataObject().optJSONArray("detail");
                    if (steps != null) {
                        for (int i = 0; i < steps.length(); i++) {
                            JSONObject json = steps.getJSONObject(i);

                            PairingInfo pairing = new PairingInfo(json.toString());
                            tutorial.add(pairing);
                        }
                    }

                    break;
                }
                // New alerts come from the top-level alerts array, are reversed from the server
                // order and are cached raw under "68"; a missing array leaves the list empty and
                // the cache unchanged.
                case 68: {
                    newAlerts.clear();

                    JSONArray alertsArray = message.optJSONArray("alerts");
                    if (alertsArray != null) {
                        for (int i = 0; i < alertsArray.length(); i++) {
                            JSONObject json = alertsArray.getJSONObject(i);
                            newAlerts.add(new Alert(json.toString()));
                        }
                        Collections.reverse(newAlerts);

                        String strToSave = alertsArray.toString();
                        store.put(message.optString("c"), strToSave);
                    }

                    break;
                }
                // Code 70 answers sendAlertAck; both alert lists are re-requested.
                case 70:
                    requestNewAlerts();
                    requestOldAlerts();
                    return;
                // Old alerts follow the same steps as new ones and are cached under "67".
                case 67: {
                    oldAlerts.clear();

                    JSONArray alertsArray = message.optJSONArray("alerts");
                    if (alertsArray != null) {
                        for (int i = 0; i < alertsArray.length(); i++) {
                            JSONObject json = alertsArray.getJSONObject(i);
                            oldAlerts.add(new Alert(json.toString()));
                        }
                        Collections.reverse(oldAlerts);

                        String strToSave = alertsArray.toString();
                        store.put(message.optString("c"), strToSave);
                    }

                    break;
                }
                // Rebuilds the user list from data.detail; changeUserRights reads this list, so a
                // rights change sent before it arrives names only the explicitly authorized users.
                case 76: {
                    users.clear();

                    JSONArray usersArray = message.getDataObject().optJSONArray("detail");
                    if (usersArray != null) {
                        for (int i = 0; i < usersArray.length(); i++) {
                            JSONObject json = usersArray.getJSONObject(i);
                            User user = new User(json.toString());
                            users.add(user);
                        }
                    }
                    break;
                }
                // An update answer changes no cache but still notifies progress.
                case 81:
                    break;
                // Device and scene deletions refresh devices and scenes and still notify progress.
                case 82:
                case 57:
                    requestDataUniverses();
                    break;
                // Entries without a mac field are skipped; gateways are stored by getRef, the same
                // key getNetworkDevice looks up.
                case 900: {
                    networkDevices.clear();

                    JSONArray array = message.optJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            if (obj.has("mac")) {
                                Gateway gateway = new Gateway(obj.toString());
                                networkDevices.put(gateway.getRef(), gateway);
                            }
                        }
                    }

                    break;
                }
                // Action results trigger a refresh and skip the progress notification.
                case 200:
                case 919:
                    requestDataUniverses();
                    return;
                // Grants the current user rights on the scene returned for createScene.
                case 55: {
                    JSONObject obj = message.getDataObject();
                    Scene newScene = new Scene(obj.toString());

                    changeSceneRights(newScene, new ArrayList<>(Arrays.asList(session.getUsername())), true);
                    break;
                }
                // Full refresh: both maps are cleared first, then entries are sorted by univers, 1
                // into devices and 2 into scenes, with other values skipped. Each sensor device
                // triggers a monitorDevice request, so one refresh can send several code 90
                // requests. A missing detail array leaves both maps empty and caches nothing.
                case 998: {
                    devices.clear();
                    scenes.clear();

                    JSONArray array = message.getDataObject().optJSONArray("detail");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);

                            int universeId = json.optInt("univers");
                            switch (universeId) {
                                case 1:
                                    Device device = new Device(json.toString());
                                    devices.put(device.getSeq(), device);

                                    if (device.isSensor())
                                        monitorDevice(device.getSeq());
                                    break;
                                case 2:
                                    Scene scene = new Scene(json.toString());
                                    scenes.put(scene.getSeq(), scene);
                                    break;
                            }
                        }

                        String strToSave = array.toString();
                        store.put(message.optString("c"), strToSave);
                    }

                    break;
                }
                // Stores the pairing step for getStep.
                case 85:
                    step = message.getDataObject().optInt("step");
                    break;
                // Monitoring data: the last array element supplies the device seq, and the earlier
                // ones are samples. The device must already be in devices from a 998 answer. Only
                // samples younger than the current time minus one day are kept.
                case 90: {
                    JSONArray array = message.getDataObject().optJSONArray("detail");

                    JSONObject lastData = array.optJSONObject(array.length() - 1);

                    int deviceId = lastData.optInt("seq");
                    Device device = devices.get(deviceId);

                    Date now = new Date();
                    long timestamp = now.getTime();

                    List<Sample> data = new ArrayList<>();

                    for (int i = 0; i < array.length() - 1; i++) {
                        // Each stamp is parsed from the ISO date string inside the entry's data
                        // object.
                        String dataStamp = array.optJSONObject(i).optJSONObject("data").optString("date");
                        long stamp = DateUtils.parseIsoToMillis(dataStamp);

                        if (timestamp - stamp < 86400000) { // 1 day
                            // Temperature sensors give one sample per entry; door sensors give
                            // two, one millisecond apart, so a chart shows a step: an open reading
                            // at stamp 1000 yields (999, 0) then (1000, 1). Other device types add
                            // nothing.
                            if (device.getType().equalsIgnoreCase("capteur temp\u00e9rature")) {
                                double temperature = array.optJSONObject(i).optJSONObject("data").optDouble("temperature");
                                data.add(new Sample(stamp, (float)temperature));
                            } else if (device.getType().equalsIgnoreCase("capteur d'ouverture")) {
                                boolean door = array.optJSONObject(i).optJSONObject("data")
                                        .optString("door").equalsIgnoreCase("ouvert");
                                data.add(new Sample(stamp - 1, door ? 0f : 1f));
                                data.add(new Sample(stamp, door ? 1f : 0f));
                            }
                        }
                    }

                    // The list replaces earlier samples for the device, and the case returns, so
                    // no progress is sent.
                    monitorData.put(deviceId, data);
                    return;
                }
                // Logs are cached as the raw top-level data array under "91".
                case 91: {
                    JSONArray array = message.optJSONArray("data");
                    store.put(message.optString("c"), array.toString());
                    break;
                }
                // User creation and deletion re-request the user list, which is sent for admins
                // only.
                case 79:
                case 77:
                    requestUsers();
                    break;
                default:
                    // Fallback for codes without a case; the 86 device-state answer, for example,
                    // is cached under "86" as its data.detail string.
                    if (message.getDataObject() != null) {
                        String strToSave = message.getDataObject().optString("detail");
                        store.put(message.optString("c"), strToSave);
                        break;
                    }

                    return;
            }

            notifyProgress(message.getInt("c"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * Sends only when the session is admin, so a session must exist.
     */
    public void requestUsers() {
        if (session.isAdmin())
            try {
                send(new Message(76, "listUser"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    public void requestAlerteurs() {
        try {
            send(new Message(40, "getConfiguredAlerteur"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Action> getAlerteurs() {
        return alerteurs;
    }

    /**
     * Code 41; its answer re-requests the alerteur list.
     */
    public void setAlerteur(Action alerteur) {
        try {
            JSONObject data = new JSONObject()
                    .put("Init", alerteur.init)
                    .put("notification", alerteur.detail)
                    .put("type", alerteur.entryType)
                    .put("niveau", alerteur.level)
                    .put("content", alerteur.content)
                    .put("label", alerteur.label)
                    .put("param", alerteur.param);
            Message message = new Message(41, "setAlerteur");
            message.setData(data);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 42, answered the same way as 41.
     */
    public void deleteAlerteur(String id) {
        try {
            JSONObject data = new JSONObject()
                    .put("id", id);
            Message message = new Message(42, "delAlerteur");
            message.setData(data);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 79; its answer re-requests the user list.
     */
    public void deleteUser(String username) {
        try {
            JSONObject data = new JSONObject()
                    .put("username", username);
            Message message = new Message(79, "delUser");
            message.setData(data);
            send(message);
        } catch (JSONException e) { }
    }

    /**
     * Code 77; its answer re-requests the user list like 79.
     */
    public void createUser(String login, String password, String email) {
        try {
            JSONObject data = new JSONObject()
                    .put("username", login)
                    .put("password", password)
                    .put("email", email);
            Message message = new Message(77, "creatUser");
            message.setData(data);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends name and location with created and enabled flags fixed at "1"; the code 81 answer
     * changes no cache.
     */
    public void updateDevice(Device device) {
        try {
            JSONObject data = new JSONObject()
                    .put("seq", device.getSeq())
                    .put("name", device.getName())
                    .put("location", device.getLocation())
                    .put("createddevice", "1")
                    .put("enableddevice", "1");

            Message message = new Message(81, "updateDevice");
            message.setData(data);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Admin only; the code 91 answer is cached and read back with getStoredValue(91).
     */
    public void requestLogs() {
        if (session.isAdmin())
            try {
                send(new Message(91, "listLogs"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * org.json's put with a null value leaves hubmac out of data; the code 900 answer fills
     * networkDevices.
     */
    public void requestHubState() {
        try {
            Message message = new Message(900, "gethubstate");
            message.setData(new JSONObject().put("hubmac", null));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the seq of each cached device; with no devices loaded the array is empty.
     */
    public void requestDeviceStates() {
        try {
            Message message = new Message(86, "getDeviceState");

            JSONArray array = new JSONArray();
            for (Device device : devices.values())
                array.put(device.getSeq());

            message.setData(new JSONObject().put("devices", array));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 110; its answer reports the scenario success string.
     */
    public void activateScene(int seq) {
        try {
            JSONObject data = new JSONObject()
                    .put("seq", seq)
                    .put("param", "state")
                    .put("valeur", "on");
            Message message = new Message(110, "actionScene");
            message.setData(data);
            send(message);
        } catch (JSONException e) { }
    }

    /**
     * The code 56 answer falls into the default branch of dispatchMessage.
     */
    public void updateScene(Scene scene) {
        try {
            Message message = new Message(56, "updScene");
            message.setData(sceneToJson(scene));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an explicit right for each known user: listed names get 1, the rest 0. With known
     * users [a, b, c] and authUsers [b], the payload holds b with 1, then a and c with 0. A listed
     * name that is not a known user is still sent with 1. saveAsDefault picks code 31, else 30,
     * and a type above 0 means scene.
     */
    public void changeUserRights(int id, int type, List<String> authUsers, boolean saveAsDefault) {
        String typeStr = (type > 0) ? "scene" : "device";
        List<String> unauthTmp = new ArrayList<>();
        List<User> users = getUsers();

        for (User user : users)
            unauthTmp.add(user.username);

        try {
            JSONObject data = new JSONObject()
                    .put("seq", id)
                    .put("type", typeStr);
            JSONArray usersDump = new JSONArray();

            for (String user : authUsers) {
                Log.d(tag, "AUTHUSER: " + user + " /OK");
                // Removing the authorized name keeps it from being sent again with right 0.
                unauthTmp.remove(user);
                usersDump.put(new JSONObject().put("right", 1).put("username", user));
            }

            for (String user : unauthTmp) {
                Log.d(tag, "AUTHUSER: " + user + " /KO");
                usersDump.put(new JSONObject().put("right", 0).put("username", user));
            }

            data.put("users", usersDump);
            int messageType = saveAsDefault ? 31 : 30;
            Message message = new Message(messageType, "changeUserRights");
            message.setData(data);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The code 90 answer rebuilds this device's sample list.
     */
    public void monitorDevice(int deviceId) {
        try {
            Message message = new Message(90, "monitByDev");
            message.setData(new JSONObject().put("seq", deviceId));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 82; its answer refreshes devices and scenes.
     */
    public void deleteDevice(int deviceId) {
        try {
            Message message = new Message(82, "delDevice");
            message.setData(new JSONObject().put("seq", deviceId));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 57; its answer refreshes devices and scenes.
     */
    public void deleteScene(int sceneId) {
        try {
            Message message = new Message(57, "delScene");
            message.setData(new JSONObject().put("seq", sceneId));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears earlier results before asking, so getDiscoveredDevices reflects the 444 answers of
     * this run.
     */
    public void discoverDevices(String brand) {
        try {
            discoveredDevices.clear();
            Message message = new Message(83, "appairageDecouverte");
            message.setData(new JSONObject().put("marque", brand));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The code 84 answer falls into the default branch of dispatchMessage.
     */
    public void stopDiscovery() {
        try {
            Message message = new Message(84, "stopLearnDiscover");
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Gateway getNetworkDevice(String mac) {
        return networkDevices.get(mac);
    }

    /**
     * Returns the live map view, so its contents change when the next 900 answer arrives.
     */
    public Collection<Gateway> getNetworkDevices() {
        return networkDevices.values();
    }

    public Collection<DiscoveredDevice> getDiscoveredDevices() {
        // Live view that discoverDevices empties and 444 answers fill.
        return discoveredDevices.values();
    }

    /**
     * Calls the new listener at once with 0.
     */
    public void addProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
        listener.onProgress(this, 0);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * Replays the current state to the new listener so it need not wait for the next change.
     */
    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
        notifyStateListener(listener, getState());
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Code 801; its answer triggers a progress notification and nothing else.
     */
    public void sendWifiConfig(String ssid, String mdp) {
        try {
            JSONObject data = new JSONObject()
                    .put("ssid", ssid)
                    .put("mdp", mdp);

            Message message = new Message(801, "configWifi");
            message.setData(data);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the acknowledgement with the current date via DateUtils.formatDate; the code 70
     * answer reloads both alert lists.
     */
    public void sendAlertAck(String alertId) {
        try {
            JSONObject data = new JSONObject()
                    .put("IDAlerte", alertId)
                    .put("DateAcqUser", DateUtils.formatDate(new Date()));
            Message message = new Message(70, "acqAlerte");
            message.setData(data);
            send(message);
        } catch (JSONException e) { }
    }

    /**
     * Returns the second '/'-separated part of a stored value, so a saved session entry
     * "pw/42/true" gives "42"; an absent key gives an empty string.
     */
    public String getStoredValuePart(String key) {
        return store.contains(key)
                ? store.get(key).split("/")[1]
                : "";
    }

    public void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    public void clearPendingIntent() {
        pendingIntent = null;
    }

    /**
     * Reads answers cached by dispatchMessage under their code, such as 998, 68, 67 or 91.
     */
    public String getStoredValue(int code) {
        return store.get(String.valueOf(code));
    }

    public Device getDevice(int id) {
        return devices.get(id);
    }

    /**
     * Null until a code 90 answer for that device arrives.
     */
    public List<Sample> getMonitorData(int deviceId) {
        return monitorData.get(deviceId);
    }

    public Scene getScene(int id) {
        return scenes.get(id);
    }

    public Collection<Device> getDevices() {
        // Live view of the map rebuilt by each 998 answer.
        return devices.values();
    }

    public Collection<Scene> getScenes() {
        return scenes.values();
    }

    public List<Alert> getOldAlerts() {
        return oldAlerts;
    }

    public List<Alert> getNewAlerts() {
        return newAlerts;
    }

    public List<Command> getPairingModels() {
        return pairingModels;
    }

    public PairingList getTutorial() {
        return tutorial;
    }

    /**
     * Null until a code 125 answer arrives.
     */
    public String getData() {
        return data;
    }

    /**
     * Passes the default locale's language code through a_2.a; prepareMessage adds the result at
     * top level and inside data.
     */
    public String getLanguage() {
        return org.apache.a.a.a_2.a(Locale.getDefault().getLanguage());
    }
}
