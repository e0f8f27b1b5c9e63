package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

// Stand-in endpoints for a client's transfers (TrasladosFragment, HistorialFragment and the screens
// they open). A client's transfers are the "containers" whose id_client is the client's id.
class ClientApi {

    static void register(ApiServer s) {
        // traslados: the client's active transfers (their trip not finished), with their points.
        s.on("traslados", req -> ApiServer.exito(transfers(s, req.param("id", ""), false)));

        // traslados_his: the client's finished transfers (their trip "Finalizado").
        s.on("traslados_his", req -> ApiServer.exito(transfers(s, req.param("id", ""), true)));

        // viajes_track_position/{id_travel}: the truck's last position, read raw by
        // PopUpDetalleTerrestre as {"Latitude","Longitude"}. The trip's GPS password must match
        // (else 403 {"msg":"wrong password"}); a trip without that container answers 404 {"msg"}.
        s.on("viajes_track_position", req -> {
            JSONObject travel = s.byId("travels", req.id());
            JSONObject c = s.byId("containers", req.param("cnt_id", ""));
            if (travel == null || c == null || !c.optString("id_travel").equals(travel.optString("id")))
                return ApiServer.json(404, ApiServer.obj("msg", "not found"));
            if (!travel.optString("gps_password").equals(req.param("password")))
                return ApiServer.json(403, ApiServer.obj("msg", "wrong password"));
            return ApiServer.json(ApiServer.obj("Latitude", travel.optString("latitude"),
                    "Longitude", travel.optString("longitude")));
        });
    }

    /** The client's transfers, active or finished (their trip "Finalizado"), as the fragments read them. */
    static JSONArray transfers(ApiServer s, String client, boolean finished) {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.all("containers", "id_client", client)) {
            JSONObject travel = s.byId("travels", c.optString("id_travel"));
            if ((travel != null && "Finalizado".equals(travel.optString("estatus"))) != finished)
                continue;
            JSONObject t = ApiServer.copy(c);
            ApiServer.put(t, "viaje_ida", c.optString("id_travel"));
            ApiServer.put(t, "total_incidencias", String.valueOf(incidents(s, c.optString("id"))));
            out.put(t);
        }
        return out;
    }

    /** How many incidents name the container (their "cnts" is a comma-joined list of ids). */
    static int incidents(ApiServer s, String container) {
        int n = 0;
        JSONArray all = s.list("incidents");
        for (int i = 0; i < all.length(); i++)
            if (Arrays.asList(all.optJSONObject(i).optString("cnts").split(",")).contains(container))
                n++;
        return n;
    }
}
