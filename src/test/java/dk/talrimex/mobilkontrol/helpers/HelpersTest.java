/*
 * Checks three groups of helpers. The XML caches must round-trip a TMK model through files, close
 * every file they open, and treat an unparseable file as absent. The Wi-Fi builders must quote the
 * SSID and keys unless told the keys are already hashed. The sync helper must convert server
 * values, clock times and day strings.
 */
package dk.talrimex.mobilkontrol.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;

import dk.talrimex.mobilkontrol.task.StatusTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import no.smartphones.fmdm.models.ApplicationList;
import no.smartphones.fmdm.models.Device;
import no.smartphones.fmdm.models.Element;
import no.smartphones.fmdm.models.ElementList;
import no.smartphones.fmdm.models.TMK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The response caches, Wi-Fi configurations and Exchange sync settings. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a response with a known mix: two flags set and one left false, a nested device with
     * one of its two flags set, and two entries in each list.
     */
    private static TMK response() {
        TMK tmk = new TMK();
        tmk.mInnerXml = new TMK.InnerXml();
        tmk.mInnerXml.mGoogleAccountPresent = true;
        tmk.mInnerXml.mResetPin = true;
        tmk.mInnerXml.mDevice = new Device();
        tmk.mInnerXml.mDevice.mIsLockEnabled = true;
        tmk.mInnerXml.mElements = new ElementList();
        tmk.mInnerXml.mElements.list.addAll(Arrays.asList(new Element(), new Element()));
        tmk.mInnerXml.mApplications = new ApplicationList();
        tmk.mInnerXml.mApplications.list.addAll(Arrays.asList(new StatusTask.Application(), new StatusTask.Application()));
        return tmk;
    }

    /**
     * Checks both true and false flags, so a reader that gave every boolean the same value would
     * fail.
     */
    private static void assertResponse(TMK tmk) {
        assertTrue(tmk.mInnerXml.mGoogleAccountPresent);
        assertFalse(tmk.mInnerXml.mIsTablet);
        assertTrue(tmk.mInnerXml.mResetPin);
        assertFalse(tmk.mInnerXml.mDevice.mIsDeviceEnrolled);
        assertTrue(tmk.mInnerXml.mDevice.mIsLockEnabled);
        assertEquals(2, tmk.mInnerXml.mElements.list.size());
        assertEquals(2, tmk.mInnerXml.mApplications.list.size());
    }

    /**
     * Writes raw text into the app's private files folder, the folder the cache getters read in
     * these tests.
     */
    private void writeFile(String name, String text) throws Exception {
        FileOutputStream fos = app.openFileOutput(name, Context.MODE_PRIVATE);
        fos.write(text.getBytes("UTF-8"));
        fos.close();
    }

    /**
     * Lists this process's open file descriptors through /proc and fails if any resolves to a path
     * ending in cache.xml. A pass means every write and read closed its stream; the check needs a
     * Linux-style /proc on the host.
     */
    private static void assertNoCacheFileOpen() throws Exception {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().endsWith("cache.xml"));
        }
    }

    @Test
    public void cachesWriteReadBackAndClear() throws Exception {
        XmlFileCache cache = new XmlFileCache(app);
        // All three caches hold the same response, and each must read back equal to what was
        // written.
        cache.WriteEnterpriseAppStoreCache(response());
        cache.WriteDeviceStatusCache(response());
        cache.WriteApplicationReputationCache(response());
        assertResponse(cache.GetEnterpriseAppStoreCache());
        assertResponse(cache.GetDeviceStatusCache());
        assertResponse(cache.GetApplicationReputationCache());
        assertNoCacheFileOpen();

        // After clearing, each getter returns null rather than an empty model.
        cache.clearEnterpriseAppStoreCache();
        cache.clearDeviceStatusCache();
        cache.clearApplicationReputationCache();
        assertNull(cache.GetEnterpriseAppStoreCache());
        assertNull(cache.GetDeviceStatusCache());
        assertNull(cache.GetApplicationReputationCache());
    }

    @Test
    public void brokenCacheReadsAsNullAndIsDeleted() throws Exception {
        // The mInnerXml element is never closed, so parsing fails. The getter must then return
        // null and delete the file, so the broken cache is not read again.
        writeFile("devicestatuscache.xml", "<TMK><mInnerXml></TMK>");
        assertNull(new XmlFileCache(app).GetDeviceStatusCache());
        assertFalse(app.getFileStreamPath("devicestatuscache.xml").exists());
    }

    @Test
    public void cachedFlagsReadOneAndTrueInAnyCaseAsTrue() throws Exception {
        // "True" shows that case is ignored, and "yes" shows that unrecognised text reads false
        // rather than failing the parse.
        writeFile("enterpriseappstorecache.xml", "<TMK><mInnerXml><mGoogleAccountPresent>1</mGoogleAccountPresent>"
                + "<mIsTablet>True</mIsTablet><mResetPin>yes</mResetPin></mInnerXml></TMK>");
        TMK tmk = new XmlFileCache(app).GetEnterpriseAppStoreCache();
        assertTrue(tmk.mInnerXml.mGoogleAccountPresent);
        assertTrue(tmk.mInnerXml.mIsTablet);
        assertFalse(tmk.mInnerXml.mResetPin);
    }

    @Test
    public void wifiConfigurationsQuoteSsidAndKeysUnlessHashed() {
        // The SSID is wrapped in double quotes, as the platform expects for a plain-text network
        // name, and the hidden flag passes through.
        WifiConfiguration open = WifiHelper.createOpenWifiConfiguration("home", true);
        assertEquals("\"home\"", open.SSID);
        assertTrue(open.hiddenSSID);
        // An open network sets the NONE key-management bit.
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        WifiConfiguration wpa = WifiHelper.createWpaWifiConfiguration("home", false, "secret", false);
        assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // A plain passphrase is quoted, while with the hashed flag true the key is stored as
        // given, unquoted.
        assertEquals("\"secret\"", wpa.preSharedKey);
        assertEquals("abcdef0123", WifiHelper.createWpaWifiConfiguration("home", false, "abcdef0123", true).preSharedKey);

        // Each of the four WEP keys is quoted, and transmit key index 2 is kept.
        WifiConfiguration wep = WifiHelper.createWepWifiConfiguration("home", false, new String[] { "a", "b", "c", "d" },
            false, 2);
        assertArrayEquals(new String[] { "\"a\"", "\"b\"", "\"c\"", "\"d\"" }, wep.wepKeys);
        assertEquals(2, wep.wepTxKeyIndex);
        String[] hashes = { "0a0a0a0a0a", "0b0b0b0b0b", "0c0c0c0c0c", "0d0d0d0d0d" };
        // With the hashed flag set, the hex keys pass through unquoted.
        assertArrayEquals(hashes, WifiHelper.createWepWifiConfiguration("home", false, hashes, true, 0).wepKeys);
    }

    @Test
    public void exchangeSyncSettingsConvert() {
        // The static table maps server value 1 to -2, 0 to -1 and 10 to 720.
        assertEquals(-2, (int)SamsungEASHelper.serverToClientValueMappings.get(1));
        assertEquals(-1, (int)SamsungEASHelper.serverToClientValueMappings.get(0));
        assertEquals(720, (int)SamsungEASHelper.serverToClientValueMappings.get(10));
        // "8:30" gives 8 × 60 + 30 = 510 minutes, and text that does not parse gives 0 rather than
        // throwing.
        assertEquals(510, SamsungEASHelper.getMinuteFromHour("8:30"));
        assertEquals(0, SamsungEASHelper.getMinuteFromHour("x:y"));
        // The digits 1, 3, 5 and 7 yield the bits 0x40, 0x20, 0x8 and 0x2 OR-ed together, 0x6A,
        // and an empty string sets no days.
        assertEquals(0x40 | 0x20 | 0x8 | 0x2, SamsungEASHelper.getPeakDaysFromString("1357"));
        assertEquals(0, SamsungEASHelper.getPeakDaysFromString(""));
    }
}
