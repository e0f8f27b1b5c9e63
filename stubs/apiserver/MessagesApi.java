package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

// Stand-in endpoint for the messages list (NotificacionesFragment, and TrasladosFragment for a
// client). A user's messages are the "messages" whose container (id_cnt) is theirs: for a CHOFER a
// container of one of their trips, for a CLIENTE a container whose id_client is theirs.
class MessagesApi {

    static void register(ApiServer s) {
        // get_message: {"exito":1,"data":[message]}, each with its body entries and their assets
        // as assetJson gives them (NotificacionesFragment reads every entry and pdf/img,
        // TrasladosFragment the first entry and png/pdf). An unknown user has none.
        s.on("get_message", req -> {
            JSONObject user = s.byId("users", req.param("id", ""));
            JSONArray out = new JSONArray();
            JSONArray all = s.list("messages");
            for (int i = 0; user != null && i < all.length(); i++) {
                JSONObject m = all.optJSONObject(i);
                JSONObject c = s.byId("containers", m.optString("id_cnt"));
                if (c != null && owns(s, user, c))
                    out.put(message(s, m));
            }
            return ApiServer.exito(out);
        });
    }

    static boolean owns(ApiServer s, JSONObject user, JSONObject container) {
        String id = user.optString("id");
        if ("CHOFER".equals(user.optString("type"))) {
            JSONObject travel = s.byId("travels", container.optString("id_travel"));
            return travel != null && id.equals(travel.optString("operador"));
        }
        return id.equals(container.optString("id_client"));
    }

    /** A message as the app reads it: its own keys, and each body entry's assets with their URLs. */
    static JSONObject message(ApiServer s, JSONObject m) {
        JSONObject out = ApiServer.copy(m);
        JSONArray body = out.optJSONArray("body");
        for (int i = 0; i < body.length(); i++) {
            JSONObject entry = body.optJSONObject(i);
            JSONArray assets = new JSONArray();
            JSONArray stored = entry.optJSONArray("assets");
            for (int j = 0; j < stored.length(); j++)
                assets.put(s.assetJson(stored.optJSONObject(j)));
            ApiServer.put(entry, "assets", assets);
        }
        return out;
    }
}
