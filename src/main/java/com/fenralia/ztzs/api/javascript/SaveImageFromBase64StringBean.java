package com.fenralia.ztzs.api.javascript;

/**
 * Desc:比如二维码图片,base64转化的
 */

public class SaveImageFromBase64StringBean {
    //    data:image/png;base64, iVBORw0KGgoAAAANSUhEUgAAAVgA
    public String content;
}
