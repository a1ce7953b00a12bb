/*
 * Tracks which permission names a caller still waits on and turns per-permission reports into two
 * callbacks, onPermissionDenied and onAllPermissionsGranted. addPermissions fills the waiting set,
 * then handleResult or onPermissionState remove names as reports arrive. Callbacks are posted to
 * the main Looper rather than called inline, so they run after the synchronized method returns. A
 * true return means the listener posted its final callback and its caller can drop it.
 */
package com.galleto.permissions;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PermissionListener
{
    private static final String TAG = PermissionListener.class.getSimpleName();

    /**
     * Names added by addPermissions and not yet reported. When this set is empty after a GRANTED
     * report, or after a NOT_FOUND report that is allowed to continue, onAllPermissionsGranted
     * fires.
     */
    private final Set<String> remainingPermissions = new HashSet<>(1);

    private Looper looper = Looper.getMainLooper();

    public abstract void onPermissionDenied(final String permission);

    public abstract void onAllPermissionsGranted();

    /**
     * Returning true lets an unknown permission name count as satisfied. An override that returns
     * false makes such a name report through onPermissionDenied instead.
     */
    public synchronized boolean shouldContinueOnNotFound(final String permission)
    {
        return true;
    }

    /**
     * Maps a system grant result to a state. Any value other than PERMISSION_GRANTED counts as
     * DENIED. A result for a name this listener is not waiting for is ignored.
     */
    protected final synchronized boolean handleResult(final String permission, final int result)
    {
        if (!remainingPermissions.contains(permission))
        {
            // false tells the caller this listener is still waiting, so it stays registered.
            return false;
        }
        if (result == PackageManager.PERMISSION_GRANTED)
        {
            return onPermissionState(permission, PermissionState.GRANTED);
        }
        else
        {
            return onPermissionState(permission, PermissionState.DENIED);
        }
    }

    protected final synchronized boolean onPermissionState(final String permission, final PermissionState state)
    {
        // The name is removed before the state check, so the emptiness tests below already reflect
        // this report. Example: waiting on {A, B}, GRANTED A leaves {B} and returns false; GRANTED
        // B empties the set, posts onAllPermissionsGranted and returns true.
        remainingPermissions.remove(permission);
        if (state == PermissionState.GRANTED)
        {
            if (remainingPermissions.isEmpty())
            {
                new Handler(looper).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onAllPermissionsGranted();
                    }
                });
                return true;
            }
        }
        else if (state == PermissionState.DENIED)
        {
            // A single denial ends the wait at once: onPermissionDenied is posted and true is
            // returned even when other names remain.
            new Handler(looper).post(new Runnable()
            {
                @Override
                public void run()
                {
                    onPermissionDenied(permission);
                }
            });
            return true;
        }
        else if (state == PermissionState.NOT_FOUND)
        {
            if (!shouldContinueOnNotFound(permission))
            {
                new Handler(looper).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onPermissionDenied(permission);
                    }
                });
                return true;
            }
            else if (remainingPermissions.isEmpty())
            {
                new Handler(looper).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onAllPermissionsGranted();
                    }
                });
                return true;
            }
        }
        return false;
    }

    protected final synchronized void addPermissions(final String[] permissions)
    {
        // A permission can appear several times in permissions, if so all but one are ignored
        Collections.addAll(remainingPermissions, permissions);
    }
}
