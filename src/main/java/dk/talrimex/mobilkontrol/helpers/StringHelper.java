package dk.talrimex.mobilkontrol.helpers;

import android.content.Context;

import dk.talrimex.mobilkontrol.FMDMApplication;
import dk.talrimex.mobilkontrol.R;
import dk.talrimex.mobilkontrol.global.Constants;

public class StringHelper {

    private StringHelper() {
    }

    public static String getCorrectProductString(int stringID) {
        Context context = FMDMApplication.getAppContext();

        String returnString = "";
        String tempString = context.getString(stringID);
        if (tempString.contains("#PRODUCT_NAME#")) {
            switch (Constants.PRODUCT) {
            case TMKDK:
                returnString = tempString.replace("#PRODUCT_NAME#", context.getString(R.string.productName_TMKDK));
                break;
            case TMKNO:
                returnString = tempString.replace("#PRODUCT_NAME#", context.getString(R.string.productName_TMKNO));
                break;
            case MOZO:
                returnString = tempString.replace("#PRODUCT_NAME#", context.getString(R.string.productName_MOZO));
                break;
            case SIKKERMOBIL:
                returnString = tempString
                    .replace("#PRODUCT_NAME#", context.getString(R.string.productName_SIKKERMOBIL));
                break;
            default:
                returnString = tempString;
                break;
            }
        } else {
            returnString = tempString;
        }

        return returnString;
    }
}
