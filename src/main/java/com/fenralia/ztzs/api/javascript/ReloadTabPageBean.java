/*
 * Holds the type string that chooses how a tab page reloads.
 */
package com.fenralia.ztzs.api.javascript;

public class ReloadTabPageBean {
   public String type; //跳转类型，如type="bind";表示带参数bind，刷新

}
