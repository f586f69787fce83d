/*
 * Holds a raw ArrayList in a public field that stays null until assigned.
 */
package app.resources;

import java.util.ArrayList;

public final class ListHolder {
    public ArrayList items;
}
