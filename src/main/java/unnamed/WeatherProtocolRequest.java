/*
 * Adapts a weather request builder to ProtocolRequest2. The URL comes from a system property with
 * a built-in default, and the body is the built message, or an empty array if building fails.
 */
package unnamed;

public class WeatherProtocolRequest extends ProtocolRequest2 {
    private WeatherRequest.WeatherRequestBuilder request;

    public void setRequest(WeatherRequest.WeatherRequestBuilder builder) {
        request = builder;
    }

    @Override
    public String getUrl() {
        return System.getProperty("magic.weather.server", "http://weather.example/WeatherInfo");
    }

    @Override
    public byte[] getBody() {
        byte[] data ;
        try {
            // build() throws when request id, mid or hasUv is unset; a null builder also ends in
            // the catch.
            data = request.build().toByteArray();
        } catch (Throwable e) {
            data = new byte[0];
        }
        return data;
    }

}
