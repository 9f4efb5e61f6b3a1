/*
 * Wraps a public list of Element that starts empty, not null.
 */
package no.smartphones.fmdm.models;

import java.util.ArrayList;
import java.util.List;

public class ElementList {

    public List<Element> list = new ArrayList<Element>();
}
