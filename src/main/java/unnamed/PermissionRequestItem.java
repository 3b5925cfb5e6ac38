/*
 * Carries one permission id and one typed value for PermissionReflector, which reads the getter
 * that matches the type tag set by the constructor.
 */
package unnamed;

public class PermissionRequestItem {
    private int permissionId;
    private int type = 0; // 0:invalid 1:int 2:float 3:string 4:long
    private int intValue;
    private float floatValue;
    private String stringValue;
    private long longValue;

    /**
     * Each constructor fills only its own value field, and the others keep Java defaults of 0 or
     * null. Java picks the constructor by the argument's static type, so 5 gives type 1 and 5L
     * gives type 4.
     */
    public PermissionRequestItem(int id, int value) {
        this.permissionId = id;
        this.intValue = value;
        this.type = 1;
    }

    public PermissionRequestItem(int id, long value) {
        this.permissionId = id;
        this.longValue = value;
        this.type = 4;
    }
    
    public PermissionRequestItem(int id, String value) {
        this.permissionId = id;
        this.stringValue = value;
        this.type = 3;
    }

    public int getPermissionId() {
        return permissionId;
    }

    public int getType() {
        return type;
    }

    public int getIntValue() {
        return intValue;
    }

    public float getFloatValue() {
        return floatValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public long getLongValue() {
        return longValue;
    }
}
