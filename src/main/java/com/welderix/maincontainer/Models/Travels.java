/*
 * Describes one travel as a Realm object keyed by id, made up of text fields and a single Boolean
 * status. The no-argument constructor sets every String field except id_cliente to an empty string
 * and sets status to false. Each getter and setter only reads or writes its matching field.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Travels extends RealmObject
{
    /**
     * Primary key: Realm keeps one stored Travels per id, and every new instance starts with the
     * same empty id, so set a distinct id before saving. Realm rejects a change to it once the
     * object is managed.
     */
    @PrimaryKey
    private String id;
    /**
     * The only String field the constructor leaves unset, so it reads null on a new instance.
     * Guard against null before calling methods on it.
     */
    private String id_cliente;
    private String folio;
    private String id_operador;
    private String dolly;
    private String salida;
    private String gas_ticket;
    private String expend_ticket;
    /**
     * A Boolean separate from the String estatus field below. The two are set independently, and
     * nothing here keeps them consistent.
     */
    private Boolean status;

    /**
     * These values are text, so any sum needs parsing first. The empty value set by the
     * constructor makes Double.parseDouble throw NumberFormatException.
     */
    private String comision_fecha_pagar;
    private String evidencia_monto;
    private String monto_liquidacion;
    private String comision_monto;

    private String operador_unidad;
    private String unidad;
    private String gps;
    private String operador;
    private String salida_ruta;
    private String incidente;
    private String id_vale;
    /**
     * Both are text, so a distance needs conversion first: "1200" and "1350" give 150 only after
     * parsing. The constructor's empty value fails to parse.
     */
    private String km_inicio;
    private String km_fin;
    private String carga_diesel;
    private String folio_vale;
    private String gas;
    private String caja;
    private String estatus;

    /**
     * Each setter writes a separate field, so the order of these calls does not matter.
     */
    public Travels(){
       this.setId("");
       this.setFolio("");
       this.setId_operador("");
       this.setDolly("");
       this.setSalida("");
       this.setGas_ticket("");
       this.setExpend_ticket("");
       this.setStatus(false);
        this.setOperador_unidad("");
        this.setUnidad("");
        this.setGps("");
        this.setOperador("");
        this.setSalida_ruta("");
        this.setIncidente("");
        this.setId_vale("");
        this.setKm_inicio("");
        this.setKm_fin("");
        this.setCarga_diesel("");
        this.setFolio_vale("");
        this.setGas("");
        this.setCaja("");
        this.setEstatus("");
        this.setComision_monto("");
        this.setComision_fecha_pagar("");
        this.setEvidencia_monto("");
        this.setMonto_liquidacion("");

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    /**
     * Returns null until setId_cliente is called, unlike every other getter here on a fresh
     * instance.
     */
    public String getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(String id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getId_operador() {
        return id_operador;
    }

    public void setId_operador(String id_operador) {
        this.id_operador = id_operador;
    }

    public String getDolly() {
        return dolly;
    }

    public void setDolly(String dolly) {
        this.dolly = dolly;
    }

    public String getSalida() {
        return salida;
    }

    public void setSalida(String salida) {
        this.salida = salida;
    }

    public String getGas_ticket() {
        return gas_ticket;
    }

    public void setGas_ticket(String gas_ticket) {
        this.gas_ticket = gas_ticket;
    }

    public String getExpend_ticket() {
        return expend_ticket;
    }

    public void setExpend_ticket(String expend_ticket) {
        this.expend_ticket = expend_ticket;
    }

    /**
     * Returns false on a new instance, but null after setStatus(null), so unboxing it into a
     * boolean can throw NullPointerException.
     */
    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getComision_fecha_pagar() {
        return comision_fecha_pagar;
    }

    public void setComision_fecha_pagar(String comision_fecha_pagar) {
        this.comision_fecha_pagar = comision_fecha_pagar;
    }

    public String getEvidencia_monto() {
        return evidencia_monto;
    }

    public void setEvidencia_monto(String evidencia_monto) {
        this.evidencia_monto = evidencia_monto;
    }

    public String getMonto_liquidacion() {
        return monto_liquidacion;
    }

    public void setMonto_liquidacion(String monto_liquidacion) {
        this.monto_liquidacion = monto_liquidacion;
    }

    public String getComision_monto() {
        return comision_monto;
    }

    public void setComision_monto(String comision_monto) {
        this.comision_monto = comision_monto;
    }

    public String getOperador_unidad() {
        return operador_unidad;
    }

    public void setOperador_unidad(String operador_unidad) {
        this.operador_unidad = operador_unidad;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getOperador() {
        return operador;
    }

    public void setOperador(String operador) {
        this.operador = operador;
    }

    public String getSalida_ruta() {
        return salida_ruta;
    }

    public void setSalida_ruta(String salida_ruta) {
        this.salida_ruta = salida_ruta;
    }

    public String getIncidente() {
        return incidente;
    }

    public void setIncidente(String incidente) {
        this.incidente = incidente;
    }

    public String getId_vale() {
        return id_vale;
    }

    public void setId_vale(String id_vale) {
        this.id_vale = id_vale;
    }

    public String getKm_inicio() {
        return km_inicio;
    }

    public void setKm_inicio(String km_inicio) {
        this.km_inicio = km_inicio;
    }

    public String getKm_fin() {
        return km_fin;
    }

    public void setKm_fin(String km_fin) {
        this.km_fin = km_fin;
    }

    public String getCarga_diesel() {
        return carga_diesel;
    }

    public void setCarga_diesel(String carga_diesel) {
        this.carga_diesel = carga_diesel;
    }

    public String getFolio_vale() {
        return folio_vale;
    }

    public void setFolio_vale(String folio_vale) {
        this.folio_vale = folio_vale;
    }

    public String getGas() {
        return gas;
    }

    public void setGas(String gas) {
        this.gas = gas;
    }

    public String getCaja() {
        return caja;
    }

    public void setCaja(String caja) {
        this.caja = caja;
    }

    public String getEstatus() {
        return estatus;
    }

    /**
     * Writes only the String estatus field and leaves the Boolean status unchanged.
     */
    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }
}
