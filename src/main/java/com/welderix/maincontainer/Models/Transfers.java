/*
 * Defines a Realm-persisted record of one transfer: its values are text fields plus a few yes/no
 * flags, and Realm keeps it keyed by id. The public no-argument constructor gives a new instance
 * non-null starting values through the setters. After that, each getter and setter only reads or
 * writes its own field, with no checks or conversions.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity for one transfer, keyed by id.
 */
public class Transfers extends RealmObject
{
    /**
     * Primary key: Realm stores at most one Transfers per id value, and each new instance starts
     * with the same empty id. Two new objects saved without a distinct setId call would therefore
     * clash on the key.
     */
    @PrimaryKey
    private String id;
    private String container;
    /**
     * Held as text like every other value here, so any date handling is up to the caller; Realm
     * sorts a String field by its characters, not as a date.
     */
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
     * A primitive boolean, unlike the Boolean wrappers below, so it can never be null and reads
     * false even before the constructor sets it.
     */
    private boolean hasSello;
    private String bussiness_name;
    private String estatus;
    private String carta_porte;

    /**
     * These are Strings, so arithmetic needs parsing first, and the empty value the constructor
     * stores makes Integer.parseInt throw NumberFormatException.
     */
    private String dias_de_demora;
    private String ultimo_dia_demoras;
    private String setpoint;
    private String capacidad;
    private String total_incidencias;
    /**
     * The Boolean wrappers accept and return null, so unboxing one into a boolean can throw
     * NullPointerException.
     */
    private Boolean tipo_reutilizar;
    private Boolean permisos_viaje_ida;
    private Boolean permisos_viaje_vuelta;
    private Boolean record;

/**
 * Realm requires a public no-argument constructor. This one sets every String field to an empty
 * string and every flag except record to false, so a fresh instance returns no null text.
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
     * Returns false on a new instance, but null after setTipo_reutilizar(null), so check before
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
     * The constructor never sets record, so this returns null on a new instance until setRecord is
     * called.
     */
    public Boolean getRecord() {
        return record;
    }

    public void setRecord(Boolean record) {
        this.record = record;
    }

    /**
     * Realm refuses to change the primary key of an object it already manages, so setId is only
     * usable before the object is first stored.
     */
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

    /**
     * Returns a plain String, not a Realm link, so nothing here checks that it matches any stored
     * object.
     */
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

    public String getBussiness_name() {
        return bussiness_name;
    }

    public void setBussiness_name(String bussiness_name) {
        this.bussiness_name = bussiness_name;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public String getCarta_porte() {
        return carta_porte;
    }

    public void setCarta_porte(String carta_porte) {
        this.carta_porte = carta_porte;
    }

    /**
     * Like the other text values, setpoint starts as an empty string and is stored without
     * parsing.
     */
    public void setSetpoint(String setpoint)  { this.setpoint = setpoint; }

    public String getSetpoint()  { return setpoint; }
}
