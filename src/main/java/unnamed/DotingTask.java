/*
 * Sends one batch of tracked events on the shared pool. DotRequestBuilder turns the events into a
 * request, which is posted as JSON bytes through a DnsResolver to a fixed reporting endpoint.
 * Nothing is reported back to the caller: a null request skips sending, and every exception is
 * swallowed.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class DotingTask extends BaseTask {
    private final Context context;
    private final List<JSONObject> events;
    private final String type;
    private JSONObject extras;

    public DotingTask(Context context, List<JSONObject> events, String type, JSONObject extras) {
        // Unlike AdFetchTask, the given context is kept as it is rather than replaced by the
        // application context.
        this.context = context;
        this.events = events;
        this.type = type;
        this.extras = extras;
    }

    public void start() {
        this.future = BaseTask.executor.submit(new Runnable() {
            @Override
            public void run() {
                DotingTask.this.sendEvents();
            }
        });
    }


    private void sendEvents() {
        SimpleQueryRequest request = DotRequestBuilder.build(this.context, events, type, extras);

        DnsResolver resolver = new DnsResolver("http://adapi.vendor.example/MobileCommercialDoting", null, false);

        SimpleQueryResponse response = null;

        try {
            if (request != null) {
                DnsResolver.Result res = resolver.resolve(request.toJson().toString().getBytes());
                if (res != null && res.data != null) {
                    // Handle res.data => response json => response object
                    response = SimpleQueryResponse.fromJson(new String(res.data));
                }
            }

        }
        catch (Exception e) {
        }

    }


}
