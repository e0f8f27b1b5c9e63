package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

// Stand-in endpoints for a driver's trips (ClientesFragment, MensajesChoferFragment and the screens
// they open). Trips are the "travels" list; a trip's containers are the "containers" whose
// id_travel is the trip's id.
class TripsApi {

    static void register(ApiServer s) {
        // get_viajes_conductor: the driver's open trips, each with its containers, their data nested
        // under "detail" (with the route points), as ClientesFragment reads them.
        s.on("get_viajes_conductor", req -> ApiServer.exito(travels(s, req.param("id_driver", ""), false)));
    }

    /** The driver's trips, open or finished ("Finalizado"), with their incident count and containers. */
    static JSONArray travels(ApiServer s, String driver, boolean finished) {
        JSONArray out = new JSONArray();
        for (JSONObject travel : s.all("travels", "operador", driver)) {
            if ("Finalizado".equals(travel.optString("estatus")) != finished)
                continue;
            JSONObject t = ApiServer.copy(travel);
            t.remove("gps_password");
            ApiServer.put(t, "incidentes", String.valueOf(s.all("incidents", "viaje_id", travel.optString("id")).size()));
            JSONArray containers = new JSONArray();
            for (JSONObject c : s.all("containers", "id_travel", travel.optString("id")))
                containers.put(container(c));
            ApiServer.put(t, "contenedores", containers);
            out.put(t);
        }
        return out;
    }

    /** A container as the driver's screens read it: its own keys, and the rest under "detail". */
    static JSONObject container(JSONObject c) {
        JSONObject out = ApiServer.obj("id", c.optString("id"), "contenedor", c.optString("contenedor"),
                "inicio", c.optString("inicio"), "fin", c.optString("fin"),
                "business_name", c.optString("business_name"), "carta_porte", c.optString("carta_porte"));
        return ApiServer.put(out, "detail", ApiServer.copy(c));
    }
}
