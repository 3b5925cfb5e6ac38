package unnamed;

/**
 * Configuration slot of SecurityAppManager (held, not read).
 */
public class SecurityConfig {
}
