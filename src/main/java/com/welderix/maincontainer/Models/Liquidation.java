package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_welderix_maincontainer_Models_LiquidationRealmProxyInterface;

/**
 * Realm model for one liquidation line tied to a travel. Every value, amounts and quantities
 * included, is stored as a String, so callers parse and format them themselves.
 */
public class Liquidation extends RealmObject implements com_welderix_maincontainer_Models_LiquidationRealmProxyInterface {

    /**
     * The primary key is the one field the constructor leaves null, so it must be set before the
     * object is copied into a Realm, and two objects given the same id collide on insert.
     */
    @PrimaryKey
    private String id;
    private String id_travel;
    private String folio;
    private String type;
    /**
     * Kept as text, so no numeric range or format is enforced here; a value that is not a number
     * fails only where a caller parses it.
     */
    private String amount;
    private String authorize;
    private String description;
    private String gas;
    private String caja;
    private String cobrar_cliente;
    /**
     * The photo fields run foto, foto2 through foto20, a fixed set of 20 slots with no foto1, so
     * code walking them by index has to map slot 1 to foto.
     */
    private String foto2;
    private String foto3;
    private String foto4;
    private String foto5;
    private String foto6;
    private String foto7;
    private String foto8;
    private String foto9;
    private String foto10;
    private String foto11;
    private String foto12;
    private String foto13;
    private String foto14;
    private String foto15;
    private String foto16;
    private String foto17;
    private String foto18;
    private String foto19;
    private String foto20;
    private String foto;
    private String cantidad_diesel;


    /**
     * Defaults every field except id to the empty string, so readers of a fresh object get ""
     * rather than null. A value that was never set cannot be told apart from one that was set to
     * "".
     */
    public Liquidation() {
        // id is left out on purpose: it stays null until setId is called.
        this.realmSet$id_travel("");
        this.realmSet$folio("");
        this.realmSet$type("");
        this.realmSet$amount("");
        this.realmSet$authorize("");
        this.realmSet$description("");
        this.realmSet$gas("");
        this.realmSet$caja("");
        this.realmSet$cobrar_cliente("");
        // foto is set apart from the numbered slots but follows the same rule: every one of the 20
        // slots starts as "".
        this.realmSet$foto("");
        this.realmSet$foto2("");
        this.realmSet$foto3("");
        this.realmSet$foto4("");
        this.realmSet$foto5("");
        this.realmSet$foto6("");
        this.realmSet$foto7("");
        this.realmSet$foto8("");
        this.realmSet$foto9("");
        this.realmSet$foto10("");
        this.realmSet$foto11("");
        this.realmSet$foto12("");
        this.realmSet$foto13("");
        this.realmSet$foto14("");
        this.realmSet$foto15("");
        this.realmSet$foto16("");
        this.realmSet$foto17("");
        this.realmSet$foto18("");
        this.realmSet$foto19("");
        this.realmSet$foto20("");
        this.realmSet$cantidad_diesel("");
    }

    /**
     * Every public accessor goes through realmGet$/realmSet$ rather than the field, so a managed
     * proxy can override them; reading the field directly on a managed object would bypass the
     * stored value.
     */
    public String getCantidad_diesel() {
        return realmGet$cantidad_diesel();
    }

    public void setCantidad_diesel(String cantidad_diesel) {
        this.realmSet$cantidad_diesel(cantidad_diesel);
    }

    public String getFoto2() {
        return realmGet$foto2();
    }

    public void setFoto2(String foto2) {
        this.realmSet$foto2(foto2);
    }

    public String getFoto3() {
        return realmGet$foto3();
    }

    public void setFoto3(String foto3) {
        this.realmSet$foto3(foto3);
    }

    public void setFoto4(String foto4) {
        this.realmSet$foto4(foto4);
    }
    public String getFoto4() {
        return realmGet$foto4();
    }

    public String getFoto5() {
        return realmGet$foto5();
    }

    public void setFoto5(String foto5) {
        this.realmSet$foto5(foto5);
    }

    public String getFoto6() {
        return realmGet$foto6();
    }

    public void setFoto6(String foto6) {
        this.realmSet$foto6(foto6);
    }

    public String getFoto7() {
        return realmGet$foto7();
    }

    public void setFoto7(String foto7) {
        this.realmSet$foto7(foto7);
    }

