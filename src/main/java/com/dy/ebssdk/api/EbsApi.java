/*
 * Declares no methods. EbsApiService passes it to Construction.create to get the shared instance.
 */
package com.dy.ebssdk.api;

public interface EbsApi {
}
