/*
 * Adds nothing to the support library's FileProvider; only its class name differs.
 */
package com.fenralia.common.common;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
