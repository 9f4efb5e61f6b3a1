/*
 * Wraps a public list of StatusTask.Application entries that starts empty and non-null.
 */
package no.smartphones.fmdm.models;

import dk.talrimex.mobilkontrol.task.StatusTask;

import java.util.ArrayList;
import java.util.List;

public class ApplicationList {

    public List<StatusTask.Application> list = new ArrayList<StatusTask.Application>();
}