    public String getFoto8() {
        return realmGet$foto8();
    }

    public void setFoto8(String foto8) {
        this.realmSet$foto8(foto8);
    }

    public String getFoto9() {
        return realmGet$foto9();
    }

    public void setFoto9(String foto9) {
        this.realmSet$foto9(foto9);
    }

    public String getFoto10() {
        return realmGet$foto10();
    }

    public void setFoto10(String foto10) {
        this.realmSet$foto10(foto10);
    }

    public String getFoto11() {
        return realmGet$foto11();
    }

    public void setFoto11(String foto11) {
        this.realmSet$foto11(foto11);
    }

    public String getFoto12() {
        return realmGet$foto12();
    }

    public void setFoto12(String foto12) {
        this.realmSet$foto12(foto12);
    }

    public String getFoto13() {
        return realmGet$foto13();
    }

    public void setFoto13(String foto13) {
        this.realmSet$foto13(foto13);
    }

    public String getFoto14() {
        return realmGet$foto14();
    }

    public void setFoto14(String foto14) {
        this.realmSet$foto14(foto14);
    }

    public String getFoto15() {
        return realmGet$foto15();
    }

    public void setFoto15(String foto15) {
        this.realmSet$foto15(foto15);
    }

    public String getFoto16() {
        return realmGet$foto16();
    }

    public void setFoto16(String foto16) {
        this.realmSet$foto16(foto16);
    }

    public String getFoto17() {
        return realmGet$foto17();
    }

    public void setFoto17(String foto17) {
        this.realmSet$foto17(foto17);
    }

    public String getFoto18() {
        return realmGet$foto18();
    }

    public void setFoto18(String foto18) {
        this.realmSet$foto18(foto18);
    }

    public String getFoto19() {
        return realmGet$foto19();
    }

    public void setFoto19(String foto19) {
        this.realmSet$foto19(foto19);
    }

    public String getFoto20() {
        return realmGet$foto20();
    }

    public void setFoto20(String foto20) {
        this.realmSet$foto20(foto20);
    }

    public String getFoto() {
        return realmGet$foto();
    }

    public void setFoto(String foto) {
        this.realmSet$foto(foto);
    }

    public String getCobrar_cliente() {
        return realmGet$cobrar_cliente();
    }

    public void setCobrar_cliente(String cobrar_cliente) {
        this.realmSet$cobrar_cliente(cobrar_cliente);
    }

    public String getCaja() {
        return realmGet$caja();
    }

    public void setCaja(String caja) {
        this.realmSet$caja(caja);
    }

    public String getGas() {
        return realmGet$gas();
    }

    public void setGas(String gas) {
        this.realmSet$gas(gas);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        this.realmSet$description(description);
    }

    public String getId() {
        return realmGet$id();
    }

    /**
     * Setting the primary key through this setter on an object already managed by Realm is
     * rejected by Realm, so assign it before copying the object in.
     */
    public void setId(String id) {
        this.realmSet$id(id);
    }

    public String getId_travel() {
        return realmGet$id_travel();
    }

    public void setId_travel(String id_travel) {
        this.realmSet$id_travel(id_travel);
    }

    public String getFolio() {
        return realmGet$folio();
    }

    public void setFolio(String folio) {
        this.realmSet$folio(folio);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        this.realmSet$type(type);
    }

    public String getAmount() {
        return realmGet$amount();
    }

    public void setAmount(String amount) {
        this.realmSet$amount(amount);
    }

    public String getAuthorize() {
        return realmGet$authorize();
    }

    public void setAuthorize(String authorize) {
        this.realmSet$authorize(authorize);
    }

