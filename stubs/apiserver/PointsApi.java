package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in endpoints for what a driver records at a route point (MessageEditActivity,
// PopCheckOutCarta, PopChoferCheckOut, PopFinalizarPoint, PointChoferAdapter) and for the evidence
// they leave, read back by MessageEditActivity and PopImagesCarrusel. A point is named by its
// container ("id_cnt") and its place on the route, from 1 ("id_point"). Each record leaves a
// message in the "messages" list with that container and place: a title by the kind of record and
// the place, and "body" texts whose "assets" are kept files. Photos reach the messages through
// img_messages_img; the file parts that set_checkout and confirmar_cnt carry are kept on the point
// ("evidencias", by part name).
class PointsApi {

    // Message titles by place (1, 2, 3), the ones the screens look the messages up by.
    private static final String[] CHECKIN = {"Llegada al puerto", "Arribo con el cliente", "Regreso al puerto"};
    private static final String[] CONFIRM = {"Recoleccion del contenedor en puerto", "Entrega con el cliente",
            "Tirado de contenedor en el puerto"};
    private static final String[] CHECKOUT = {"Salida del puerto", "Salida de con el cliente", "Finalizacion de la ruta"};

    static void register(ApiServer s) {
        // set_checkin: the point is checked in (status 2) at "date"; its message's first text is
        // that time, which the screen keeps as the check-in and then replaces with the driver's
        // words through edit_message_body. "data" is the message.
        s.on("set_checkin", req -> {
            JSONObject c = TripsApi.driverContainer(s, req.param("id_cnt", ""), req.param("id_driver", ""));
            JSONObject point = point(c, req.param("id_point", ""));
            if (point == null)
                return ApiServer.error("Punto no encontrado");
            String date = req.param("date", ApiServer.now());
            ApiServer.put(point, "checkin", date);
            ApiServer.put(point, "status", "2");
            return ApiServer.exito(json(s, record(s, c, req, "checkin", CHECKIN, date, date)));
        });

        // set_checkout (a form from PointChoferAdapter and MessageEditActivity, multipart from
        // PopCheckOutCarta, which reads it raw): the point is checked out (status 4) and the next
        // one becomes the current one (status 1). "data" is the message.
        s.on("set_checkout", req -> {
            JSONObject c = TripsApi.driverContainer(s, req.param("id_cnt", ""), req.param("id_driver", ""));
            JSONObject point = point(c, req.param("id_point", ""));
            if (point == null)
                return ApiServer.error("Punto no encontrado");
            String date = req.param("date", ApiServer.now());
            ApiServer.put(point, "checkout", date);
            ApiServer.put(point, "status", "4");
            JSONObject next = point(c, String.valueOf(place(req.param("id_point")) + 1));
            if (next != null && "0".equals(next.optString("status")))
                ApiServer.put(next, "status", "1");
            keep(s, point, req.files);
            return ApiServer.exito(json(s, record(s, c, req, "checkout", CHECKOUT, date, date)));
        });

        // confirmar_cnt (multipart, read raw): the point is confirmed (status 3) with "text" (the
        // container and chassis numbers, or who received it); the reply carries the message as
        // "msg".
        s.on("confirmar_cnt", req -> {
            JSONObject c = TripsApi.driverContainer(s, req.param("id_cnt", ""), req.param("id_driver", ""));
            JSONObject point = point(c, req.param("id_point", ""));
            if (point == null)
                return ApiServer.error("Punto no encontrado");
            ApiServer.put(point, "status", "3");
            ApiServer.put(point, "type_confirm", place(req.param("id_point")) == 1 ? "contenedor" : "firma");
            keep(s, point, req.files);
            JSONObject message = record(s, c, req, "confirm", CONFIRM, req.param("text", ""), ApiServer.now());
            return ApiServer.json(ApiServer.obj("exito", 1, "msg", json(s, message)));
        });

        // img_messages_img (multipart, read raw): keeps the "file" sent and attaches it to what
        // "id_message_body" names: a message (its first text), a message text, or else an
        // incident (its start photos while it is open, its end photos once ended). "data" is the
        // asset.
        s.on("img_messages_img", req -> {
            String id = req.param("id_message_body", "");
            ApiServer.Upload file = req.files.get("file");
            JSONObject message = s.byId("messages", id);
            JSONObject body = message != null ? message.optJSONArray("body").optJSONObject(0) : text(withText(s, id), id);
            JSONObject incident = body == null ? s.byId("incidents", id) : null;
            if (body == null && incident == null)
                return ApiServer.error("Mensaje no encontrado");
            if (file == null)
                return ApiServer.error("No se recibió la imagen");
            String name = s.storeFile(file);
            if (incident != null) {
                JSONObject imgs = incident.optJSONObject("imgs");
                imgs.optJSONArray(incident.isNull("ended_at") ? "start_urls" : "end_urls").put(name);
                return ApiServer.exito(ApiServer.obj("id", incident.optString("id"), "img", s.fileUrl(name)));
            }
            JSONObject asset = ApiServer.obj("id", nextId(s, "assets"), "file", name);
            body.optJSONArray("assets").put(asset);
            return ApiServer.exito(s.assetJson(asset));
        });

        // edit_message_body: new text ("message") of one message text; "data" is a list holding
        // its message, so that the caller sees "exito".
        s.on("edit_message_body", req -> {
            String id = req.param("id_message_body", "");
            JSONObject message = withText(s, id);
            if (message == null)
                return ApiServer.error("Mensaje no encontrado");
            ApiServer.put(text(message, id), "text", req.param("message", ""));
            return ApiServer.exito(new JSONArray().put(json(s, message)));
        });

        // get_message_chofer_dev: the messages of the driver's container at a place; "data" is a
        // list.
        s.on("get_message_chofer_dev", req -> {
            JSONObject c = TripsApi.driverContainer(s, req.param("id_cnt", ""), req.param("id_driver", ""));
            return c == null ? ApiServer.error("Contenedor no encontrado")
                    : ApiServer.exito(at(s, c, req.param("id_point", "")));
        });

        // get_message_dev: the same for "id_customer", the container's client (or its driver).
        s.on("get_message_dev", req -> {
            String who = req.param("id_customer", "");
            JSONObject c = s.byId("containers", req.param("id_cnt", ""));
            if (c == null || !(who.equals(c.optString("id_client"))
                    || TripsApi.driverContainer(s, c.optString("id"), who) != null))
                return ApiServer.error("Contenedor no encontrado");
            return ApiServer.exito(at(s, c, req.param("id_point", "")));
        });
    }

    /** The place of a point, from 1; 0 when the text is not a number. */
    private static int place(String idPoint) {
        try {
            return Integer.parseInt(idPoint);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The route point of a container at a place, or null. */
    private static JSONObject point(JSONObject container, String idPoint) {
        return container == null ? null : container.optJSONArray("puntos").optJSONObject(place(idPoint) - 1);
    }

    /** Keeps the file parts of a request on the point, by part name. */
    private static void keep(ApiServer s, JSONObject point, Map<String, ApiServer.Upload> files) {
        if (files.isEmpty())
            return;
        if (!point.has("evidencias"))
            ApiServer.put(point, "evidencias", new JSONObject());
        for (Map.Entry<String, ApiServer.Upload> file : files.entrySet())
            ApiServer.put(point.optJSONObject("evidencias"), file.getKey(), s.storeFile(file.getValue()));
    }

    /** A new message at the request's point, with one text. */
    private static JSONObject record(ApiServer s, JSONObject c, ApiServer.Req req, String type, String[] titles,
                                     String text, String date) {
        int place = place(req.param("id_point"));
        JSONObject travel = s.byId("travels", c.optString("id_travel"));
        JSONObject body = ApiServer.obj("id", nextId(s, "body"), "type", type, "text", text, "date", date,
                "assets", new JSONArray());
        JSONObject message = ApiServer.obj("id", s.newId("messages"), "id_cnt", c.optString("id"),
                "id_point", String.valueOf(place), "title", place <= titles.length ? titles[place - 1] : "",
                "excerpt", point(c, req.param("id_point")).optString("nombre"), "container", c.optString("contenedor"),
                "date", date, "type", type,
                "georeference", travel.optString("latitude") + "," + travel.optString("longitude"),
                "body", new JSONArray().put(body));
        s.list("messages").put(message);
        return message;
    }

    /** The messages of a container at a place. */
    private static JSONArray at(ApiServer s, JSONObject c, String idPoint) {
        JSONArray out = new JSONArray();
        for (JSONObject m : s.all("messages", "id_cnt", c.optString("id")))
            if (m.optString("id_point").equals(idPoint))
                out.put(json(s, m));
        return out;
    }

    private static List<JSONObject> messages(ApiServer s) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = s.list("messages");
        for (int i = 0; i < all.length(); i++)
            out.add(all.optJSONObject(i));
        return out;
    }

    /** The message one of whose texts has that id, or null. */
    private static JSONObject withText(ApiServer s, String id) {
        for (JSONObject m : messages(s))
            if (text(m, id) != null)
                return m;
        return null;
    }

    /** The text of a message with that id, or null. */
    private static JSONObject text(JSONObject message, String id) {
        JSONArray body = message == null ? new JSONArray() : message.optJSONArray("body");
        for (int i = 0; i < body.length(); i++)
            if (body.optJSONObject(i).optString("id").equals(id))
                return body.optJSONObject(i);
        return null;
    }

    /** A new id for message texts ("body") or their files ("assets"): the highest one + 1. */
    private static String nextId(ApiServer s, String kind) {
        long max = 0;
        for (JSONObject m : messages(s)) {
            JSONArray body = m.optJSONArray("body");
            for (int i = 0; i < body.length(); i++) {
                JSONObject b = body.optJSONObject(i);
                JSONArray items = "body".equals(kind) ? new JSONArray().put(b) : b.optJSONArray("assets");
                for (int j = 0; j < items.length(); j++)
                    max = Math.max(max, Long.parseLong(items.optJSONObject(j).optString("id", "0")));
            }
        }
        return String.valueOf(max + 1);
    }

    /** A message as the screens read it: its files as asset URLs. */
    private static JSONObject json(ApiServer s, JSONObject message) {
        JSONObject out = ApiServer.copy(message);
        JSONArray body = out.optJSONArray("body");
        for (int i = 0; i < body.length(); i++) {
            JSONArray assets = body.optJSONObject(i).optJSONArray("assets");
            JSONArray urls = new JSONArray();
            for (int j = 0; j < assets.length(); j++)
                urls.put(s.assetJson(assets.optJSONObject(j)));
            ApiServer.put(body.optJSONObject(i), "assets", urls);
        }
        return out;
    }
}
