package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_welderix_maincontainer_Models_TransfersRealmProxyInterface;

/**
 * Realm entity for one transfer, keyed by id. Besides plain getters and setters it implements the
 * realm-prefixed accessor interface itself, so every persisted field has three entry points: the
 * plain getter/setter, realmGet$ and realmSet$. A new persisted field needs all three, or the
 * interface will no longer be satisfied.
 */
public class Transfers extends RealmObject implements com_welderix_maincontainer_Models_TransfersRealmProxyInterface
{
    /**
     * Realm rejects a second object with the same primary key. The constructor sets this to an
     * empty string, so a caller must assign a real id before inserting more than one new
     * Transfers.
     */
    @PrimaryKey
    private String id;
    /**
     * Every value here, dates, counts and capacities included, is kept as a String. Callers parse
     * them themselves and must expect the empty string the constructor leaves.
     */
    private String container;
    private String natural_last_date;
    private String maneuver;
    private String port_exit;
    private String origin;
    private String destiny;
    private String per;
    private String time_left;
    private String status;
    private String chassis;
    private String id_travel;
    private String map;
    private String inicio;
    private String fin;
    /**
     * Primitive boolean, so it can never be null, unlike the boxed Boolean flags below.
     */
    private boolean hasSello;
    private String bussiness_name;
    private String estatus;
    private String carta_porte;

    private String dias_de_demora;
    private String ultimo_dia_demoras;
    private String setpoint;
    private String capacidad;
    private String total_incidencias;
    /**
     * Boxed Boolean: these can hold null. Unboxing the getters' result into a boolean throws
     * NullPointerException when the value is null.
     */
    private Boolean tipo_reutilizar;
    private Boolean permisos_viaje_ida;
    private Boolean permisos_viaje_vuelta;
    /**
     * The constructor never sets this, so a new instance returns null from getRecord() until
     * setRecord is called.
     */
    private Boolean record;

/**
 * Puts every String field except the record flag into a non-null state: strings become empty and
 * three of the four Booleans become false. Code reading a fresh instance can call String methods
 * without null checks. That does not hold if a setter is later given null.
 */
public Transfers()
{
    this.setId("");
    this.setContainer("");
    this.setNatural_last_date("");
    this.setManeuver("");
    this.setPort_exit("");
    this.setOrigin("");
    this.setDestiny("");
    this.setPer("");
    this.setTime_left("");
    this.setStatus("");
    this.setChassis("");
    this.setId_travel("");
    this.setMap("");
    this.setDias_de_demora("");
    this.setUltimo_dia_demoras("");
    this.setSetpoint("");
    this.setCapacidad("");
    this.setTotal_incidencias("");
    // Uses the setters rather than the fields, so the initial values pass through the same path as
    // later writes.
    this.setHasSello(false);
    this.setTipo_reutilizar(false);
    this.setPermisos_viaje_ida(false);
    this.setPermisos_viaje_vuelta(false);
    this.setInicio("");
    this.setFin("");
    this.setBussiness_name("");
    this.setEstatus("");
    this.setCarta_porte("");
}
    public boolean getHasSello() {
        return hasSello;
    }

    public void setHasSello(boolean hasSello) {
        this.hasSello = hasSello;
    }

    public String getTotal_incidencias() {
        return total_incidencias;
    }

    public void setTotal_incidencias(String total_incidencias) {
        this.total_incidencias = total_incidencias;
    }

    public String getCapacidad() {
        return capacidad;
    }

    public void setCapacidad(String capacidad) {
        this.capacidad = capacidad;
    }

    public String getDias_de_demora() {
        return dias_de_demora;
    }

    public void setDias_de_demora(String dias_de_demora) {
        this.dias_de_demora = dias_de_demora;
    }

    public String getUltimo_dia_demoras() {
        return ultimo_dia_demoras;
    }

    public void setUltimo_dia_demoras(String ultimo_dia_demoras) {
        this.ultimo_dia_demoras = ultimo_dia_demoras;
    }

    /**
     * May return null if a caller stored null. Compare with Boolean.TRUE.equals(...) rather than
     * unboxing.
     */
    public Boolean getTipo_reutilizar() {
        return tipo_reutilizar;
    }

