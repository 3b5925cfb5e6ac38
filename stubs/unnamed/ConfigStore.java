package unnamed;

/** Stand-in for the keep-alive SDK's config store type (AppConfig.store); the app sets none. */
public class ConfigStore {
}
