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

        // get_historico_viajes_conductor: the driver's finished trips, with their amounts
        // (MensajesChoferFragment).
        s.on("get_historico_viajes_conductor", req -> ApiServer.exito(travels(s, req.param("id_driver", ""), true)));

        // viajes_iniciar/{id}, viajes_finalizar/{id} (PopKilometraje, multipart read raw): the start
        // or end odometer reading with its odometer and diesel photos; "data" carries the trip id
        // and the reading kept.
        s.on("viajes_iniciar", req -> mileage(s, req, "inicio"));
        s.on("viajes_finalizar", req -> mileage(s, req, "fin"));

        // get_contenedores_viajes_conductor: the containers of one of the driver's trips
        // (ContainersChofer reads data.contenedores).
        s.on("get_contenedores_viajes_conductor", req -> {
            JSONObject travel = s.byId("travels", req.param("id_viajes", ""));
            if (travel == null || !travel.optString("operador").equals(req.param("id_driver")))
                return ApiServer.error("Viaje no encontrado");
            JSONArray containers = new JSONArray();
            for (JSONObject c : s.all("containers", "id_travel", travel.optString("id")))
                containers.put(container(c));
            return ApiServer.exito(ApiServer.obj("contenedores", containers));
        });

        // get_contenedor_viajes_conductor: one container of the driver with its route points, its
        // keys at the top of "data" (DetalleTrasladoChoferActivity).
        s.on("get_contenedor_viajes_conductor", req -> {
            JSONObject c = driverContainer(s, req.param("id_cnt", ""), req.param("id_driver", ""));
            return c == null ? ApiServer.error("Contenedor no encontrado") : ApiServer.exito(ApiServer.copy(c));
        });

        // start_trip: the container's trip starts ("On") and its first point becomes the current
        // one (status 1). "data" is a text, so the caller sees "exito": 1 when it started and 0
        // when it cannot start (no waybill) or had already started.
        s.on("start_trip", req -> {
            JSONObject c = driverContainer(s, req.param("id_cnt", ""), req.param("id_driver", ""));
            if (c == null)
                return ApiServer.error("Contenedor no encontrado");
            if ("null".equals(c.optString("carta_porte")))
                return ApiServer.exito(0, "El contenedor no tiene carta porte");
            if ("On".equals(c.optString("status")))
                return ApiServer.exito(0, "El viaje ya fue iniciado");
            ApiServer.put(c, "status", "On");
            ApiServer.put(c, "estatus", "En transito");
            JSONArray points = c.optJSONArray("puntos");
            if (points != null && points.length() > 0)
                ApiServer.put(points.optJSONObject(0), "status", "1");
            return ApiServer.exito(1, "Viaje iniciado");
        });

        // finalizar_viajes/{id}: the trip ends with the reason given; it leaves the open trips
        // and joins the history.
        s.on("finalizar_viajes", req -> {
            JSONObject travel = s.byId("travels", req.id());
            if (travel == null)
                return ApiServer.error("Viaje no encontrado");
            ApiServer.put(travel, "estatus", "Finalizado");
            ApiServer.put(travel, "razon", req.param("razon", ""));
            return ApiServer.exito(ApiServer.obj("id", travel.optString("id"), "estatus", "Finalizado"));
        });
    }

    /** Keeps a trip's start or end reading ("inicio" / "fin") and its two photos. */
    private static ApiServer.Reply mileage(ApiServer s, ApiServer.Req req, String stage) {
        JSONObject travel = s.byId("travels", String.valueOf(req.id()));
        if (travel == null)
            return ApiServer.error("Viaje no encontrado");
        String km = req.param("km_" + stage + "_value", "");
        ApiServer.Upload odometer = req.files.get("km_" + stage + "_img");
        ApiServer.Upload diesel = req.files.get("diesel_" + stage + "_img");
        if (km.isEmpty() || odometer == null || diesel == null)
            return ApiServer.error("Faltan el kilometraje o sus fotografías");
        ApiServer.put(travel, "km_" + stage, km);
        ApiServer.put(travel, "km_" + stage + "_img", s.storeFile(odometer));
        ApiServer.put(travel, "diesel_" + stage + "_img", s.storeFile(diesel));
        return ApiServer.exito(ApiServer.obj("id", travel.optString("id"), "km_" + stage, km));
    }

    /** The container with that id on one of the driver's trips, or null. */
    static JSONObject driverContainer(ApiServer s, String id, String driver) {
        JSONObject c = s.byId("containers", id);
        JSONObject travel = c == null ? null : s.byId("travels", c.optString("id_travel"));
        return travel != null && travel.optString("operador").equals(driver) ? c : null;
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
