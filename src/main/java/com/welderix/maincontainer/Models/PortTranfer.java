/*
 * Holds one port transfer record as a Realm-persisted object in which every attribute, including
 * the primary key op_id, is a String. Callers fill it through the setters and read it back through
 * the getters. No method validates, parses or derives a value, so the format and meaning of each
 * string is set by whatever code writes it. Extending RealmObject lets an instance be stored in a
 * Realm database, and implementing Serializable lets it go through Java serialization.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * Each private field pairs with one getter and one setter and has no other logic. On a managed
 * instance, Realm's generated proxy routes these accessors to the database, so code elsewhere
 * should read and write through them rather than through the fields.
 */
public class PortTranfer extends RealmObject implements Serializable{

    /**
     * Fixes the serialized form's version; changing it makes previously serialized instances fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;


    /**
     * Realm identifies the stored row by op_id, so two objects with the same value cannot both be
     * inserted. Every new instance starts with the same default key, so op_id should be set before
     * the object is written.
     */
    @PrimaryKey
    private String op_id;
    private String id_trans;
    private String tipo;
    /**
     * Kept as text, so any ordering callers apply is textual: for example "10" compares before "2"
     * because '1' precedes '2'.
     */
    private String step;
    private String cnt_name;
    /**
     * Stored as text rather than a number, so arithmetic needs an explicit parse by the caller,
     * which fails on an empty or non-numeric value.
     */
    private String capacity;
    private String proveedorVgm;
    private String proveedorTerminal;
    /**
     * Also text, so a value such as "-18" is kept exactly as written and never checked against a
     * range.
     */
    private String setpoint;
    private String validacion_de_setpoint;
    private String entrada_a_puerto;
    private String carga_en_puerto;
    private String modulacion;
    private String modulacion_fin;
    private String jaula_entra;
    private String jaula_sale;
    private String salida_de_puerto;
    private String eir_de_lleno;
    private String llegada_a_patio;
    private String sello;
    private String bajada_en_patio;
    private String subida_a_chasis;
    private String subida_a_chasis_previo_a_ingreso;
    private String bajada_en_patio_previo_a_ingreso;
    /**
     * A separate String from eir_de_lleno with nothing tying the two together, so setting one
     * leaves the other unchanged.
     */
    private String eir_de_lleno_img;
    private String sello_img;
    private String tomar_vacio;
    private String fin_paso_1;
    private String fin_paso4;
    private String tirado_en_patio;
    private String eir_de_vacio;
    private String eir_de_vacio_img;
    private String eir_de_lleno_final;
    private String entrada_a_patio;
    private String vgm;
    private String vgm_img;

    /**
     * Realm needs a public no-argument constructor to create instances. Setting all 36 fields to
     * empty strings means every getter on a fresh unmanaged instance returns a non-null value
     * until a setter stores null.
     */
    public PortTranfer(){
        op_id = "";
        id_trans = "";
        tipo = "";
        step = "";
        cnt_name = "";
        capacity = "";
        proveedorVgm = "";
        proveedorTerminal = "";
        setpoint = "";
        validacion_de_setpoint = "";
        entrada_a_puerto = "";
        carga_en_puerto = "";
        modulacion = "";
        modulacion_fin = "";
        jaula_entra = "";
        jaula_sale = "";
        salida_de_puerto = "";
        eir_de_lleno = "";
        llegada_a_patio = "";
        sello = "";
        bajada_en_patio = "";
        subida_a_chasis = "";
        eir_de_lleno_img = "";
        sello_img = "";
        tomar_vacio = "";
        fin_paso_1 = "";
        fin_paso4 = "";
        tirado_en_patio = "";
        eir_de_vacio = "";
        eir_de_vacio_img = "";
        vgm = "";
        vgm_img ="";
        bajada_en_patio_previo_a_ingreso ="";
        subida_a_chasis_previo_a_ingreso = "";
        eir_de_lleno_final = "";
        entrada_a_patio = "";


    }
    public String getCapacity() {
        return capacity;
    }

    /**
     * On a managed instance, this and every other setter must run inside a Realm write
     * transaction, otherwise Realm throws IllegalStateException. On an unmanaged instance it only
     * updates the field.
     */
    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setValidacion_de_setpoint(String validacion_de_setpoint) {
        this.validacion_de_setpoint = validacion_de_setpoint;
    }

    public String getValidacion_de_setpoint() {
        return validacion_de_setpoint;
    }


    public String getProveedorTerminal() {
        return proveedorTerminal;
    }

    public void setProveedorTerminal(String proveedorTerminal) {
        this.proveedorTerminal = proveedorTerminal;
    }

    public void setProveedorVgm(String proveedorVgm) {
        this.proveedorVgm = proveedorVgm;
    }

    public String getProveedorVgm() {
        return proveedorVgm;
    }

    public String getSetpoint() {
        return setpoint;
    }

    public void setSetpoint(String setpoint) {
        this.setpoint = setpoint;
    }

    public String getModulacion_fin() {
        return modulacion_fin;
    }

    public void setModulacion_fin(String modulacion_fin) {
        this.modulacion_fin = modulacion_fin;
    }

    public String getFin_paso_1() {
        return fin_paso_1;
    }

    public void setFin_paso_1(String fin_paso_1) {
        this.fin_paso_1 = fin_paso_1;
    }

    public void setSubida_a_chasis_previo_a_ingreso(String subida_a_chasis_previo_a_ingreso) {
        this.subida_a_chasis_previo_a_ingreso = subida_a_chasis_previo_a_ingreso;
    }

