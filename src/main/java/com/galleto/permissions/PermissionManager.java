/*
 * Shared entry point that asks the system for runtime permissions and routes the results to
 * PermissionListener objects. A request first registers the listener with its names. It then
 * reports already granted and unknown names straight away, and sends to the system dialog only
 * known, ungranted names that are not already pending. Results reach listeners only when the host
 * passes them to onRequestPermissionsResult, which also clears the pending set. Below Android M no
 * dialog is shown and each name is reported from checkSelfPermission at once. Listeners are held
 * weakly and are dropped once they report a final callback.
 */
package com.galleto.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionManager
{
    private static final String TAG = PermissionManager.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static PermissionManager instance = null;
    /**
     * Names handed to the system request and not yet answered. filterUngranted skips these so
     * overlapping requests don't ask twice. A later request for a pending name keeps its listener
     * registered so it hears the answer.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    private final Set<String> knownPermissions = new HashSet<>(1);   // Permissions defined in Manifest.permission
    /**
     * Weak references, so a listener dropped by its owner is not kept alive here. Cleared entries
     * are pruned in removeCallback and onRequestPermissionsResult.
     */
    private final List<WeakReference<PermissionListener>> callbacks = new ArrayList<>(1);

    private PermissionManager()
    {
        loadManifestPermissions();
    }

    public static PermissionManager getInstance()
    {
        if (instance == null)
        {
            instance = new PermissionManager();
        }
        return instance;
    }

    private synchronized void loadManifestPermissions()
    {
        // getFields returns only public fields, which here are the permission string constants
        // used to tell known names from unknown ones.
        Field[] permissions = Manifest.permission.class.getFields();
        for (Field field : permissions)
        {
            // constant fields in the Manifest.permission class return the permission full name as their values
            // e.g.: ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
            String fieldValue = null;
            try
            {
                // The constants are static, so the receiver argument is ignored and any object
                // works here; an instance field that an instrumenting host adds throws instead.
                fieldValue = (String) field.get("");
            }
            catch (IllegalAccessException | IllegalArgumentException e)
            {
                // ignore
            }
            knownPermissions.add(fieldValue);
        }
    }

    /**
     * Returns the names this app's package declares as requested. The array is empty when the
     * package lookup fails or when none are declared.
     */
    private synchronized String[] getRequestedPermissions(Activity activity)
    {
        List<String> permissions = new ArrayList<>(1);

        PackageInfo pi = null;
        try
        {
            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "A problem occurred when retrieving permissions", e);
        }
        if (pi != null)
        {
            String[] ps = pi.requestedPermissions;
            if (ps != null)
            {
                for (String p : ps)
                {
                    permissions.add(p);
                }
            }
        }

        return permissions.toArray(new String[permissions.size()]);
    }

    private synchronized void registerCallback(String[] permissions, PermissionListener callback)
    {
        if (callback != null)
        {
            // The names must be in the listener's waiting set before any report below. Otherwise
            // the first GRANTED report would find the set empty and fire onAllPermissionsGranted
            // too early.
            callback.addPermissions(permissions);
            callbacks.add(new WeakReference<>(callback));
        }
    }

    private synchronized void removeCallback(PermissionListener callback)
    {
        Iterator<WeakReference<PermissionListener>> it = callbacks.iterator();
        while (it.hasNext())
        {
            WeakReference<PermissionListener> wr = it.next();
            if (wr.get() == callback || wr.get() == null)
            {
                it.remove();
            }
        }
    }

    public synchronized void requestManifestPermissions(final Activity activity, final PermissionListener callback)
    {
        if (activity != null)
        {
            requestPermissions(activity, getRequestedPermissions(activity), callback);
        }
    }

    public synchronized void requestPermissions(final Activity activity, final String[] permissions, final PermissionListener callback)
    {
        if (activity != null)
        {
            registerCallback(permissions, callback);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                notifyPreMarshmallow(activity, permissions, callback);
            }
            else
            {
                // By the time filterUngranted returns, it has already sent the listener its
                // GRANTED and NOT_FOUND reports.
                List<String> ungrantedPermissions  = filterUngranted(activity, permissions, callback);

                // Every permission was already reported as GRANTED or NOT_FOUND, or is pending
                // from an earlier call; the listener stays registered only to hear a pending one.
                if (ungrantedPermissions.isEmpty())
                {
                    // Example: requesting {CAMERA} while CAMERA is pending from another call gives
                    // an empty list, but the sets are not disjoint, so this listener stays to
                    // receive the pending answer.
                    if (Collections.disjoint(pendingPermissions, Arrays.asList(permissions)))
                    {
                        removeCallback(callback);
                    }
                }
                else
                {
                    String[] ungranted = ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);

                    pendingPermissions.addAll(ungrantedPermissions);

                    // Request code 1 is passed to the system; onRequestPermissionsResult does not
                    // check it.
                    ActivityCompat.requestPermissions(activity, ungranted, 1);
                }
            }
        }
    }

    public synchronized void onRequestPermissionsResult(final String[] permissions, final int[] grantResults)
    {
        // Permissions and grantResults should always have the same length
        int len = permissions.length;
        // Only the shorter of the two lengths is read, so neither index runs past its array.
        if (grantResults.length < len)
        {
            len = grantResults.length;
        }

        Iterator<WeakReference<PermissionListener>> it = callbacks.iterator();
        while(it.hasNext())
        {
            PermissionListener callback = it.next().get();
            for (int i = 0; i < len; i++)
            {
                // A listener whose reference has cleared, or whose handleResult reports a final
                // callback, is removed and hears no further results from this batch. Example:
                // results [A denied, B granted] for a listener waiting on {A, B}: A's denial
                // returns true, so B is never delivered to it.
                if (callback == null || callback.handleResult(permissions[i], grantResults[i]))
                {
                    it.remove();
                    break;
                }
            }
        }

        // Pending names are cleared only after all listeners were notified, so each listener still
        // sees these results.
        for (int i = 0; i < len; i++)
        {
            pendingPermissions.remove(permissions[i]);
        }
    }

    /**
     * On this path each name is reported directly, from checkSelfPermission or as NOT_FOUND.
     * Nothing is added to pendingPermissions, no dialog is shown, and nothing happens when
     * callback is null.
     */
    private void notifyPreMarshmallow(final Activity activity, final String[] permissions, PermissionListener callback)
    {
        for (String p : permissions)
        {
            if (callback != null)
            {
                if (!knownPermissions.contains(p))
                {
                    callback.onPermissionState(p, PermissionState.NOT_FOUND);
                }
                else
                {
                    if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
                    {
                        callback.onPermissionState(p, PermissionState.DENIED);
                    }
                    else
                    {
                        callback.onPermissionState(p, PermissionState.GRANTED);
                    }
                }
            }
        }
    }

    /**
     * Returns, in input order, the known names that are neither granted nor already pending. With
     * a null callback it still filters but reports nothing.
     */
    private List<String> filterUngranted(final Activity activity, final String[] permissions, PermissionListener callback)
    {
        List<String> ungranted = new ArrayList<>(permissions.length);

        for (String p : permissions)
        {
            if (!knownPermissions.contains(p))
            {
                if (callback != null)
                {
                    callback.onPermissionState(p, PermissionState.NOT_FOUND);
                }
            }
            else
            {
                if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
                {
                    if (!pendingPermissions.contains(p))
                    {
                        ungranted.add(p);
                    }
                }
                else if (callback != null)
                {
                    callback.onPermissionState(p, PermissionState.GRANTED);
                }
            }
        }
        return ungranted;
    }
}
