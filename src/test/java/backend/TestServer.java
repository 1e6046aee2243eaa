package backend;

/**
 * One stand-in server for the whole test run, found by the app through the "seaweed.server"
 * setting. The package is kept out of Robolectric's sandbox, so every test sees this instance.
 */
public class TestServer {
    private static Server server;

    public static synchronized Server get() {
        if (server == null) {
            server = Server.start(0);
            System.setProperty("seaweed.server", server.baseUrl());
        }
        return server;
    }
}
