package uk.co.zenlerix.lockr.comms;

import java.util.Calendar;

import org.json.JSONObject;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.common.Encryption;
import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.Log;

public class VersionChecker
{
    private static final String TAG = VersionChecker.class.getSimpleName();

    /**
     * Runs the check only when at least seven days have passed since the stored LastUpdateCheck
     * and allowOverTrial is true.
     */
    public void CheckVersion(boolean allowOverTrial)
    {
        Calendar CurrentDate = Calendar.getInstance();
        Calendar LastCheckDate = Calendar.getInstance();

        LastCheckDate.setTimeInMillis(ZenlerixApp.devicePrefs.LastUpdateCheck().get());
        // E.g. last check on day 10 becomes day 17; the check runs from day 17 on, as "not after"
        // includes equality.
        LastCheckDate.add(Calendar.DATE, 7);

        if (!LastCheckDate.after(CurrentDate) && allowOverTrial )
        {
            String currentVersion = "1.0.40";

            try {
                RestClient client = new RestClient("version");

                client.AddHeader("appcode", "lok");
                client.AddHeader("current", currentVersion);
                client.AddHeader("email", ZenlerixApp.prefs.LicenseOwner().get());
                client.AddHeader("name", ZenlerixApp.prefs.LicenseOwnerName().get());
                client.AddHeader("sku", "lockrz_license_v1");
                client.AddHeader("manver", ZenlerixApp.devicePrefs.LastVersionUsed().get());

                RestClient.restResponse response = client.executeGet();

                if (response.responseCode == 200) {
                    String data = response.response;

                    // A plain "ERROR" body is not encrypted, so it is rejected before decrypt.
                    if (data.startsWith("ERROR")) {
                        return;
                    }

                    Encryption enc = Encryption.getSystem();
                    String rawResponse = enc.decrypt(data);

                    JSONObject obj = new JSONObject(rawResponse);

                    if (obj.has("Cancel")) {
                        boolean cancel = obj.getBoolean("Cancel");

                        // A true Cancel stamps Exp with the current time, while CancelTrial stores
                        // either value.
                        if (cancel) {
                            ZenlerixApp.prefs.Exp().put(Calendar.getInstance().getTimeInMillis());
                        }

                        ZenlerixApp.prefs.CancelTrial().put(cancel);
                    }

                    int versionCode = obj.getInt("VersionCode");
                    String versionName = obj.getString("VersionName");

                    Log.i(TAG, "Current Version is " + versionName + " (" + versionCode + ")");

                    // 97 matches the versionCode used in UpgradeReceiver; only a higher server
                    // code counts as an update.
                    if (versionCode > 97) // Versioncode
                    {
                        Log.i(TAG, "Update available to " + versionName + " (" + versionCode + ")");

                        Events.UpdateAvailableEvent.Raise(versionCode, versionName);

                        // Save last checked time
                        ZenlerixApp.devicePrefs.LastUpdateCheck().put(CurrentDate.getTimeInMillis());

                    } else {
                        Log.i(TAG, "Current version is latest");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
