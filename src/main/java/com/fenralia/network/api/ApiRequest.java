package com.fenralia.network.api;

/**
 * A request the network layer can send: it knows its full URL.
 */
public abstract class ApiRequest {

    public abstract String getUrl();
}
