package io.realm;

/*
 * Stand-in for the accessor interface the Realm build generates for Models.Notification: it declares the
 * realmGet$/realmSet$ methods that Notification implements itself.
 */
public interface com_welderix_maincontainer_Models_NotificationRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String id);
    String realmGet$id_container();
    void realmSet$id_container(String id_container);
    String realmGet$title();
    void realmSet$title(String title);
    String realmGet$body();
    void realmSet$body(String body);
    String realmGet$date();
    void realmSet$date(String date);
    String realmGet$container();
    void realmSet$container(String container);
    String realmGet$time();
    void realmSet$time(String time);
    String realmGet$detail();
    void realmSet$detail(String detail);
    String realmGet$type();
    void realmSet$type(String type);
}
