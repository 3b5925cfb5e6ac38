package unnamed;

/** Stand-in for the keep-alive SDK's broadcast filter type (AppConfig.listener); the app sets none. */
public class BroadcastFilterConfig {
}
