/*
 * Returns extra string key-value pairs for the given argument string.
 */
package unnamed;

import java.util.Map;

public interface ExtensionProvider {
	public Map<String, String> getExtensions(String suggest);
}
