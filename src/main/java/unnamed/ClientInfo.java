package unnamed;

/**
 * What the account service allows one client app: the id (package name hash), the flags the
 * check server set, the granted rights in values and the server's body. Values: 1 = client
 * accepted, 4 = may read accounts, 8 = may write them (the access masks the service asks for).
 */
public class ClientInfo {

    public static final int FLAG_BLOCKED = 1;
    public static final int VALUE_CLIENT = 1;
    public static final int VALUE_READ = 4;
    public static final int VALUE_WRITE = 8;

    private final int id;
    private final int flag;
    private final int values;
    private final String body;

    public ClientInfo(int id, int flag, int values, String body) {
        this.id = id;
        this.flag = flag;
        this.values = values;
        this.body = body;
    }

    /** A known client with no rights yet. */
    public static ClientInfo create(String packageName) {
        return new ClientInfo(packageName.hashCode(), 0, 0, null);
    }

    public static boolean isFlagged(int flags) {
        return (flags & FLAG_BLOCKED) != 0;
    }

    public int getId() {
        return id;
    }

    public int getFlag() {
        return flag;
    }

    public int getValues() {
        return values;
    }

    public String getBody() {
        return body;
    }

    public boolean isInvalid() {
        return isFlagged(flag);
    }

    public boolean isAuthorized() {
        return !isInvalid() && (values & VALUE_CLIENT) != 0;
    }

    public boolean canRead() {
        return isAuthorized() && (values & VALUE_READ) != 0;
    }

    public boolean canWrite() {
        return isAuthorized() && (values & VALUE_WRITE) != 0;
    }
}
