/*
 * Loads a string resource through the application context. When the text holds the
 * "#PRODUCT_NAME#" marker, it replaces every occurrence with the product-name resource chosen by
 * the build-wide product constant. Text without the marker, or a product with no matching case,
 * comes back unchanged.
 */
package dk.talrimex.mobilkontrol.helpers;

import android.content.Context;

import dk.talrimex.mobilkontrol.FMDMApplication;
import dk.talrimex.mobilkontrol.R;
import dk.talrimex.mobilkontrol.global.Constants;

public class StringHelper {

    /**
     * The private constructor limits the class to its static method.
     */
    private StringHelper() {
    }

    public static String getCorrectProductString(int stringID) {
        Context context = FMDMApplication.getAppContext();

        String returnString = "";
        // An unknown resource id makes getString throw before any substitution happens.
        String text = context.getString(stringID);
        // String.replace substitutes all occurrences, so a text with the marker twice gets the
        // product name in both places.
        if (text.contains("#PRODUCT_NAME#")) {
            switch (Constants.PRODUCT) {
            case TMKDK:
                returnString = text.replace("#PRODUCT_NAME#", context.getString(R.string.productName_TMKDK));
                break;
            case TMKNO:
                returnString = text.replace("#PRODUCT_NAME#", context.getString(R.string.productName_TMKNO));
                break;
            case MOZO:
                returnString = text.replace("#PRODUCT_NAME#", context.getString(R.string.productName_MOZO));
                break;
            case SIKKERMOBIL:
                returnString = text
                    .replace("#PRODUCT_NAME#", context.getString(R.string.productName_SIKKERMOBIL));
                break;
            // Any other product value returns the text with the marker still in it.
            default:
                returnString = text;
                break;
            }
        } else {
            returnString = text;
        }

        return returnString;
    }
}
