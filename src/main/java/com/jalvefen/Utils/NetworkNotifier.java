/*
 * Callback contract that delivers location fixes, location errors and response strings.
 */
package com.jalvefen.Utils;

import android.location.Location;

public interface NetworkNotifier
{
    public void locationUpdates(Location location);
    public void locationFailed(String msg);

    public void updatedInfo(String response);
}
