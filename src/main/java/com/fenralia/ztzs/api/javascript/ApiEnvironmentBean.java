/*
 * Plain holder for an environment name and an H5 host string.
 */
package com.fenralia.ztzs.api.javascript;

public class ApiEnvironmentBean {


    public String env;
    public String h5_host;
}
