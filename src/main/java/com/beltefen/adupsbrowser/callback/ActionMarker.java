/*
 * Declares no members, so implementing it adds no methods to provide.
 */
package com.beltefen.adupsbrowser.callback;

public interface ActionMarker {
}
