/*
 * Carries one type string, with its expected values noted beside it.
 */
package com.fenralia.ztzs.api.javascript;

public class LaunchAppBean {

    public String type;//ztzsloancenter,ztzsintermediary
}
