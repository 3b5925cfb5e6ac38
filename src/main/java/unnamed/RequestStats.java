/*
 * Lazily created singleton holding three public long values that any caller may read or overwrite;
 * getInstance creates it on the first call.
 */
package unnamed;

public class RequestStats {
    private static RequestStats instance;
    public long firstValue = 0;
    public long secondValue = 0;
    public long thirdValue = 0;
    public static RequestStats getInstance(){
        if(instance == null){
            instance = new RequestStats();
        }

        return instance;
    }

}
