package unnamed;

/**
 * Implemented by models that serialise themselves to a JSON string.
 */
public interface JsonConvertible {
    /**
     * Convert object to json string
     * @return  String of json
     */
    public String toJson();
}