    /**
     * The realmGet$/realmSet$ pairs implement the proxy interface. On an unmanaged object they
     * read and write the plain fields; a managed proxy replaces them.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$id_travel() {
        return id_travel;
    }

    @Override
    public void realmSet$id_travel(String id_travel) {
        this.id_travel = id_travel;
    }

    @Override
    public String realmGet$folio() {
        return folio;
    }

    @Override
    public void realmSet$folio(String folio) {
        this.folio = folio;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public String realmGet$amount() {
        return amount;
    }

    @Override
    public void realmSet$amount(String amount) {
        this.amount = amount;
    }

    @Override
    public String realmGet$authorize() {
        return authorize;
    }

    @Override
    public void realmSet$authorize(String authorize) {
        this.authorize = authorize;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public String realmGet$gas() {
        return gas;
    }

    @Override
    public void realmSet$gas(String gas) {
        this.gas = gas;
    }

    @Override
    public String realmGet$caja() {
        return caja;
    }

    @Override
    public void realmSet$caja(String caja) {
        this.caja = caja;
    }

    @Override
    public String realmGet$cobrar_cliente() {
        return cobrar_cliente;
    }

    @Override
    public void realmSet$cobrar_cliente(String cobrar_cliente) {
        this.cobrar_cliente = cobrar_cliente;
    }

    @Override
    public String realmGet$foto() {
        return foto;
    }

    @Override
    public void realmSet$foto(String foto) {
        this.foto = foto;
    }

    @Override
    public String realmGet$foto2() {
        return foto2;
    }

    @Override
    public void realmSet$foto2(String foto2) {
        this.foto2 = foto2;
    }

    @Override
    public String realmGet$foto3() {
        return foto3;
    }

    @Override
    public void realmSet$foto3(String foto3) {
        this.foto3 = foto3;
    }

    @Override
    public String realmGet$foto4() {
        return foto4;
    }

    @Override
    public void realmSet$foto4(String foto4) {
        this.foto4 = foto4;
    }

    @Override
    public String realmGet$foto5() {
        return foto5;
    }

    @Override
    public void realmSet$foto5(String foto5) {
        this.foto5 = foto5;
    }

    @Override
    public String realmGet$foto6() {
        return foto6;
    }

    @Override
    public void realmSet$foto6(String foto6) {
        this.foto6 = foto6;
    }

    @Override
    public String realmGet$foto7() {
        return foto7;
    }

    @Override
    public void realmSet$foto7(String foto7) {
        this.foto7 = foto7;
    }

    @Override
    public String realmGet$foto8() {
        return foto8;
    }

    @Override
    public void realmSet$foto8(String foto8) {
        this.foto8 = foto8;
    }

    @Override
    public String realmGet$foto9() {
        return foto9;
    }

    @Override
    public void realmSet$foto9(String foto9) {
        this.foto9 = foto9;
    }

    @Override
    public String realmGet$foto10() {
        return foto10;
    }

    @Override
    public void realmSet$foto10(String foto10) {
        this.foto10 = foto10;
    }

    @Override
    public String realmGet$foto11() {
        return foto11;
    }

    @Override
    public void realmSet$foto11(String foto11) {
        this.foto11 = foto11;
    }

    @Override
    public String realmGet$foto12() {
        return foto12;
    }

    @Override
    public void realmSet$foto12(String foto12) {
        this.foto12 = foto12;
    }

    @Override
    public String realmGet$foto13() {
        return foto13;
    }

    @Override
    public void realmSet$foto13(String foto13) {
        this.foto13 = foto13;
    }

    @Override
    public String realmGet$foto14() {
        return foto14;
    }

    @Override
    public void realmSet$foto14(String foto14) {
        this.foto14 = foto14;
    }

    @Override
    public String realmGet$foto15() {
        return foto15;
    }

    @Override
    public void realmSet$foto15(String foto15) {
        this.foto15 = foto15;
    }

    @Override
    public String realmGet$foto16() {
        return foto16;
    }

    @Override
    public void realmSet$foto16(String foto16) {
        this.foto16 = foto16;
    }

    @Override
    public String realmGet$foto17() {
        return foto17;
    }

    @Override
    public void realmSet$foto17(String foto17) {
        this.foto17 = foto17;
    }

    @Override
    public String realmGet$foto18() {
        return foto18;
    }

    @Override
    public void realmSet$foto18(String foto18) {
        this.foto18 = foto18;
    }

    @Override
    public String realmGet$foto19() {
        return foto19;
    }

    @Override
    public void realmSet$foto19(String foto19) {
        this.foto19 = foto19;
    }

    @Override
    public String realmGet$foto20() {
        return foto20;
    }

    @Override
    public void realmSet$foto20(String foto20) {
        this.foto20 = foto20;
    }

    @Override
    public String realmGet$cantidad_diesel() {
        return cantidad_diesel;
    }

    @Override
    public void realmSet$cantidad_diesel(String cantidad_diesel) {
        this.cantidad_diesel = cantidad_diesel;
    }
}
