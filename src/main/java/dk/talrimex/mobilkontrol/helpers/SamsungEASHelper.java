/*
 * Holds static conversions for sync settings. A fixed table maps server sync-setting indices to
 * client minute values, a parser turns "H:MM" text into a total minute count, and an encoder turns
 * a string of day digits into a seven-bit mask. The methods share no state, and the table is
 * filled once when the class loads.
 */
package dk.talrimex.mobilkontrol.helpers;

import dk.talrimex.mobilkontrol.global.Constants;

import java.util.HashMap;
import java.util.Map;

public class SamsungEASHelper implements Constants {
    
    private static final String CLASS_TAG = "SamsungEASHelper: ";
    
    // Maps the server's sync setting index to the client's value in minutes (-1 and -2 are special values).
    public final static Map<Integer, Integer> serverToClientValueMappings;

    static {
        // Indices 6 and 7 both map to 60, and 8 and 9 both map to 240, so the table cannot be
        // inverted to get a unique server index back from a client value.
        serverToClientValueMappings = new HashMap<Integer, Integer>();
        Integer[][] mapping = { { 1, -2 }, { 0, -1 }, { 2, 5 }, { 3, 10 }, { 4, 15 }, { 5, 30 }, { 6, 60 }, { 7, 60 },
                { 8, 240 }, { 9, 240 }, { 10, 720 } };

        // Each pair is {server index, client value}. A later duplicate key would overwrite an
        // earlier one, but every key here is distinct.
        for (Integer[] pair : mapping) {
            serverToClientValueMappings.put(pair[0], pair[1]);
        }
    }
    
    /**
     * Parts after the second are ignored. A null argument throws at the split.
     */
    public static int getMinuteFromHour(String hour) {
        int hourFirstIndex = 0;
        int hourSecondIndex = 1;
        int hourVal = 0;
        int minuteVal = 0;
        // Example: "7:30" gives 7*60+30 = 450, "7" gives 420, and "x:15" gives 0+15 = 15.
        String[] hourSplit = hour.split(":");
        if (hourSplit != null && hourSplit.length > 0) {
            if (hourSplit[hourFirstIndex] != null && hourSplit[hourFirstIndex].length() != 0) {
                try {
                    // A part that is not a number leaves hourVal at 0 instead of failing the whole
                    // call.
                    hourVal = Integer.parseInt(hourSplit[hourFirstIndex]);
                } catch (Exception e) {
                }
            }
        }

        if (hourSplit != null && hourSplit.length > 1) {
            if (hourSplit[hourSecondIndex] != null && hourSplit[hourSecondIndex].length() != 0) {
                try {
                    // A missing, empty or non-numeric minute part leaves minuteVal at 0.
                    minuteVal = Integer.parseInt(hourSplit[hourSecondIndex]);
                } catch (Exception e) {
                }
            }
        }
        
        // No range check is made, so "25:99" returns 25*60+99 = 1599.
        return (hourVal * 60) + minuteVal;
    }

    public static int getPeakDaysFromString(String peakDays) {
        // Each day digit in the string sets one bit:
        // "7" is the highest bit (0x40), "1" to "6" follow down to the lowest bit (0x01).
        // An empty or missing string gives 0.
        
        int dayNumber = 0;
        if (peakDays == null || peakDays.length() == 0) {
            return 0;
        }
        
        // Each test uses contains(), so order does not matter and a repeated digit adds its bit
        // only once. Other characters are ignored. Example: "135" gives 0x20+0x08+0x02 = 0x2A
        // (42), and all seven digits give 0x7F.
        if (peakDays.contains("7")) { // Sunday
            dayNumber += 0x40;
        }
        
        if (peakDays.contains("1")) { // Monday
            dayNumber += 0x20;
        }
        
        if (peakDays.contains("2")) { // Tuesday
            dayNumber += 0x10;
        }
        
        if (peakDays.contains("3")) { // Wednesday
            dayNumber += 0x8;
        }
        
        if (peakDays.contains("4")) { // Thursday
            dayNumber += 0x4;
        }
        
        if (peakDays.contains("5")) { // Friday
            dayNumber += 0x2;
        }
        
        if (peakDays.contains("6")) { // Saturday
            dayNumber += 0x1;
        }
        
        return dayNumber;
    }
}
