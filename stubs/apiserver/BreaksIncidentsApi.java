package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Stand-in endpoints for a trip's breaks and incidents (DescansosActivity, ViajesAdapter,
// IncidentsReportActivity, RegistroIncidentActivity, TransfersAdapter and the port screens that
// list a container's incidents). Breaks are the "breaks" list, incidents the "incidents" list:
// an incident names its containers in "cnts" (comma-joined ids) and keeps its photos as file
// names under imgs.start_urls / imgs.end_urls; replies give those as URLs. The geolocation of a
// start or an end is the trip's last GPS position (its latitude and longitude), as the app sends
// none. An open break or incident has JSON null in its ended_* keys.
class BreaksIncidentsApi {

    static void register(ApiServer s) {
        // iniciar_descanso: viaje_id, msg, fecha → the new break (id, viaje_id, started_*).
        s.on("iniciar_descanso", req -> {
            JSONObject travel = s.byId("travels", req.param("viaje_id", ""));
            if (travel == null)
                return ApiServer.error("Viaje no encontrado");
            JSONObject b = ApiServer.obj("id", s.newId("breaks"), "viaje_id", travel.optString("id"),
                    "started_at", date(req), "started_msg", req.param("msg", ""),
                    "started_geolocation", geolocation(travel),
                    "ended_at", JSONObject.NULL, "ended_msg", JSONObject.NULL, "ended_geolocation", JSONObject.NULL);
            s.list("breaks").put(b);
            return ApiServer.exito(b);
        });

        // terminar_descanso/{id}: fecha, msg → the break with its ended_* set.
        s.on("terminar_descanso", req -> {
            JSONObject b = s.byId("breaks", req.id());
            if (b == null)
                return ApiServer.error("Descanso no encontrado");
            ApiServer.put(b, "ended_at", date(req));
            ApiServer.put(b, "ended_msg", req.param("msg", ""));
            ApiServer.put(b, "ended_geolocation", geolocation(s.byId("travels", b.optString("viaje_id"))));
            return ApiServer.exito(b);
        });

        // descansos_viaje/{id}: the trip's breaks; none → error (the app then says "Sin descansos").
        s.on("descansos_viaje", req -> {
            List<JSONObject> breaks = s.all("breaks", "viaje_id", req.id());
            return breaks.isEmpty() ? ApiServer.error("No hay descansos registrados")
                    : ApiServer.exito(new JSONArray(breaks));
        });

        // iniciar_incidencia (multipart): viaje_id, fecha, msg, cnts, photos imgs[0..n] → the new
        // incident (id, viaje_id, cnts, started_*).
        s.on("iniciar_incidencia", req -> {
            JSONObject travel = s.byId("travels", req.param("viaje_id", ""));
            if (travel == null)
                return ApiServer.error("Viaje no encontrado");
            JSONObject in = ApiServer.obj("id", s.newId("incidents"), "viaje_id", travel.optString("id"),
                    "cnts", req.param("cnts", ""), "op_name", "",
                    "started_at", date(req), "started_msg", req.param("msg", ""),
                    "started_geolocation", geolocation(travel),
                    "ended_at", JSONObject.NULL, "ended_msg", JSONObject.NULL, "ended_geolocation", JSONObject.NULL,
                    "imgs", ApiServer.obj("start_urls", photos(s, req), "end_urls", new JSONArray()));
            s.list("incidents").put(in);
            return ApiServer.exito(incident(s, in));
        });

        // terminar_incidencia/{id} (multipart): fecha, msg, photos imgs[0..n] → the incident with
        // its ended_* set.
        s.on("terminar_incidencia", req -> {
            JSONObject in = s.byId("incidents", req.id());
            if (in == null)
                return ApiServer.error("Incidencia no encontrada");
            ApiServer.put(in, "ended_at", date(req));
            ApiServer.put(in, "ended_msg", req.param("msg", ""));
            ApiServer.put(in, "ended_geolocation", geolocation(s.byId("travels", in.optString("viaje_id"))));
            ApiServer.put(in.optJSONObject("imgs"), "end_urls", photos(s, req));
            return ApiServer.exito(incident(s, in));
        });

        // incidencias_viaje/{id}: the trip's incidents, oldest first; none → error (the driver's
        // incident button then asks for the affected containers).
        s.on("incidencias_viaje", req -> incidents(s, s.all("incidents", "viaje_id", req.id())));

        // incidencias_cnt/{id}: every incident naming the container in its cnts, trip or port
        // operation ones alike (op_name: the port operation, "" for a trip incident); none → error.
        s.on("incidencias_cnt", req -> {
            List<JSONObject> found = new ArrayList<>();
            JSONArray all = s.list("incidents");
            for (int i = 0; i < all.length(); i++)
                if (Arrays.asList(all.optJSONObject(i).optString("cnts").split(",")).contains(req.id()))
                    found.add(all.optJSONObject(i));
            return incidents(s, found);
        });
    }

    private static ApiServer.Reply incidents(ApiServer s, List<JSONObject> found) {
        if (found.isEmpty())
            return ApiServer.error("No hay incidentes registrados");
        JSONArray out = new JSONArray();
        for (JSONObject in : found)
            out.put(incident(s, in));
        return ApiServer.exito(out);
    }

    /** An incident as the app reads it: every key (viaje_id and op_name "" when absent), photo URLs. */
    private static JSONObject incident(ApiServer s, JSONObject in) {
        JSONObject out = ApiServer.copy(in);
        ApiServer.put(out, "viaje_id", in.optString("viaje_id"));
        ApiServer.put(out, "op_name", in.optString("op_name"));
        JSONObject imgs = in.optJSONObject("imgs");
        JSONObject urls = new JSONObject();
        for (String key : new String[]{"start_urls", "end_urls"}) {
            JSONArray names = imgs == null ? null : imgs.optJSONArray(key);
            JSONArray list = new JSONArray();
            for (int i = 0; names != null && i < names.length(); i++)
                list.put(s.fileUrl(names.optString(i)));
            ApiServer.put(urls, key, list);
        }
        return ApiServer.put(out, "imgs", urls);
    }

    /** Keeps the uploaded photos imgs[0], imgs[1], ... in order and returns their file names. */
    private static JSONArray photos(ApiServer s, ApiServer.Req req) {
        JSONArray names = new JSONArray();
        for (int i = 0; req.files.containsKey("imgs[" + i + "]"); i++)
            names.put(s.storeFile(req.files.get("imgs[" + i + "]")));
        return names;
    }

    /** The date the app sends (it may lead with a space), or now. */
    private static String date(ApiServer.Req req) {
        String fecha = req.param("fecha", "").trim();
        return fecha.isEmpty() ? ApiServer.now() : fecha;
    }

    private static String geolocation(JSONObject travel) {
        return travel == null ? "" : travel.optString("latitude") + "," + travel.optString("longitude");
    }
}
