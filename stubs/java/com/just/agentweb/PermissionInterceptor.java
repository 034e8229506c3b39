// Stand-in for AgentWeb's com.just.agentweb.PermissionInterceptor (AgentWeb is not served).
package com.just.agentweb;

/**
 * Asked before a page is given Android permissions (see {@link AgentWeb}'s onPermissionRequest).
 * Returns true when it handles the request itself, false to let AgentWeb answer it.
 *
 * @param url         the page asking
 * @param permissions Android permission names, e.g. android.permission.CAMERA
 * @param action      what asked, e.g. {@link #ACTION_PERMISSION_REQUEST}
 */
public interface PermissionInterceptor {

    String ACTION_PERMISSION_REQUEST = "onPermissionRequest";

    boolean intercept(String url, String[] permissions, String action);
}
