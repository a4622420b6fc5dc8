/*
 * Callbacks that report a permission request's outcome, with granted or denied permission names.
 */
package org.cocos2dx.cpp;

import java.util.List;

public interface PermissionListener {
    
        void onGranted();
    
        void onDenied(List<String> deniedPermissions);
    
        void onGranted(List<String> grantedPermission);
}
