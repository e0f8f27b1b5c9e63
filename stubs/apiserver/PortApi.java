package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

// Stand-in endpoints for the port operations (PuertoFragment, DetallePuerto with
// ContainersPortAdapter, TrasladosFragment, RegistroIncidentPuertoActivity). An operation is an
// entry of "port_operations": its checks sit in "step_1" and "step_4" as dates ("null" pending,
// "0000-00-00 00:00:00" not applicable) and its photos under the "…_img" keys as stored file names.
// A port incident is an entry of "incidents" whose "op_name" is the step's label as the app sends
// it ("Carga en puerto") and whose "cnts" is the container id.
class PortApi {

    static void register(ApiServer s) {
        // port_operations: a raw JSON array of the user's operations (the driver's, the yard
        // operator's or the client's, after "type"), with the photos as URLs and "incidencias",
        // the port incidents per check name; {"data":"Empty"} when there are none, as
        // PuertoFragment reads it.
        s.on("port_operations", req -> {
            String owner = "CHOFER".equals(req.param("type")) ? "id_driver"
                    : "BURRERO".equals(req.param("type")) ? "id_burrero"
                    : "CLIENTE".equals(req.param("type")) ? "id_client" : null;
            JSONArray out = new JSONArray();
            if (owner != null)
                for (JSONObject op : s.all("port_operations", owner, req.param("user_id", "")))
                    out.put(operation(s, op));
            return ApiServer.json(out.length() > 0 ? out : ApiServer.obj("data", "Empty"));
        });

        s.on("impo_port_operations_update", req -> update(s, "impo", req));
        s.on("expo_port_operations_update", req -> update(s, "expo", req));

        // iniciar_incidencia_operacion_puerto: opens an incident on a step of the container "cnt"
        // with its comment, location and photos (imgs[0], imgs[1], …); the reply's data carries
        // what RegistroIncidentPuertoActivity reads (id, started_*, cnts).
        s.on("iniciar_incidencia_operacion_puerto", req -> {
            JSONObject container = s.byId("containers", req.param("cnt", ""));
            if (container == null)
                return ApiServer.error("Contenedor no encontrado");
            JSONObject incident = ApiServer.obj("id", s.newId("incidents"),
                    "viaje_id", container.optString("id_travel"), "cnts", container.optString("id"),
                    "op_name", req.param("nombre_operacion", ""), "started_at", req.param("fecha", ApiServer.now()),
                    "started_msg", req.param("msg", ""), "started_geolocation", req.param("geolocation", ""),
                    "ended_at", JSONObject.NULL, "ended_msg", JSONObject.NULL, "ended_geolocation", JSONObject.NULL,
                    "imgs", ApiServer.obj("start_urls", photos(s, req), "end_urls", new JSONArray()));
            s.list("incidents").put(incident);
            return ApiServer.exito(reply(incident));
        });

        // terminar_incidencia_operacion_puerto/{id}: ends the incident with its comment, location
        // and photos.
        s.on("terminar_incidencia_operacion_puerto", req -> {
            JSONObject incident = s.byId("incidents", req.id());
            if (incident == null)
                return ApiServer.error("Incidencia no encontrada");
            ApiServer.put(incident, "ended_at", req.param("fecha", ApiServer.now()));
            ApiServer.put(incident, "ended_msg", req.param("msg", ""));
            ApiServer.put(incident, "ended_geolocation", req.param("geolocation", ""));
            JSONArray ends = incident.optJSONObject("imgs").optJSONArray("end_urls");
            JSONArray added = photos(s, req);
            for (int i = 0; i < added.length(); i++)
                ends.put(added.opt(i));
            return ApiServer.exito(reply(incident));
        });
    }

