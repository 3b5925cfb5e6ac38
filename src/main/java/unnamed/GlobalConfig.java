package unnamed;

/**
 * The name part of the permission-guide library uses for AppEnv: the same static settings.
 */
public class GlobalConfig extends AppEnv {
}
