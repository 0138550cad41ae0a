/*
 * Holds a single url naming the image to save.
 */
package com.fenralia.ztzs.api.javascript;

  public class SaveImageBean {


    public String url;
}