    public String getSubida_a_chasis_previo_a_ingreso() {
        return subida_a_chasis_previo_a_ingreso;
    }


    public String getCnt_name() {
        return cnt_name;
    }

    public void setCnt_name(String cnt_name) {
        this.cnt_name = cnt_name;
    }

    public String getBajada_en_patio_previo_a_ingreso() {
        return bajada_en_patio_previo_a_ingreso;
    }

    public void setBajada_en_patio_previo_a_ingreso(String bajada_en_patio_previo_a_ingreso) {
        this.bajada_en_patio_previo_a_ingreso = bajada_en_patio_previo_a_ingreso;
    }

    public String getEir_de_lleno_final() {
        return eir_de_lleno_final;
    }

    public void setEir_de_lleno_final(String eir_de_lleno_final) {
        this.eir_de_lleno_final = eir_de_lleno_final;
    }

    public String getEntrada_a_patio() {
        return entrada_a_patio;
    }

    public void setEntrada_a_patio(String entrada_a_patio) {
        this.entrada_a_patio = entrada_a_patio;
    }

    public String getTomar_vacio() {
        return tomar_vacio;
    }

    public void setTomar_vacio(String tomar_vacio) {
        this.tomar_vacio = tomar_vacio;
    }

    public String getVgm() {
        return vgm;
    }

    public void setVgm(String vgm) {
        this.vgm = vgm;
    }

    public String getVgm_img() {
        return vgm_img;
    }

    public void setVgm_img(String vgm_img) {
        this.vgm_img = vgm_img;
    }

    public String getOp_id() {
        return op_id;
    }

    /**
     * Realm rejects changing the primary key of an object it already manages, so this setter is
     * only usable before the object is first written.
     */
    public void setOp_id(String op_id) {
        this.op_id = op_id;
    }

    public String getId_trans() {
        return id_trans;
    }

    public void setId_trans(String id_trans) {
        this.id_trans = id_trans;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getStep() {
        return step;
    }

    /**
     * Accepts any string, including null, with no check that the new step follows the current one.
     */
    public void setStep(String step) {
        this.step = step;
    }


    public String getEntrada_a_puerto() {
        return entrada_a_puerto;
    }

    public void setEntrada_a_puerto(String entrada_a_puerto) {
        this.entrada_a_puerto = entrada_a_puerto;
    }

    public String getCarga_en_puerto() {
        return carga_en_puerto;
    }

    public void setCarga_en_puerto(String carga_en_puerto) {
        this.carga_en_puerto = carga_en_puerto;
    }

    public String getModulacion() {
        return modulacion;
    }

    public void setModulacion(String modulacion) {
        this.modulacion = modulacion;
    }

    public String getJaula_entra() {
        return jaula_entra;
    }

    public void setJaula_entra(String jaula_entra) {
        this.jaula_entra = jaula_entra;
    }

    public String getJaula_sale() {
        return jaula_sale;
    }

    public void setJaula_sale(String jaula_sale) {
        this.jaula_sale = jaula_sale;
    }

    public String getSalida_de_puerto() {
        return salida_de_puerto;
    }

    public void setSalida_de_puerto(String salida_de_puerto) {
        this.salida_de_puerto = salida_de_puerto;
    }

    public String getEir_de_lleno() {
        return eir_de_lleno;
    }

    public void setEir_de_lleno(String eir_de_lleno) {
        this.eir_de_lleno = eir_de_lleno;
    }

    public String getLlegada_a_patio() {
        return llegada_a_patio;
    }

    public void setLlegada_a_patio(String llegada_a_patio) {
        this.llegada_a_patio = llegada_a_patio;
    }

    public String getSello() {
        return sello;
    }

    public void setSello(String sello) {
        this.sello = sello;
    }

    public String getBajada_en_patio() {
        return bajada_en_patio;
    }

    public void setBajada_en_patio(String bajada_en_patio) {
        this.bajada_en_patio = bajada_en_patio;
    }

    public String getSubida_a_chasis() {
        return subida_a_chasis;
    }

    public void setSubida_a_chasis(String subida_a_chasis) {
        this.subida_a_chasis = subida_a_chasis;
    }

    public String getEir_de_lleno_img() {
        return eir_de_lleno_img;
    }

    public void setEir_de_lleno_img(String eir_de_lleno_img) {
        this.eir_de_lleno_img = eir_de_lleno_img;
    }

    public String getSello_img() {
        return sello_img;
    }

    public void setSello_img(String sello_img) {
        this.sello_img = sello_img;
    }

    public String getFin_paso4() {
        return fin_paso4;
    }

    /**
     * Plain overwrite with no comparison against the old value.
     */
    public void setFin_paso4(String fin_paso4) {
        this.fin_paso4 = fin_paso4;
    }

    public String getTirado_en_patio() {
        return tirado_en_patio;
    }

    public void setTirado_en_patio(String tirado_en_patio) {
        this.tirado_en_patio = tirado_en_patio;
    }

    public String getEir_de_vacio() {
        return eir_de_vacio;
    }

    public void setEir_de_vacio(String eir_de_vacio) {
        this.eir_de_vacio = eir_de_vacio;
    }

    /**
     * Passing null stores null, after which getEir_de_vacio_img returns null instead of the
     * constructor's empty default.
     */
    public void setEir_de_vacio_img(String eir_de_vacio_img) {
        this.eir_de_vacio_img = eir_de_vacio_img;
    }

    public String getEir_de_vacio_img() {
        return eir_de_vacio_img;
    }




}
