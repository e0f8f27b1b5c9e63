package apiserver;

import org.json.JSONObject;

// Stand-in endpoints for the accounts: login (LoginActivity), change_pass (PerfilFragment) and the
// password-recovery call on the bare /api/ path (PasswordActivity). Users are the "users" list of
// the data file.
class AccountApi {

    static void register(ApiServer s) {
        // login: {"exito":1,"data":{user fields of its type, "type"}}; a wrong login or password
        // answers {"error":…}, which ApiConnection hands to onError ("El usuario o contraseña son
        // incorrectos").
        s.on("login", req -> {
            JSONObject user = s.find("users", "login", req.param("login", ""));
            if (user == null || !user.optString("pass").equals(req.param("pass")))
                return ApiServer.error("El usuario o contraseña son incorrectos");
            JSONObject data = ApiServer.copy(user);
            data.remove("pass");
            return ApiServer.exito(data);
        });

        // change_pass: "data" is a string so that ApiConnection passes the whole reply on;
        // "qry_chg" tells whether the password was changed (false: wrong login or old password).
        s.on("change_pass", req -> {
            JSONObject user = s.find("users", "login", req.param("login", ""));
            if (user == null || !user.optString("pass").equals(req.param("previous_pass")))
                return ApiServer.json(ApiServer.obj("exito", 1, "data", "La contraseña actual es incorrecta",
                        "qry_chg", false));
            user.put("pass", req.param("new_pass", ""));
            return ApiServer.json(ApiServer.obj("exito", 1, "data", "Contraseña actualizada", "qry_chg", true));
        });

        // Password recovery (PasswordActivity, never called by the app): exito "1" when the login
        // exists, "0" otherwise; nothing can be mailed from here.
        s.on("", req -> {
            boolean known = s.find("users", "login", req.param("login", "")) != null;
            return ApiServer.exito(known ? 1 : 0, known ? "Se enviaron las instrucciones a su correo"
                    : "El usuario no existe");
        });
    }
}