    /** An operation as the app reads it: photo names as URLs, and its incident counts. */
    static JSONObject operation(ApiServer s, JSONObject op) {
        JSONObject out = ApiServer.copy(op);
        for (String step : new String[]{"step_1", "step_4"}) {
            JSONObject checks = out.optJSONObject(step);
            for (Iterator<String> keys = checks.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.endsWith("_img") && !"null".equals(checks.optString(key)))
                    ApiServer.put(checks, key, s.fileUrl(checks.optString(key)));
            }
        }
        return ApiServer.put(out, "incidencias", incidents(s, op.optString("cnt_id")));
    }

    /**
     * The port incidents of a container per check name. The app names a step's incidents by its
     * label, the check name with spaces and a capital ("carga_en_puerto" → "Carga en puerto"), so
     * the label turned back gives the check name.
     */
    static JSONObject incidents(ApiServer s, String container) {
        JSONObject counts = new JSONObject();
        JSONArray all = s.list("incidents");
        for (int i = 0; i < all.length(); i++) {
            JSONObject incident = all.optJSONObject(i);
            String label = incident.optString("op_name");
            if (!label.isEmpty() && !"null".equals(label) && Arrays.asList(incident.optString("cnts").split(",")).contains(container)) {
                String check = label.toLowerCase(Locale.ROOT).replace(' ', '_');
                ApiServer.put(counts, check, counts.optInt(check) + 1);
            }
        }
        return counts;
    }

    /**
     * {impo|expo}_port_operations_update/{op_id}: records each check sent (its date, or
     * "0000-00-00 00:00:00" when it does not apply) with the location, and the photo sent as
     * "<check>_img"; the app counts a reply with "id" as done.
     */
    static ApiServer.Reply update(ApiServer s, String tipo, ApiServer.Req req) {
        JSONObject op = s.find("port_operations", "op_id", String.valueOf(req.id()));
        if (op == null || !tipo.equals(op.optString("tipo")))
            return ApiServer.error("Operación no encontrada");
        List<String> checks = new ArrayList<>(req.params.keySet());
        checks.remove("geolocation");
        for (String check : checks)
            if (step(op, check) == null)
                return ApiServer.error("Paso no encontrado: " + check);
        JSONObject reply = ApiServer.obj("id", op.optString("op_id"));
        if (!op.has("geolocation"))
            ApiServer.put(op, "geolocation", new JSONObject());
        for (String check : checks) {
            JSONObject step = step(op, check);
            ApiServer.put(step, check, req.param(check));
            ApiServer.put(reply, check, req.param(check));
            ApiServer.put(op.optJSONObject("geolocation"), check, req.param("geolocation", ""));
            ApiServer.Upload photo = req.files.get(check + "_img");
            if (photo != null) {
                // Export rows keep the full EIR's photo under "eir_lleno_img", as the app reads it.
                String key = "expo".equals(tipo) && "eir_de_lleno".equals(check) ? "eir_lleno_img" : check + "_img";
                String name = s.storeFile(photo);
                ApiServer.put(step, key, name);
                ApiServer.put(reply, key, s.fileUrl(name));
            }
        }
        return ApiServer.json(reply);
    }

    /** The step ("step_1" or "step_4") of the operation that holds the check, or null. */
    static JSONObject step(JSONObject op, String check) {
        for (String name : new String[]{"step_1", "step_4"}) {
            JSONObject step = op.optJSONObject(name);
            if (!check.endsWith("_img") && step.has(check))
                return step;
        }
        return null;
    }

    /** The photos of the request (imgs[0], imgs[1], …), kept, as their stored names. */
    static JSONArray photos(ApiServer s, ApiServer.Req req) {
        JSONArray names = new JSONArray();
        for (int i = 0; req.files.containsKey("imgs[" + i + "]"); i++)
            names.put(s.storeFile(req.files.get("imgs[" + i + "]")));
        return names;
    }

    /** An incident as the replies carry it (without its stored photo names). */
    static JSONObject reply(JSONObject incident) {
        JSONObject out = ApiServer.copy(incident);
        out.remove("imgs");
        return out;
    }
}
