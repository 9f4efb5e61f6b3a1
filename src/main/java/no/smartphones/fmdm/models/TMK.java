/*
 * Root model whose InnerXml groups flags with nested device, element and application models; every
 * field starts null or false.
 */
package no.smartphones.fmdm.models;

public class TMK {

    public InnerXml mInnerXml;

    public static class InnerXml {

        public boolean mGoogleAccountPresent;

        public boolean mIsTablet;

        public boolean mResetPin;

        public Device mDevice;

        public ElementList mElements;

        public ApplicationList mApplications;
    }
}
