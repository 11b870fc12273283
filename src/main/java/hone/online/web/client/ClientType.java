/*
 * Named marker without an equals override, so two instances with the same name are still
 * different; kinds must be shared constants such as DEFAULT for == to hold.
 */
package hone.online.web.client;

/**
 * The kind of client. Each kind is one shared instance, so kinds are compared with ==.
 */
public class ClientType {

    public static final ClientType DEFAULT = new ClientType("DEFAULT");

    private final String name;

    public ClientType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
