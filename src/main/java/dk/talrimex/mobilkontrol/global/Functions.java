package dk.talrimex.mobilkontrol.global;

public class Functions implements Constants {

    private static final int SMS_APPLICATION_ID_LENGTH = 6;

    private Functions() {
    }

    // The application id (tmk-mc, tmk-sc) leads the message, followed by one separator.
    public static String getSmsApplicationId(String message) {
        return message.substring(0, SMS_APPLICATION_ID_LENGTH);
    }
}
