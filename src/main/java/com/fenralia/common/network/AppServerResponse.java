/*
 * Empty ApiResponse subtype, used as ResponseCallback's type bound.
 */
package com.fenralia.common.network;

import com.fenralia.network.api.ApiResponse;

public class AppServerResponse extends ApiResponse {
}
