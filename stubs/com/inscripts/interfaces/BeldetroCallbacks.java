/* Stand-in for the com.inscripts library, which no registry serves. */
package com.inscripts.interfaces;

public interface BeldetroCallbacks {
    void successCallback();

    void failCallback();
}
