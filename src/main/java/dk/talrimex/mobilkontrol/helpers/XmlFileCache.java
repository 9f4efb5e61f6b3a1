/*
 * Keeps three XStream-serialized TMK responses as private app files: enterprise app store, device
 * status and application reputation. Each cache has a write method that overwrites its file, a get
 * method that returns the parsed object or null, and a clear method that deletes the file. A
 * single XStream instance, configured once in the constructor, serves every read and write. Files
 * are therefore only readable with the same aliases and converters they were written with.
 */
package dk.talrimex.mobilkontrol.helpers;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import dk.talrimex.mobilkontrol.converters.XStreamBooleanConverter;
import dk.talrimex.mobilkontrol.global.Constants;
import dk.talrimex.mobilkontrol.task.StatusTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import no.smartphones.fmdm.models.ApplicationList;
import no.smartphones.fmdm.models.Device;
import no.smartphones.fmdm.models.Element;
import no.smartphones.fmdm.models.ElementList;
import no.smartphones.fmdm.models.TMK;

public class XmlFileCache implements Constants {

    private static final String CLASS_TAG = "XmlFileCache: ";

    private static final String ENTERPRISE_APPSTORE_CACHE = "enterpriseappstorecache.xml";

    private static final String DEVICESTATUS_CACHE = "devicestatuscache.xml";

    private static final String APPLICATION_REPUTATION_CACHE = "applicationreputationcache.xml";

    /**
     * Used only to open, create and delete files in the app's private storage.
     */
    private Context mContext = null;

    private XStream mXStream = null;

    /**
     * All configuration happens here, before any cache call can run. XStream refuses to build
     * types outside the wildcard allow list, so the model and task classes must fall under those
     * two package patterns.
     */
    public XmlFileCache(Context context) {

        mContext = context;

        XStreamBooleanConverter boolConverter = new XStreamBooleanConverter();
        mXStream = new XStream();

        mXStream.autodetectAnnotations(true);
        mXStream.allowTypesByWildcard(new String[] { "no.smartphones.fmdm.models.**",
                "dk.talrimex.mobilkontrol.task.**" });

        // TMK XMLs
        mXStream.alias("TMK", TMK.class);
        mXStream.alias("Element", Element.class);
        mXStream.alias("Elements", ElementList.class);
        // An implicit collection writes the entries of the list field directly as child elements,
        // with no wrapper element for the field itself.
        mXStream.addImplicitCollection(ElementList.class, "list");

        mXStream.alias("Application", StatusTask.Application.class);
        mXStream.alias("Applications", ApplicationList.class);
        mXStream.addImplicitCollection(ApplicationList.class, "list");

        // Local converters apply only to the named fields, so other boolean fields keep XStream's
        // default conversion.
        mXStream.registerLocalConverter(TMK.InnerXml.class, "mGoogleAccountPresent", boolConverter);
        mXStream.registerLocalConverter(TMK.InnerXml.class, "mIsTablet", boolConverter);
        mXStream.registerLocalConverter(TMK.InnerXml.class, "mResetPin", boolConverter);

        mXStream.registerLocalConverter(Device.class, "mIsDeviceEnrolled", boolConverter);
        mXStream.registerLocalConverter(Device.class, "mIsLockEnabled", boolConverter);

    }

    public void WriteEnterpriseAppStoreCache(TMK response) {

        // MODE_PRIVATE replaces any existing file. An IOException is caught and ignored, so the
        // caller gets no signal either way.
        try (FileOutputStream fos = mContext.openFileOutput(ENTERPRISE_APPSTORE_CACHE, Context.MODE_PRIVATE)) {
            mXStream.toXML(response, fos);
        } catch (IOException e) {

        }
    }

    public void clearEnterpriseAppStoreCache() {
        mContext.deleteFile(ENTERPRISE_APPSTORE_CACHE);
    }

    public TMK GetEnterpriseAppStoreCache() {
        TMK cachedEnterpriseResponse = null;

        // A missing file raises FileNotFoundException, an IOException, and null is returned. A
        // file XStream cannot parse is deleted, so the next read does not hit the same content,
        // and null is returned as well.
        try (FileInputStream fis = mContext.openFileInput(ENTERPRISE_APPSTORE_CACHE)) {
            cachedEnterpriseResponse = (TMK) mXStream.fromXML(fis);
        } catch (IOException e) {

        } catch (XStreamException xe) {

            clearEnterpriseAppStoreCache();
        }

        return cachedEnterpriseResponse;
    }

    public void WriteApplicationReputationCache(TMK response) {

        // Same write pattern as the enterprise cache, on the reputation file.
        try (FileOutputStream fos = mContext.openFileOutput(APPLICATION_REPUTATION_CACHE, Context.MODE_PRIVATE)) {

            mXStream.toXML(response, fos);

        } catch (IOException e) {
        }
    }

    public TMK GetApplicationReputationCache() {
        TMK cachedReputationResponse = null;

        // Same read rules as the enterprise cache: null when the file is absent, and the file is
        // deleted when unparsable.
        try (FileInputStream fis = mContext.openFileInput(APPLICATION_REPUTATION_CACHE)) {

            cachedReputationResponse = (TMK) mXStream.fromXML(fis);

        } catch (IOException e) {

        } catch (XStreamException xe) {

            clearApplicationReputationCache();
        }

        return cachedReputationResponse;
    }

    public void clearApplicationReputationCache() {

        mContext.deleteFile(APPLICATION_REPUTATION_CACHE);
    }

    public void WriteDeviceStatusCache(TMK response) {

        // Same write pattern, on the device-status file.
        try (FileOutputStream fos = mContext.openFileOutput(DEVICESTATUS_CACHE, Context.MODE_PRIVATE)) {

            mXStream.toXML(response, fos);

        } catch (IOException e) {

        }
    }

    public TMK GetDeviceStatusCache() {
        TMK cachedStatusResponse = null;

        // Returns null when the file is absent. Deletes the file and returns null when it cannot
        // be parsed.
        try (FileInputStream fis = mContext.openFileInput(DEVICESTATUS_CACHE)) {

            cachedStatusResponse = (TMK) mXStream.fromXML(fis);

        } catch (IOException e) {

        } catch (XStreamException xe) {

            clearDeviceStatusCache();
        }

        return cachedStatusResponse;
    }

    public void clearDeviceStatusCache() {

        mContext.deleteFile(DEVICESTATUS_CACHE);
    }

}
