/*
 * One selectable option with a type, an id, a label and a selection flag.
 */
package com.zensalio.client.http.entities;

public class NegativeOptions {
    public int type;
    public String id;
    public String label;
    public boolean selected;
}
