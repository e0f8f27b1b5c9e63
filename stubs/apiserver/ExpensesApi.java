package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

// Stand-in endpoints for a trip's expenses (LiquidacionActivity, LiquidacionesAdapter and
// FormularioLiquidacionesActivity). Expenses are the "expenses" list, each with its trip
// (id_viajes), its driver and the names of its photos ("fotos"); the types are "expense_types".
class ExpensesApi {

    static void register(ApiServer s) {
        // get_gastos_tipo: the expense types, each with the "value" the form's spinner shows.
        s.on("get_gastos_tipo", req -> ApiServer.exito(s.list("expense_types")));

        // get_gastos_viaje: the driver's expenses of a trip, their photos in foto, foto2…foto20
        // (null when empty), as LiquidacionActivity reads them.
        s.on("get_gastos_viaje", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject e : s.all("expenses", "id_viajes", req.param("id_viaje", "")))
                if (e.optString("id_driver").equals(req.param("id_driver")))
                    out.put(expense(e));
            return ApiServer.exito(out);
        });

        // create_gastos_viaje: a new expense with the uploaded photos file_1…file_n. A refusal
        // answers exito 0 with its reason in "data", which the form shows.
        s.on("create_gastos_viaje", req -> {
            String refusal = refusal(s, req);
            if (refusal != null)
                return ApiServer.exito(0, refusal);
            JSONObject e = ApiServer.obj("id", s.newId("expenses"), "id_viajes", req.param("id_viaje"),
                    "id_driver", req.param("id_driver"));
            s.list("expenses").put(fill(s, e, req));
            return ApiServer.exito(expense(e));
        });

        // edit_gastos_viaje: changes the expense id_gasto of the trip; the photos sent (the ones
        // kept on the form and the new ones) replace its photos.
        s.on("edit_gastos_viaje", req -> {
            JSONObject e = find(s, req);
            String refusal = e == null ? "El gasto no existe" : refusal(s, req);
            if (refusal != null)
                return ApiServer.exito(0, refusal);
            return ApiServer.exito(expense(fill(s, e, req)));
        });

        // del_gastos_viaje: removes the expense id_gasto of the trip id_viaje; "data" is text so
        // that ApiConnection hands the whole reply on.
        s.on("del_gastos_viaje", req -> {
            JSONObject e = find(s, req);
            if (e == null)
                return ApiServer.exito(0, "El gasto no existe");
            JSONArray all = s.list("expenses");
            for (int i = 0; i < all.length(); i++)
                if (all.optJSONObject(i) == e) {
                    all.remove(i);
                    break;
                }
            return ApiServer.exito("Gasto eliminado");
        });
    }

    /** Why an expense cannot be saved: a trip not assigned to the driver, or an amount that is no number above 0. */
    private static String refusal(ApiServer s, ApiServer.Req req) {
        JSONObject travel = s.byId("travels", req.param("id_viaje", ""));
        if (travel == null || !travel.optString("operador").equals(req.param("id_driver")))
            return "El viaje no está asignado a este operador";
        try {
            if (Double.parseDouble(req.param("monto", "")) > 0)
                return null;
        } catch (NumberFormatException ignored) {
        }
        return "Ingresa un monto válido";
    }

    /** The expense id_gasto of the trip id_viaje, or null. */
    private static JSONObject find(ApiServer s, ApiServer.Req req) {
        JSONObject e = s.byId("expenses", req.param("id_gasto", ""));
        return e != null && e.optString("id_viajes").equals(req.param("id_viaje")) ? e : null;
    }

    /** Sets the sent fields and keeps the uploaded photos, in their order, as the expense's photos. */
    private static JSONObject fill(ApiServer s, JSONObject e, ApiServer.Req req) {
        for (String key : new String[]{"tipo", "monto", "cantidad_diesel", "autoriza", "descripcion", "cobrar_a_cliente"})
            ApiServer.put(e, key, req.param(key, ""));
        JSONArray fotos = new JSONArray();
        for (int i = 1; req.files.containsKey("file_" + i); i++)
            fotos.put(s.storeFile(req.files.get("file_" + i)));
        return ApiServer.put(e, "fotos", fotos);
    }

    /** An expense as the app reads it: its fields, and its photo names in foto, foto2…foto20. */
    private static JSONObject expense(JSONObject e) {
        JSONObject out = ApiServer.copy(e);
        JSONArray fotos = (JSONArray) out.remove("fotos");
        for (int i = 0; i < 20; i++)
            ApiServer.put(out, i == 0 ? "foto" : "foto" + (i + 1),
                    fotos != null && i < fotos.length() ? fotos.optString(i) : JSONObject.NULL);
        return out;
    }
}
