/*
 * Holds the report server's address, read from a system property once, when the class is first
 * loaded.
 */
package com.eltator.gamesdk.net.service;

public class BaseService {

    /**
     * The game's report server, from the system property eltator.report.url.
     */
    public static final String TOUTIAO_UP_DATE =
            System.getProperty("eltator.report.url", "http://localhost:8080/report");
}
