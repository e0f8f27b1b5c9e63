package com.welderix.maincontainer;

import com.welderix.maincontainer.views.activities.LoginActivity;

import org.junit.Test;

/**
 * The app's start (the README's start command, not part of the test run): the API server stand-in,
 * then LoginActivity as its launcher entry, under Robolectric with AppConfig as the application.
 * It prints what the first screen shows.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        System.out.println("API server: " + server.url());
        LoginActivity login = launch(LoginActivity.class, null);
        System.out.println("LoginActivity shows: " + texts(login));
    }
}
