/*
 * Builds WifiConfiguration objects for open, WPA pre-shared-key and WEP networks. Each factory
 * quotes the SSID, marks the entry disabled with priority 40, and sets the key-management,
 * protocol, auth-algorithm and cipher bit sets for its kind. The objects are only built and
 * returned here, not registered with the system.
 */
package dk.talrimex.mobilkontrol.helpers;

import android.net.wifi.WifiConfiguration;

import dk.talrimex.mobilkontrol.global.Constants;

public class WifiHelper implements Constants {

    public static WifiConfiguration createOpenWifiConfiguration(String SSID, boolean hiddenSSID) {
        WifiConfiguration wc = new WifiConfiguration();
        // The platform reads a quoted SSID as plain text, so MyNet becomes "\"MyNet\"". A null
        // SSID becomes the quoted text "null".
        wc.SSID = "\"" + SSID + "\"";
        wc.hiddenSSID = hiddenSSID;

        wc.status = WifiConfiguration.Status.DISABLED;
        wc.priority = 40; // Arbitrary priority

        // KeyMgmt.NONE with no keys marks the network as open.
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

        return wc;
    }

    public static WifiConfiguration createWpaWifiConfiguration(String SSID, boolean hiddenSSID, String preSharedKey,
            boolean isKeyHash) {
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"" + SSID + "\"";
        wc.hiddenSSID = hiddenSSID;

        wc.status = WifiConfiguration.Status.DISABLED;
        wc.priority = 40; // Arbitrary priority

        // WPA_PSK together with CCMP and TKIP for both pairwise and group ciphers accepts both WPA
        // and WPA2 access points.
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        // The platform reads an unquoted preSharedKey as a raw hex key and a quoted one as an
        // ASCII passphrase, so isKeyHash chooses which form is stored.
        if (isKeyHash) {
            wc.preSharedKey = preSharedKey;
        } else {
            wc.preSharedKey = "\"" + preSharedKey + "\"";
        }

        return wc;
    }

    public static WifiConfiguration createWepWifiConfiguration(String SSID, boolean hiddenSSID, String[] wepKeys,
            boolean isKeyHash, int wepTxKeyIndex) {
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"" + SSID + "\"";
        wc.hiddenSSID = hiddenSSID;

        wc.status = WifiConfiguration.Status.DISABLED;
        wc.priority = 40; // Arbitrary priority

        // WEP uses KeyMgmt.NONE with wepKeys set. SHARED is added alongside OPEN so either WEP
        // authentication mode is accepted.
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

        // Exactly four keys are read, so wepKeys needs at least four entries or this throws
        // ArrayIndexOutOfBoundsException. With isKeyHash false, a null entry becomes the quoted
        // text "null".
        for (int i = 0; i < 4; i++) {
            if (isKeyHash) {
                wc.wepKeys[i] = wepKeys[i];
            } else {
                wc.wepKeys[i] = "\"" + wepKeys[i] + "\"";
            }
        }

        // Selects which of the four key slots (0 to 3) is used for transmitting. The value is not
        // checked here.
        wc.wepTxKeyIndex = wepTxKeyIndex;

        return wc;
    }
}
