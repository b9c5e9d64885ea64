// Stand-in for the proxylet HTTP client factory: hands out the java.net based HttpClient.
package com.caltarex.proxylet.http;

public class HttpClientFactory {

    public static HttpClient newHttpClient(String url) {
        return new HttpClient(url);
    }
}
