/*
 * Stand-in for Icon of the outside utility library com.projectzero.android.library (not served
 * by any registry): an icon a toast may carry. The app passes none, so it has no members.
 */
package com.projectzero.android.library.util.icon;

public class Icon {
}
