/*
 * Type with no fields or methods, so a body mapped to it keeps nothing.
 */
package com.zensalio.client.http.entities;

public class EmptyResponse {
}
