package io.realm;

/*
 * Stand-in for the accessor interface the Realm build generates for Models.Transfers: it declares the
 * realmGet$/realmSet$ methods that Transfers implements itself.
 */
public interface com_welderix_maincontainer_Models_TransfersRealmProxyInterface {
    String realmGet$bussiness_name();
    String realmGet$capacidad();
    String realmGet$carta_porte();
    String realmGet$chassis();
    String realmGet$container();
    String realmGet$destiny();
    String realmGet$dias_de_demora();
    String realmGet$estatus();
    String realmGet$fin();
    boolean realmGet$hasSello();
    String realmGet$id();
    String realmGet$id_travel();
    String realmGet$inicio();
    String realmGet$maneuver();
    String realmGet$map();
    String realmGet$natural_last_date();
    String realmGet$origin();
    String realmGet$per();
    Boolean realmGet$permisos_viaje_ida();
    Boolean realmGet$permisos_viaje_vuelta();
    String realmGet$port_exit();
    Boolean realmGet$record();
    String realmGet$setpoint();
    String realmGet$status();
    String realmGet$time_left();
    Boolean realmGet$tipo_reutilizar();
    String realmGet$total_incidencias();
    String realmGet$ultimo_dia_demoras();
    void realmSet$bussiness_name(String bussiness_name);
    void realmSet$capacidad(String capacidad);
    void realmSet$carta_porte(String carta_porte);
    void realmSet$chassis(String chassis);
    void realmSet$container(String container);
    void realmSet$destiny(String destiny);
    void realmSet$dias_de_demora(String dias_de_demora);
    void realmSet$estatus(String estatus);
    void realmSet$fin(String fin);
    void realmSet$hasSello(boolean hasSello);
    void realmSet$id(String id);
    void realmSet$id_travel(String id_travel);
    void realmSet$inicio(String inicio);
    void realmSet$maneuver(String maneuver);
    void realmSet$map(String map);
    void realmSet$natural_last_date(String natural_last_date);
    void realmSet$origin(String origin);
    void realmSet$per(String per);
    void realmSet$permisos_viaje_ida(Boolean permisos_viaje_ida);
    void realmSet$permisos_viaje_vuelta(Boolean permisos_viaje_vuelta);
    void realmSet$port_exit(String port_exit);
    void realmSet$record(Boolean record);
    void realmSet$setpoint(String setpoint);
    void realmSet$status(String status);
    void realmSet$time_left(String time_left);
    void realmSet$tipo_reutilizar(Boolean tipo_reutilizar);
    void realmSet$total_incidencias(String total_incidencias);
    void realmSet$ultimo_dia_demoras(String ultimo_dia_demoras);
}
