/*
 * Holds an empty nested Application type that ApplicationList uses as its element.
 */
package dk.talrimex.mobilkontrol.task;

public class StatusTask {

    public static class Application {
    }
}
