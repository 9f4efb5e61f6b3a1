/*
 * An empty model type that ElementList holds in its list.
 */
package no.smartphones.fmdm.models;

public class Element {
}
