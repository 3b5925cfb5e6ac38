/*
 * Callback that receives a tag string and an integer result.
 */
package unnamed;

public interface ResultCallback2 {
    void onEvent(String tag, int result);
}
