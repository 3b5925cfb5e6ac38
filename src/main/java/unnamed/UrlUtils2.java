/*
 * URL helpers: recognising marked URLs on one specific host, and splitting a URL's query into a
 * key-value map.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class UrlUtils2 {

    /**
     * Requires the marker parameter and an http or https prefix on that host. The parsed host must
     * match exactly.
     */
    public static boolean isTargetUrl(String url){
        return !TextUtils.isEmpty(url) && url.contains("target=qucmsec")
                && (url.startsWith("http://i.360.cn") || url.startsWith("https://i.360.cn"))
                && "i.360.cn".equals(Uri.parse(url).getHost());
    }

    public static HashMap<String, String> parseQueryParams(String url){
        // Takes everything after the first "?"; with no "?", indexOf gives -1 and the whole URL is
        // treated as the query.
        String query = url.substring(url.indexOf("?")+1);
        if(TextUtils.isEmpty(query))
            return null;

        HashMap<String, String> queryParams = new HashMap<String, String>();
        String[] pairs = query.split("[&]");
        for (String pair : pairs) {
            String[] param = pair.split("[=]");
            // Example: "?a=1&b&=2" gives a="1", b="" and an empty key mapped to "2"; "a=1=2" keeps
            // only "1", and a repeated key keeps its last value.
            if(param.length > 1){
                queryParams.put(param[0], param[1]);

                //键为空时不存储
            }else if(!param[0].isEmpty()){
                queryParams.put(param[0], "");
            }
        }


        return queryParams;
    }
}
