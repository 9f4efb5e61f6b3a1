/*
 * Two public flags, both false until set.
 */
package no.smartphones.fmdm.models;

public class Device {

    public boolean mIsDeviceEnrolled;

    public boolean mIsLockEnabled;
}