    public void setTipo_reutilizar(Boolean tipo_reutilizar) {
        this.tipo_reutilizar = tipo_reutilizar;
    }

    public Boolean getPermisos_viaje_ida() {
        return permisos_viaje_ida;
    }

    public void setPermisos_viaje_ida(Boolean permisos_viaje_ida) {
        this.permisos_viaje_ida = permisos_viaje_ida;
    }

    public Boolean getPermisos_viaje_vuelta() {
        return permisos_viaje_vuelta;
    }

    public void setPermisos_viaje_vuelta(Boolean permisos_viaje_vuelta) {
        this.permisos_viaje_vuelta = permisos_viaje_vuelta;
    }

    /**
     * Returns null for any instance whose record flag was never set, because the constructor skips
     * it.
     */
    public Boolean getRecord() {
        return record;
    }

    public void setRecord(Boolean record) {
        this.record = record;
    }

    public String getId() {
    return id;
}

    public void setId(String id) {
        this.id = id;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getNatural_last_date() {
        return natural_last_date;
    }

    public void setNatural_last_date(String natural_last_date) {
        this.natural_last_date = natural_last_date;
    }

    public String getManeuver() {
        return maneuver;
    }

    public void setManeuver(String maneuver) {
        this.maneuver = maneuver;
    }

    public String getPort_exit() {
        return port_exit;
    }

    public void setPort_exit(String port_exit) {
        this.port_exit = port_exit;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestiny() {
        return destiny;
    }

    public void setDestiny(String destiny) {
        this.destiny = destiny;
    }

    public String getPer() {
        return per;
    }

    public void setPer(String per) {
        this.per = per;
    }

    public String getTime_left() {
        return time_left;
    }

    public void setTime_left(String time_left) {
        this.time_left = time_left;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChassis() {
        return chassis;
    }

    public void setChassis(String chassis) {
        this.chassis = chassis;
    }

    public String getId_travel() {
        return id_travel;
    }

    public void setId_travel(String id_travel) {
        this.id_travel = id_travel;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getInicio() {
        return inicio;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }

    public String getFin() {
        return fin;
    }

    public void setFin(String fin) {
        this.fin = fin;
    }

    /**
     * This getter and setter pair, like those for estatus and carta_porte, goes through
     * realmGet$/realmSet$. The other properties read and write the field directly. Both routes
     * touch the same field on this object.
     */
    public String getBussiness_name() {
        return realmGet$bussiness_name();
    }

    public void setBussiness_name(String bussiness_name) {
        realmSet$bussiness_name(bussiness_name);
    }

    public String getEstatus() {
        return realmGet$estatus();
    }

    public void setEstatus(String estatus) {
        realmSet$estatus(estatus);
    }

    public String getCarta_porte() {
        return realmGet$carta_porte();
    }

    public void setCarta_porte(String carta_porte) {
        realmSet$carta_porte(carta_porte);
    }

    public void setSetpoint(String setpoint)  { this.setpoint = setpoint; }

    public String getSetpoint()  { return setpoint; }

    /**
     * Interface accessors. Each returns its backing field unchanged, with no defaulting or
     * conversion, so null comes back as null.
     */
    @Override
    public String realmGet$bussiness_name() {
        return bussiness_name;
    }

    @Override
    public String realmGet$capacidad() {
        return capacidad;
    }

    @Override
    public String realmGet$carta_porte() {
        return carta_porte;
    }

    @Override
    public String realmGet$chassis() {
        return chassis;
    }

    @Override
    public String realmGet$container() {
        return container;
    }

    @Override
    public String realmGet$destiny() {
        return destiny;
    }

    @Override
    public String realmGet$dias_de_demora() {
        return dias_de_demora;
    }

    @Override
    public String realmGet$estatus() {
        return estatus;
    }

    @Override
    public String realmGet$fin() {
        return fin;
    }

    /**
     * Returns the primitive; the flag is false unless it was set.
     */
    @Override
    public boolean realmGet$hasSello() {
        return hasSello;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$id_travel() {
        return id_travel;
    }

    @Override
    public String realmGet$inicio() {
        return inicio;
    }

    @Override
    public String realmGet$maneuver() {
        return maneuver;
    }

    @Override
    public String realmGet$map() {
        return map;
    }

    @Override
    public String realmGet$natural_last_date() {
        return natural_last_date;
    }

    @Override
    public String realmGet$origin() {
        return origin;
    }

    @Override
    public String realmGet$per() {
        return per;
    }

    @Override
    public Boolean realmGet$permisos_viaje_ida() {
        return permisos_viaje_ida;
    }

    @Override
    public Boolean realmGet$permisos_viaje_vuelta() {
        return permisos_viaje_vuelta;
    }

    @Override
    public String realmGet$port_exit() {
        return port_exit;
    }

    @Override
    public Boolean realmGet$record() {
        return record;
    }

    @Override
    public String realmGet$setpoint() {
        return setpoint;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$time_left() {
        return time_left;
    }

    @Override
    public Boolean realmGet$tipo_reutilizar() {
        return tipo_reutilizar;
    }

    @Override
    public String realmGet$total_incidencias() {
        return total_incidencias;
    }

    @Override
    public String realmGet$ultimo_dia_demoras() {
        return ultimo_dia_demoras;
    }

    /**
     * Interface mutators. Each stores its argument as given, with no validation. The matching
     * plain setters have the same effect.
     */
    @Override
    public void realmSet$bussiness_name(String bussiness_name) {
        this.bussiness_name = bussiness_name;
    }

    @Override
    public void realmSet$capacidad(String capacidad) {
        this.capacidad = capacidad;
    }

    @Override
    public void realmSet$carta_porte(String carta_porte) {
        this.carta_porte = carta_porte;
    }

    @Override
    public void realmSet$chassis(String chassis) {
        this.chassis = chassis;
    }

    @Override
    public void realmSet$container(String container) {
        this.container = container;
    }

    @Override
    public void realmSet$destiny(String destiny) {
        this.destiny = destiny;
    }

    @Override
    public void realmSet$dias_de_demora(String dias_de_demora) {
        this.dias_de_demora = dias_de_demora;
    }

    @Override
    public void realmSet$estatus(String estatus) {
        this.estatus = estatus;
    }

    @Override
    public void realmSet$fin(String fin) {
        this.fin = fin;
    }

    /**
     * Takes a primitive boolean, so it can never store null here.
     */
    @Override
    public void realmSet$hasSello(boolean hasSello) {
        this.hasSello = hasSello;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$id_travel(String id_travel) {
        this.id_travel = id_travel;
    }

    @Override
    public void realmSet$inicio(String inicio) {
        this.inicio = inicio;
    }

    @Override
    public void realmSet$maneuver(String maneuver) {
        this.maneuver = maneuver;
    }

    @Override
    public void realmSet$map(String map) {
        this.map = map;
    }

    @Override
    public void realmSet$natural_last_date(String natural_last_date) {
        this.natural_last_date = natural_last_date;
    }

    @Override
    public void realmSet$origin(String origin) {
        this.origin = origin;
    }

    @Override
    public void realmSet$per(String per) {
        this.per = per;
    }

    @Override
    public void realmSet$permisos_viaje_ida(Boolean permisos_viaje_ida) {
        this.permisos_viaje_ida = permisos_viaje_ida;
    }

    @Override
    public void realmSet$permisos_viaje_vuelta(Boolean permisos_viaje_vuelta) {
        this.permisos_viaje_vuelta = permisos_viaje_vuelta;
    }

    @Override
    public void realmSet$port_exit(String port_exit) {
        this.port_exit = port_exit;
    }

    @Override
    public void realmSet$record(Boolean record) {
        this.record = record;
    }

    @Override
    public void realmSet$setpoint(String setpoint) {
        this.setpoint = setpoint;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$time_left(String time_left) {
        this.time_left = time_left;
    }

    @Override
    public void realmSet$tipo_reutilizar(Boolean tipo_reutilizar) {
        this.tipo_reutilizar = tipo_reutilizar;
    }

    @Override
    public void realmSet$total_incidencias(String total_incidencias) {
        this.total_incidencias = total_incidencias;
    }

    @Override
    public void realmSet$ultimo_dia_demoras(String ultimo_dia_demoras) {
        this.ultimo_dia_demoras = ultimo_dia_demoras;
    }
}
