/*
 * Fetches one ad card on the shared BaseTask pool and returns it to the listener. AdRequestBuilder
 * builds the request, and its JSON is sent as bytes through a DnsResolver for a fixed endpoint.
 * The reply becomes a SimpleQueryResponse whose commercial result holds Base64-encoded card JSON,
 * which AdCard.parse turns into the card. The listener is called on the pool thread, with a null
 * card whenever a step fails.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class AdFetchTask extends BaseTask {
    private final Context context;
    private final int pageId;
    private final int subPageId;
    private final int action;
    private final JSONObject extras;
    private final FetchListener listener;

    public interface FetchListener {
        void onFetched(int pageId, int subPageId, int action, AdCard card);
    }

    public AdFetchTask(Context context, int pageId, int subPageId, int action, JSONObject extras, FetchListener listener) {
        // Holds the application context rather than the caller's, so a pending request does not
        // keep a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        this.pageId = pageId;
        this.subPageId = subPageId;
        this.action = action;
        this.extras = extras;
        this.listener = listener;
    }


    public void start() {
        this.future = BaseTask.executor.submit(new Runnable() {
            @Override
            public void run() {
                AdFetchTask.this.sendRequest();
            }
        });
    }


    private void sendRequest() {
        SimpleQueryRequest request = AdRequestBuilder.build(this.context, pageId, subPageId, action, extras);

        DnsResolver resolver = new DnsResolver("http://adapi.vendor.example/MobileCommercial", null, false);

        SimpleQueryResponse response = null;

        try {
            DnsResolver.Result res = resolver.resolve(request.toJson().toString().getBytes(Charset.defaultCharset()));
            if( res != null && res.data != null ) {
                // Handle res.data => response json => response object
                response = SimpleQueryResponse.fromJson(new String(res.data, Charset.defaultCharset()));
            }
        }
        catch (Exception e) {
        }

        // Any exception while sending or parsing leaves response null, so the listener is still
        // called, with a null card.
        this.handleResponse(response);
    }



    private void handleResponse(SimpleQueryResponse response) {
        if( listener != null ) {
            if( response == null ) {
                listener.onFetched(this.pageId, this.subPageId, this.action, null);
            }
            else if( !response.hasCommercialSimpleResult ) {
                listener.onFetched(this.pageId, this.subPageId, this.action, null);
            }
            else {
                AdCard card;

                // The result bytes are Base64 text with no line breaks. Decoding them gives the
                // JSON for AdCard.parse, which returns null itself if that JSON is bad.
                byte[] cardJson = response.commercialSimpleResult.toByteArray();
                byte[] cardJsonBytes = Base64.decode(cardJson, Base64.NO_WRAP);

                // Parse into card
                String jsonStr = new String(cardJsonBytes, Charset.defaultCharset());
                card = AdCard.parse(context, pageId, subPageId, action, jsonStr);

                listener.onFetched(this.pageId, this.subPageId, this.action, card);
            }
        }
    }


}
