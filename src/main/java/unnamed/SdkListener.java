package unnamed;

/**
 * Host callbacks the charge screen asks for; the city code gates the cloud opening.
 */
public interface SdkListener {

    String getCityCode();
}
