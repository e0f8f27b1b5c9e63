package io.realm;

/*
 * Stand-in for the accessor interface the Realm build generates for Models.Liquidation: it declares the
 * realmGet$/realmSet$ methods that Liquidation implements itself.
 */
public interface com_welderix_maincontainer_Models_LiquidationRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String id);
    String realmGet$id_travel();
    void realmSet$id_travel(String id_travel);
    String realmGet$folio();
    void realmSet$folio(String folio);
    String realmGet$type();
    void realmSet$type(String type);
    String realmGet$amount();
    void realmSet$amount(String amount);
    String realmGet$authorize();
    void realmSet$authorize(String authorize);
    String realmGet$description();
    void realmSet$description(String description);
    String realmGet$gas();
    void realmSet$gas(String gas);
    String realmGet$caja();
    void realmSet$caja(String caja);
    String realmGet$cobrar_cliente();
    void realmSet$cobrar_cliente(String cobrar_cliente);
    String realmGet$foto();
    void realmSet$foto(String foto);
    String realmGet$foto2();
    void realmSet$foto2(String foto2);
    String realmGet$foto3();
    void realmSet$foto3(String foto3);
    String realmGet$foto4();
    void realmSet$foto4(String foto4);
    String realmGet$foto5();
    void realmSet$foto5(String foto5);
    String realmGet$foto6();
    void realmSet$foto6(String foto6);
    String realmGet$foto7();
    void realmSet$foto7(String foto7);
    String realmGet$foto8();
    void realmSet$foto8(String foto8);
    String realmGet$foto9();
    void realmSet$foto9(String foto9);
    String realmGet$foto10();
    void realmSet$foto10(String foto10);
    String realmGet$foto11();
    void realmSet$foto11(String foto11);
    String realmGet$foto12();
    void realmSet$foto12(String foto12);
    String realmGet$foto13();
    void realmSet$foto13(String foto13);
    String realmGet$foto14();
    void realmSet$foto14(String foto14);
    String realmGet$foto15();
    void realmSet$foto15(String foto15);
    String realmGet$foto16();
    void realmSet$foto16(String foto16);
    String realmGet$foto17();
    void realmSet$foto17(String foto17);
    String realmGet$foto18();
    void realmSet$foto18(String foto18);
    String realmGet$foto19();
    void realmSet$foto19(String foto19);
    String realmGet$foto20();
    void realmSet$foto20(String foto20);
    String realmGet$cantidad_diesel();
    void realmSet$cantidad_diesel(String cantidad_diesel);
}
