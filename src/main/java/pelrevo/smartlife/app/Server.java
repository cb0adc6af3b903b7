/*
 * Holds one constant, the base address of the backend server as a full HTTPS URL.
 */
package pelrevo.smartlife.app;

public class Server {

    public static final String DOMAIN =  "https://backend.example";
}
